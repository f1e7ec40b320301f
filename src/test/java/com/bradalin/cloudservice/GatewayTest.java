package com.bradalin.cloudservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bradalin.service.ACDeviceDataMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACPushReceive;
import com.bradalin.service.ACPushTable;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.QueryOption;
import com.bradalin.utils.PreferencesUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.message.PushAgent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.CloudServer;
import standin.Gateway;
import standin.Robot;

/**
 * Device data, push tables and notifications against the gateway, cloud and robot stand-ins.
 * Conscrypt is off: as a first security provider it breaks the JDK's own TLS, which the gateway
 * stand-in and the socket client use here.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GatewayTest {
    private static final String EMAIL = "gateway@example.com";
    private static Robot robot;
    private static CloudServer cloud;
    private static Gateway gateway;
    private static final AtomicReference<String> lastProperty = new AtomicReference<>();
    private static int payloadCounter;
    private ACUserDevice device;

    @BeforeClass
    public static void startStandIns() throws Exception {
        robot = new Robot("ROBOT0001", "ilifex900", 7);
        cloud = new CloudServer(robot);
        cloud.start();
        gateway = new Gateway(cloud);
        gateway.start();
        System.setProperty("ac.router", cloud.url());
        System.setProperty("ac.gateway", gateway.url());
        cloud.addAccount(EMAIL, "secret");
        robot.addListener(new Robot.Listener() {
            @Override
            public void onProperty(String json) {
                lastProperty.set(json);
            }

            @Override
            public void onWarning(String json) {
            }

            @Override
            public void onOnline(boolean online) {
            }
        });
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        gateway.stop();
        cloud.stop();
    }

    /** Signs in, binds the robot and lists the devices, which the data manager looks them up in. */
    @Before
    public void signInAndBind() throws Exception {
        AC.init(RuntimeEnvironment.getApplication(), "demo_ac", 870, AC.TEST_MODE);
        final AtomicReference<Object> done = new AtomicReference<>();
        AC.accountMgr().login(EMAIL, "secret", callback(done));
        await(done);
        done.set(null);
        AC.bindMgr().bindDevice(robot.getSubDomain(), robot.getPhysicalDeviceId(), "robot", callback(done));
        await(done);
        done.set(null);
        AC.bindMgr().listDevices(callback(done));
        device = ((List<ACUserDevice>) await(done)).get(0);
    }

    @Test
    public void subscribedPropertyReachesReceiver() throws Exception {
        final List<String> heard = new ArrayList<>();
        ACDeviceDataMgr.PropertyReceiver receiver = new ACDeviceDataMgr.PropertyReceiver() {
            @Override
            public void onPropertyReceive(String physicalDeviceId, long subDomainId, String property) {
                if (physicalDeviceId.equals(robot.getPhysicalDeviceId()) && subDomainId == robot.getSubDomainId()) {
                    heard.add(property);
                }
            }
        };
        AC.deviceDataMgr().registerPropertyReceiver(receiver);
        AtomicReference<Object> done = new AtomicReference<>();
        AC.deviceDataMgr().subscribeProperty(robot.getPhysicalDeviceId(), robot.getSubDomainId(), voidCallback(done));
        await(done);
        String reported = report();
        await(() -> heard.isEmpty() ? null : heard);
        AC.deviceDataMgr().unregisterPropertyReceiver(receiver);
        assertEquals(JsonParser.parseString(reported), JsonParser.parseString(heard.get(0)));
    }

    @Test
    public void onlineStatusListenerHearsRobotGoOffAndOnLine() throws Exception {
        final List<Boolean> heard = new ArrayList<>();
        ACDeviceDataMgr.OnlineStatusListener listener = new ACDeviceDataMgr.OnlineStatusListener() {
            @Override
            public void onStatusChanged(String physicalDeviceId, long subDomainId, boolean isOnline) {
                heard.add(isOnline);
            }
        };
        AC.deviceDataMgr().registerOnlineStatusListener(listener);
        AtomicReference<Object> done = new AtomicReference<>();
        AC.deviceDataMgr().subscribeOnlineStatus(robot.getPhysicalDeviceId(), robot.getSubDomainId(), voidCallback(done));
        await(done);
        robot.setOnline(false);
        await(() -> heard.isEmpty() ? null : heard);
        robot.setOnline(true);
        await(() -> heard.size() < 2 ? null : heard);
        AC.deviceDataMgr().unregisterOnlineStatusListener(listener);
        assertFalse(heard.get(0));
        assertTrue(heard.get(1));
    }

    @Test
    public void fetchesReturnWhatTheRobotReported() throws Exception {
        String older = report();
        String newer = report();
        AtomicReference<Object> current = new AtomicReference<>();
        AC.deviceDataMgr().fetchCurrentProperty(robot.getPhysicalDeviceId(), robot.getSubDomainId(), callback(current));
        assertEquals(JsonParser.parseString(newer), withoutTimestamp((String) await(current)));
        AtomicReference<Object> history = new AtomicReference<>();
        AC.deviceDataMgr().fetchHistoryProperty(robot.getPhysicalDeviceId(), robot.getSubDomainId(),
                new QueryOption().limit(2), callback(history));
        List<String> rows = (List<String>) await(history);
        assertEquals(2, rows.size());
        assertEquals(JsonParser.parseString(newer), withoutTimestamp(rows.get(0)));
        assertEquals(JsonParser.parseString(older), withoutTimestamp(rows.get(1)));
    }

    @Test
    public void watchedPushTableDeliversChange() throws Exception {
        AC.pushMgr().disconnect();
        AtomicReference<Object> done = new AtomicReference<>();
        AC.pushMgr().connect(voidCallback(done));
        await(done);
        AtomicReference<Object> received = new AtomicReference<>();
        AC.pushMgr().onReceive(callback(received));
        ACObject primaryKey = new ACObject();
        primaryKey.put("deviceId", device.getDeviceId());
        done.set(null);
        AC.pushMgr().watch(new ACPushTable("clean_record", primaryKey, ACPushTable.OPTYPE_CREATE), voidCallback(done));
        await(done);
        gateway.pushTableChanged("clean_record", "{\"deviceId\":" + device.getDeviceId() + "}",
                ACPushTable.OPTYPE_CREATE, "{\"area\":12}");
        ACPushReceive receive = (ACPushReceive) await(received);
        assertEquals("clean_record", receive.getClassName());
        assertEquals(ACPushTable.OPTYPE_CREATE, receive.getOpType());
        assertEquals(12, receive.getData().getLong("area"));
    }

    @Test
    public void notificationManagerRegistersAndKeepsAlias() throws Exception {
        AC.notificationMgr().init();
        assertFalse(AC.notificationMgr().getDeviceToken().isEmpty());
        PushAgent agent = PushAgent.getInstance(AC.context);
        AtomicReference<Object> done = new AtomicReference<>();
        AC.notificationMgr().addAlias(device.getDeviceId(), voidCallback(done));
        await(done);
        assertTrue(agent.hasAlias(String.valueOf(device.getDeviceId()), "galbetia"));
        done.set(null);
        AC.notificationMgr().removeAlias(device.getDeviceId(), voidCallback(done));
        await(done);
        assertFalse(agent.hasAlias(String.valueOf(device.getDeviceId()), "galbetia"));
    }

    @Test
    public void gatewayLoginWithExpiredTokenRefreshesIt() throws Exception {
        AC.pushMgr().disconnect();
        final String before = PreferencesUtils.getString(AC.context, "galbetia_private_token");
        cloud.expireToken(EMAIL);
        AC.pushMgr().connect(voidCallback(new AtomicReference<>()));
        String after = (String) await(() -> {
            String token = PreferencesUtils.getString(AC.context, "galbetia_private_token");
            return before.equals(token) ? null : token;
        });
        assertNotEquals(before, after);
    }

    /** Makes the robot change one setting; returns the property it reported. */
    private static String report() {
        robot.handle(90, new byte[]{(byte) ++payloadCounter, 1});
        return lastProperty.get();
    }

    private static JsonObject withoutTimestamp(String json) {
        JsonObject row = JsonParser.parseString(json).getAsJsonObject();
        row.remove("timestamp");
        return row;
    }

    private static <T> PayloadCallback<T> callback(final AtomicReference<Object> result) {
        return new PayloadCallback<T>() {
            @Override
            public void success(T payload) {
                result.set(payload);
            }

            @Override
            public void error(ACException e) {
                result.set(e);
            }
        };
    }

    private static VoidCallback voidCallback(final AtomicReference<Object> result) {
        return new VoidCallback() {
            @Override
            public void success() {
                result.set(Boolean.TRUE);
            }

            @Override
            public void error(ACException e) {
                result.set(e);
            }
        };
    }

    private static Object await(final AtomicReference<Object> result) throws Exception {
        Object value = await(new Callable<Object>() {
            @Override
            public Object call() {
                return result.get();
            }
        });
        if (value instanceof ACException) {
            throw (ACException) value;
        }
        return value;
    }

    /** Runs the main looper until the condition gives a value (at most about 10 s). */
    private static Object await(Callable<Object> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            Object value = condition.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
