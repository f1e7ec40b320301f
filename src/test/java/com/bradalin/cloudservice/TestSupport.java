package com.bradalin.cloudservice;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.CloudServer;
import standin.Robot;
import standin.StandIns;

/**
 * What the tests share: a callback that keeps its answer, waits that run the main looper, signing
 * in, binding the robot stand-in, opening a robot screen and reading the robot's state.
 */
public final class TestSupport {
    public static final String SUB_DOMAIN = "ilifex900";
    public static final String ROBOT_ID = "ROBOT0001";

    /** How long one wait may take (ms); a test class with shorter waits sets its own before it waits. */
    public static long limit = 10000;
    /** Main looper time (ms) each round of a wait lets pass; 0 runs only what is due. */
    public static long step;

    private TestSupport() {
    }

    /** Keeps the first answer of a callback: its payload, or the ACException. */
    public static class Result<T> extends PayloadCallback<T> {
        /**
         * Marks a success without a payload, so a null slot still means no answer yet.
         */
        private static final Object NONE = new Object();
        private final AtomicReference<Object> value = new AtomicReference<>();

        @Override
        public void success(T payload) {
            // compareAndSet keeps the first answer and drops any later one, whether payload or
            // error.
            value.compareAndSet(null, payload);
        }

        @Override
        public void error(ACException e) {
            value.compareAndSet(null, e);
        }

        /** The same for a call that answers without a payload. */
        public VoidCallback asVoid() {
            return new VoidCallback() {
                @Override
                public void success() {
                    value.compareAndSet(null, NONE);
                }

                @Override
                public void error(ACException e) {
                    // A void call's error goes into the same slot as a payload call's.
                    Result.this.error(e);
                }
            };
        }

        /** Waits for the answer: the payload (null for none) or the ACException. */
        public Object await() throws Exception {
            return await(limit);
        }

        public Object await(long millis) throws Exception {
            waitFor(() -> value.get() != null, millis);
            // NONE is turned back into null, so callers never see the marker.
            return value.get() == NONE ? null : value.get();
        }

        /** Waits for the payload; an error is thrown. */
        @SuppressWarnings("unchecked")
        public T ok() throws Exception {
            Object v = await();
            // The SDK's own exception is thrown, so a failing test shows its error code.
            if (v instanceof ACException) throw (ACException) v;
            return (T) v;
        }

        /** Waits for the error. */
        public ACException failed() throws Exception {
            Object v = await();
            // On a success the message names the payload that came instead.
            assertTrue("expected an error, got " + v, v instanceof ACException);
            return (ACException) v;
        }
    }

    /** Runs the main looper every 10 ms until the condition holds; fails after the limit. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, limit);
    }

    public static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // The limit is wall-clock time. Main looper time moves only through the idle calls below.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            if (step > 0) {
                // Moves the looper clock on by step ms each round, so delayed messages come due.
                // With step 100, one 10 ms round lets about 100 ms of looper time pass.
                ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
            } else {
                ShadowLooper.idleMainLooper();
            }
            // The condition is checked before the deadline, so one met in the last round still
            // passes.
            if (condition.call()) return;
            if (System.currentTimeMillis() >= end) fail("timed out");
            Thread.sleep(10);
        }
    }

    /** Makes the call and waits for its payload; an error is thrown. */
    public static <T> T await(Consumer<PayloadCallback<T>> call) throws Exception {
        Result<T> result = new Result<>();
        call.accept(result);
        return result.ok();
    }

    /** Makes the call and waits for its success; an error is thrown. */
    public static void run(Consumer<VoidCallback> call) throws Exception {
        Result<Void> result = new Result<>();
        call.accept(result.asVoid());
        result.ok();
    }

    /** Starts a cloud stand-in for the robot and points the SDK at it. */
    public static CloudServer startCloud(Robot robot) throws Exception {
        CloudServer cloud = new CloudServer(robot);
        cloud.start();
        // The property is set before AC.init, so init sees this cloud's address.
        System.setProperty("ac.router", cloud.url());
        AC.init(RuntimeEnvironment.getApplication(), "demo_ac", 870L, AC.TEST_MODE);
        return cloud;
    }

    /** Signs in; returns the user id. */
    public static long signIn(String email, String password) throws Exception {
        Result<Long> login = new Result<>();
        AC.accountMgr().login(email, password, login);
        return login.ok();
    }

    /** Binds the robot stand-in to the signed-in account. */
    public static ACUserDevice bindRobot(String name) throws Exception {
        Result<ACUserDevice> bind = new Result<>();
        AC.bindMgr().bindDevice(SUB_DOMAIN, ROBOT_ID, name, bind);
        return bind.ok();
    }

    public static List<ACUserDevice> listDevices() throws Exception {
        Result<List<ACUserDevice>> list = new Result<>();
        AC.bindMgr().listDevices(list);
        return list.ok();
    }

    /** Unbinds the device and waits for the answer, an error when it is unbound already. */
    public static void unbind(ACUserDevice device) throws Exception {
        Result<Void> done = new Result<>();
        AC.bindMgr().unbindDevice(device.getSubDomain(), device.getDeviceId(), done.asVoid());
        // await rather than ok, so an error, such as the device already being unbound, is not
        // thrown.
        done.await();
    }

    /** A robot screen with the extras DeviceUtils reads, as the device list opens it. */
    public static <T extends Activity> ActivityController<T> screen(Class<T> screen, ACUserDevice device) {
        // The same extras the device list passes when it opens a robot, checked by
        // AccountAndListScreensTest.
        Intent intent = new Intent()
                .putExtra("devName", device.getName())
                .putExtra("subdomain", device.getSubDomain())
                .putExtra("deviceId", device.getDeviceId())
                .putExtra("owner", device.getOwner())
                .putExtra("canChange", true)
                .putExtra("physicalDeviceId", device.getPhysicalDeviceId());
        return Robolectric.buildActivity(screen, intent);
    }

    public static <T extends Activity> T open(Class<T> screen, ACUserDevice device) {
        // setup() takes the screen through create, start and resume.
        return screen(screen, device).setup().get();
    }

    /** The robot's answer to a command without arguments. */
    public static JSONObject state(Robot robot, int code) throws Exception {
        // The answer is read as UTF-8 JSON.
        return new JSONObject(new String(robot.handle(code, null), StandardCharsets.UTF_8));
    }

    /** The shared robot stand-in's answer to a command without arguments. */
    public static JSONObject robot(int code) throws Exception {
        return state(StandIns.get().robot, code);
    }

    /** Clicks and lets the main looper run, as ButterKnife takes one click per frame. */
    public static void click(View view) {
        view.performClick();
        // Running the looper lets the next click count as a new one.
        ShadowLooper.idleMainLooper();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
