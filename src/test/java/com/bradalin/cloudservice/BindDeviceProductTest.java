package com.bradalin.cloudservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bradalin.service.ACDevice;
import com.bradalin.service.ACDeviceActive;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACException;
import com.bradalin.service.ACProduct;
import com.bradalin.service.ACUserDevice;
import com.obroto.iliferobot.able.RobotCommand;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.List;

import standin.CloudServer;
import standin.Robot;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindDeviceProductTest {
    private static final String OWNER = "owner@example.com";
    private static final String GUEST = "guest@example.com";
    private static final String PASSWORD = "secret-1";
    private static final String PID = "ROBOT0001";
    private static final String SUB_DOMAIN = "ilifex900";

    private Robot robot;
    private CloudServer cloud;

    /** Collects one callback result: the payload (or true for a void success), else the ACException. */
    private static class Result<T> extends PayloadCallback<T> {
        volatile Object value;
        volatile boolean done;

        @Override
        public void success(T payload) {
            value = payload;
            done = true;
        }

        @Override
        public void error(ACException e) {
            value = e;
            done = true;
        }

        VoidCallback asVoid() {
            return new VoidCallback() {
                @Override
                public void success() {
                    Result.this.success(null);
                }

                @Override
                public void error(ACException e) {
                    Result.this.error(e);
                }
            };
        }

        @SuppressWarnings("unchecked")
        T await() throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            assertTrue("no callback", done);
            if (value instanceof ACException) {
                throw (ACException) value;
            }
            return (T) value;
        }
    }

    @Before
    public void setUp() throws Exception {
        robot = new Robot(PID, SUB_DOMAIN, 7);
        cloud = new CloudServer(robot);
        cloud.start();
        cloud.addAccount(OWNER, PASSWORD);
        cloud.addAccount(GUEST, PASSWORD);
        System.setProperty("ac.router", cloud.url());
        AC.init(RuntimeEnvironment.getApplication(), "demo_ac", 870L, AC.TEST_MODE);
    }

    @After
    public void tearDown() {
        cloud.stop();
        System.clearProperty("ac.router");
    }

    private void login(String email) throws Exception {
        Result<Long> result = new Result<>();
        AC.accountMgr().login(email, PASSWORD, result);
        result.await();
    }

    private List<ACUserDevice> listDevices() throws Exception {
        Result<List<ACUserDevice>> result = new Result<>();
        AC.bindMgr().listDevices(result);
        return result.await();
    }

    private ACUserDevice bind(String name) throws Exception {
        Result<ACUserDevice> result = new Result<>();
        AC.bindMgr().bindDevice(SUB_DOMAIN, PID, name, result);
        return result.await();
    }

    @Test
    public void bindRenameAndUnbindShowInTheList() throws Exception {
        login(OWNER);
        assertTrue(listDevices().isEmpty());

        ACUserDevice device = bind("Kitchen");
        assertEquals(cloud.userId(OWNER), device.getOwner());
        List<ACUserDevice> devices = listDevices();
        assertEquals(1, devices.size());
        assertEquals(device.getDeviceId(), devices.get(0).getDeviceId());
        assertEquals("Kitchen", devices.get(0).getName());
        assertEquals(PID, devices.get(0).getPhysicalDeviceId());

        Result<Void> renamed = new Result<>();
        AC.bindMgr().changeName(SUB_DOMAIN, device.getDeviceId(), "Hall", renamed.asVoid());
        renamed.await();
        assertEquals("Hall", listDevices().get(0).getName());

        Result<Void> unbound = new Result<>();
        AC.bindMgr().unbindDevice(SUB_DOMAIN, device.getDeviceId(), unbound.asVoid());
        unbound.await();
        assertTrue(listDevices().isEmpty());
    }

    @Test
    public void anotherAccountBindsWithTheShareCode() throws Exception {
        login(OWNER);
        ACUserDevice device = bind("Kitchen");
        Result<String> code = new Result<>();
        AC.bindMgr().getShareCode(SUB_DOMAIN, device.getDeviceId(), code);
        String shareCode = code.await();

        AC.accountMgr().logout();
        login(GUEST);
        assertTrue(listDevices().isEmpty());
        Result<ACUserDevice> shared = new Result<>();
        AC.bindMgr().bindDeviceWithShareCode(shareCode, shared);
        assertEquals(device.getDeviceId(), shared.await().getDeviceId());

        List<ACUserDevice> devices = listDevices();
        assertEquals(1, devices.size());
        assertEquals(device.getDeviceId(), devices.get(0).getDeviceId());
        assertEquals(cloud.userId(OWNER), devices.get(0).getOwner());
    }

    @Test
    public void onlineCheckFollowsTheRobot() throws Exception {
        login(OWNER);
        ACUserDevice device = bind(null);

        Result<Boolean> online = new Result<>();
        AC.bindMgr().isDeviceOnline(SUB_DOMAIN, device.getDeviceId(), PID, online);
        assertTrue(online.await());

        robot.setOnline(false);
        Result<Boolean> offline = new Result<>();
        AC.bindMgr().isDeviceOnline(SUB_DOMAIN, device.getDeviceId(), PID, offline);
        assertFalse(offline.await());
    }

    @Test
    public void cloudCommandReachesTheRobotAndItsAnswerComesBack() throws Exception {
        login(OWNER);
        bind(null);
        byte[] args = new JSONObject().put("suction", 1).put("water", 2).toString().getBytes(StandardCharsets.UTF_8);

        Result<ACDeviceMsg> result = new Result<>();
        AC.bindMgr().sendToDeviceWithOption(SUB_DOMAIN, PID, new ACDeviceMsg(RobotCommand.SETTINGS, args),
                AC.ONLY_CLOUD, result);
        ACDeviceMsg reply = result.await();

        assertEquals(RobotCommand.SETTINGS, reply.getCode());
        JSONObject state = new JSONObject(new String(reply.getContent(), StandardCharsets.UTF_8));
        assertEquals("ok", state.getString("result"));
        assertEquals(1, state.getInt("suction"));
        assertEquals(2, state.getInt("water"));
        JSONObject now = new JSONObject(new String(robot.handle(RobotCommand.STATUS, new byte[0]), StandardCharsets.UTF_8));
        assertEquals(2, now.getInt("water"));
    }

    @Test
    public void activatedDeviceInfoIsRead() throws Exception {
        login(OWNER);
        Result<Void> activated = new Result<>();
        AC.deviceMgr().activateDevice(SUB_DOMAIN, new ACDeviceActive(PID, "2.3.4", "a0:b1:c2:d3:e4:f5", "1.7", null, null),
                activated.asVoid());
        activated.await();

        Result<ACDevice> info = new Result<>();
        AC.deviceMgr().getDeviceInfo(SUB_DOMAIN, PID, info);
        ACDevice device = info.await();

        assertEquals("2.3.4", device.getDevVersion());
        assertEquals("1.7", device.getModVersion());
        assertEquals("127.0.0.1", device.getIpAddr());
    }

    @Test
    public void productsAreListedAndOneFetched() throws Exception {
        Result<List<ACProduct>> all = new Result<>();
        AC.productMgr().fetchAllProducts(all);
        List<ACProduct> products = all.await();
        assertFalse(products.isEmpty());

        ACProduct last = products.get(products.size() - 1);
        Result<ACProduct> one = new Result<>();
        AC.productMgr().fetchProduct(last.getProductKey(), one);
        ACProduct product = one.await();

        assertEquals(last.getProductKey(), product.getProductKey());
        assertEquals(last.getName(), product.getName());
        assertEquals(last.getSubDomainId(), product.getSubDomainId());
    }
}
