package com.obroto.iliferobot.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.DeviceUtils;
import com.obroto.iliferobot.able.RobotCommand;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The robot screen against the robot stand-in, through the SDK and the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseMapActivityTest {
    private StandIns standIns;
    private BaseMapActivity a;

    @Before
    public void openRobot() throws Exception {
        standIns = StandIns.get();
        Object[] done = new Object[1];
        AC.accountMgr().login(StandIns.DEMO_EMAIL, StandIns.DEMO_PASSWORD, callback(done));
        waitFor(() -> done[0] != null);
        done[0] = null;
        AC.bindMgr().bindDevice("ilifex900", "ROBOT0001", "robot", callback(done));
        waitFor(() -> done[0] != null);
        ACUserDevice device = (ACUserDevice) done[0];
        Intent intent = new Intent()
                .putExtra("devName", device.getName())
                .putExtra("subdomain", device.getSubDomain())
                .putExtra("deviceId", device.getDeviceId())
                .putExtra("owner", device.getOwner())
                .putExtra("canChange", true)
                .putExtra("physicalDeviceId", device.getPhysicalDeviceId());
        a = Robolectric.buildActivity(BaseMapActivity.class, intent).setup().get();
    }

    /** Leaves the shared robot on line, without a fault, and out of any cleaning. */
    @After
    public void release() {
        standIns.robot.setOnline(true);
        standIns.robot.robotState.setErrorCode(0);
        standIns.robot.handle(RobotCommand.RECHARGE, null);
    }

    @Test
    public void cleaningCommandsChangeTheStatusLine() throws Exception {
        click(R.id.tv_start_x9);
        showsStatus(3, 6);
        assertEquals(a.getString(R.string.map_pause), a.tv_start.getText().toString());
        assertEquals(View.VISIBLE, a.image_animation.getVisibility());
        click(R.id.tv_start_x9);
        showsStatus(12);
        click(R.id.tv_point_x9);
        showsStatus(5);
        click(R.id.tv_along_x9);
        showsStatus(4);
        click(R.id.tv_bottom_recharge_x9);
        assertEquals(View.VISIBLE, a.layout_recharge.getVisibility());
        assertEquals(DeviceUtils.getRechargeImageSrc(DeviceUtils.X900, false),
                shadowOf(a.iv_recharge_model.getDrawable()).getCreatedFromResId());
        click(R.id.tv_recharge_x9);
        showsStatus(8, 9);
        assertEquals(View.GONE, a.image_animation.getVisibility());
    }

    @Test
    public void arrowsMoveWhilePressedAndStopOnRelease() throws Exception {
        click(R.id.tv_control_x9);
        assertEquals(View.VISIBLE, a.layout_remote_control.getVisibility());
        touch(a.image_forward, MotionEvent.ACTION_DOWN);
        showsStatus(10);
        touch(a.image_forward, MotionEvent.ACTION_UP);
        showsStatus(2);
        touch(a.image_left, MotionEvent.ACTION_DOWN);
        showsStatus(10);
        click(R.id.image_center);
        showsStatus(2);
    }

    @Test
    public void virtualWallAddedAndDeletedOnTheMap() throws Exception {
        JSONArray before = robot(RobotCommand.WALLS).getJSONArray("walls");
        waitFor(() -> a.mMapView.toCell(0, 0) != null);
        click(R.id.tv_virtual_wall_x9);
        assertEquals(View.VISIBLE, a.fl_virtual_wall.getVisibility());
        click(R.id.tv_add_virtual_x9);
        float[] from = pixel(5, 3), to = pixel(5, 10);
        a.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        a.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to[0], to[1], 0));
        JSONArray added = new JSONArray(before.toString()).put(new JSONArray(Arrays.asList(5, 3, 5, 10)));
        waitFor(() -> robot(RobotCommand.WALLS).getJSONArray("walls").toString().equals(added.toString()));

        click(R.id.tv_delete_virtual_x9);
        float[] at = pixel(5, 6);
        a.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        a.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0));
        waitFor(() -> robot(RobotCommand.WALLS).getJSONArray("walls").toString().equals(before.toString()));
    }

    @Test
    public void batteryTimeAreaAndMapShowWhatTheRobotReports() throws Exception {
        click(R.id.tv_point_x9);
        waitFor(() -> robot(RobotCommand.STATUS).getInt("cleanTime") >= 2);
        click(R.id.tv_start_x9);
        showsStatus(12);
        JSONObject state = robot(RobotCommand.STATUS);
        waitFor(() -> a.tv_time.getText().toString().equals(a.getString(R.string.map_time, state.getInt("cleanTime")))
                && a.tv_area.getText().toString().equals(a.getString(R.string.map_area, state.getInt("cleanArea")))
                && a.image_ele.getDrawable().getLevel() == state.getInt("battery") * 100);

        JSONObject map = robot(RobotCommand.MAP);
        byte[] cells = Base64.decode(map.getString("cells"), Base64.DEFAULT);
        JSONArray path = map.getJSONArray("path");
        JSONArray robotAt = path.getJSONArray(path.length() - 1);
        Bitmap drawn = Bitmap.createBitmap(a.mMapView.getWidth(), a.mMapView.getHeight(), Bitmap.Config.ARGB_8888);
        a.mMapView.draw(new Canvas(drawn));
        int unknown = -1, wall = -1;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == 0) unknown = i;
            if (cells[i] == 2) wall = i;
        }
        int width = map.getInt("width");
        int unknownColor = color(drawn, unknown % width, unknown / width);
        assertNotEquals(unknownColor, color(drawn, wall % width, wall / width));
        assertNotEquals(unknownColor, color(drawn, robotAt.getInt(0), robotAt.getInt(1)));
    }

    @Test
    public void refusedCommandOrOfflineRobotShowsMessageAndKeepsScreen() throws Exception {
        standIns.robot.robotState.setErrorCode(33);
        String error = a.getString(R.string.map_aty_exception) + ": " + a.getString(R.string.adapter_error_td);
        waitFor(() -> a.tv_status.getText().toString().equals(error));
        int toasts = ShadowToast.shownToastCount();
        click(R.id.tv_point_x9);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(error, a.tv_status.getText().toString());
        standIns.robot.robotState.setErrorCode(0);

        standIns.robot.setOnline(false);
        String offline = a.getString(R.string.device_adapter_device_offline);
        waitFor(() -> a.tv_status.getText().toString().equals(offline));
        int runStatus = robot(RobotCommand.STATUS).getInt("runStatus");
        int shown = ShadowToast.shownToastCount();
        click(R.id.tv_point_x9);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(offline, a.tv_status.getText().toString());
        assertEquals(runStatus, robot(RobotCommand.STATUS).getInt("runStatus"));
    }

    /** Waits until the robot is in one of the statuses and the status line shows it. */
    private void showsStatus(int... allowed) throws Exception {
        waitFor(() -> {
            JSONObject s = robot(RobotCommand.STATUS);
            int now = s.getInt("runStatus");
            return Arrays.stream(allowed).anyMatch(x -> x == now) && a.tv_status.getText().toString()
                    .equals(DeviceUtils.getStatusStr(a, now, s.getInt("errorCode")));
        });
    }

    private JSONObject robot(int code) throws Exception {
        return new JSONObject(new String(standIns.robot.handle(code, null), StandardCharsets.UTF_8));
    }

    private void click(int id) {
        assertTrue(a.findViewById(id).performClick());
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    /** The centre of a map cell in the map view, as MapView scales and centres the map. */
    private float[] pixel(int x, int y) throws Exception {
        JSONObject map = robot(RobotCommand.MAP);
        int w = map.getInt("width"), h = map.getInt("height");
        float vw = a.mMapView.getWidth(), vh = a.mMapView.getHeight(), scale = Math.min(vw / w, vh / h);
        return new float[]{(vw - w * scale) / 2 + (x + 0.5f) * scale, (vh - h * scale) / 2 + (y + 0.5f) * scale};
    }

    private int color(Bitmap drawn, int x, int y) throws Exception {
        float[] p = pixel(x, y);
        return drawn.getPixel((int) p[0], (int) p[1]);
    }

    /** Runs the main looper (100 ms of its clock a round, so the screen's polls come) until the condition holds. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 800; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static <T> PayloadCallback<T> callback(Object[] done) {
        return new PayloadCallback<T>() {
            @Override
            public void success(T payload) {
                done[0] = payload;
            }

            @Override
            public void error(ACException e) {
                done[0] = e;
            }
        };
    }
}
