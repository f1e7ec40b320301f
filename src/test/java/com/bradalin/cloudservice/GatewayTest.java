/*
 * Runs the SDK's cloud-side features against one Robot, CloudServer and Gateway shared by the
 * whole class: property and online-status subscriptions, current and history property fetches,
 * push-table watches, notification aliases, and gateway logins after an expired token or a dropped
 * session. startStandIns creates and starts the cloud before the gateway, which is built on it,
 * and points the SDK at both through system properties. Before each test, AC is initialised again,
 * the account signs in, the robot is bound and the first listed device is kept. The robot listener
 * stores each reported property in lastProperty, and report() reads it back right after driving
 * the robot. Tests wait through Result and waitFor, which idle the main looper between checks.
 */
package com.bradalin.cloudservice;

import static com.bradalin.cloudservice.TestSupport.bindRobot;
import static com.bradalin.cloudservice.TestSupport.listDevices;
import static com.bradalin.cloudservice.TestSupport.signIn;
import static com.bradalin.cloudservice.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bradalin.cloudservice.TestSupport.Result;
import com.bradalin.service.ACDeviceDataMgr;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACPushReceive;
import com.bradalin.service.ACPushTable;
import com.bradalin.service.ACUserDevice;
import com.bradalin.service.DeviceTopic;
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

import java.util.ArrayList;
import java.util.List;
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
    /**
     * Holds only the robot's latest property report, set by the listener registered in
     * startStandIns; report() reads it, so an earlier report is overwritten by the next one.
     */
    private static final AtomicReference<String> lastProperty = new AtomicReference<>();
    /**
     * Bumped before every report so each payload's first byte differs from the one before, which
     * lets a test tell an older report from a newer one; it is static, so the count runs on across
     * tests.
     */
    private static int payloadCounter;
    /**
     * The first device the account lists after binding, fetched again before each test; it
     * supplies the device id for push tables, aliases and socket topics.
     */
    private ACUserDevice device;

    @BeforeClass
    public static void startStandIns() throws Exception {
        robot = new Robot("ROBOT0001", "ilifex900", 7);
        // The gateway is constructed with this cloud server, so the cloud is created and started
        // first.
        cloud = new CloudServer(robot);
        cloud.start();
        gateway = new Gateway(cloud);
        gateway.start();
        // Both addresses are set before any test calls AC.init in its setup.
        System.setProperty("ac.router", cloud.url());
        System.setProperty("ac.gateway", gateway.url());
        // Added once for the class; every test signs in with this account.
        cloud.addAccount(EMAIL, "secret");
        // Only property reports are recorded here; online changes are checked through the SDK's
        // own listener instead.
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
        // Stops in the reverse order of startup: the gateway, which was built on the cloud, goes
        // first.
        gateway.stop();
        cloud.stop();
    }

    /** Signs in, binds the robot and lists the devices, which the data manager looks them up in. */
    @Before
    public void signInAndBind() throws Exception {
        AC.init(RuntimeEnvironment.getApplication(), "demo_ac", 870, AC.TEST_MODE);
        signIn(EMAIL, "secret");
        bindRobot("robot");
        // Safe to take element 0 because bindRobot's ok() throws unless the bind succeeded.
        device = listDevices().get(0);
    }

    @Test
    public void subscribedPropertyReachesReceiver() throws Exception {
        final List<String> heard = new ArrayList<>();
        ACDeviceDataMgr.PropertyReceiver receiver = new ACDeviceDataMgr.PropertyReceiver() {
            @Override
            public void onPropertyReceive(String physicalDeviceId, long subDomainId, String property) {
                // Counts only reports for this robot's physical id and sub-domain id, so traffic
                // for any other device cannot satisfy the wait.
                if (physicalDeviceId.equals(robot.getPhysicalDeviceId()) && subDomainId == robot.getSubDomainId()) {
                    heard.add(property);
                }
            }
        };
        // Registered before subscribing, so no report that arrives after the subscription is
        // missed.
        AC.deviceDataMgr().registerPropertyReceiver(receiver);
        Result<Void> done = new Result<>();
        AC.deviceDataMgr().subscribeProperty(robot.getPhysicalDeviceId(), robot.getSubDomainId(), done.asVoid());
        // Blocks until the subscription is confirmed, so the report below comes after it is in
        // place.
        done.ok();
        String reported = report();
        waitFor(() -> !heard.isEmpty());
        AC.deviceDataMgr().unregisterPropertyReceiver(receiver);
        // Compared as parsed JSON, so key order and spacing do not matter.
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
        Result<Void> done = new Result<>();
        AC.deviceDataMgr().subscribeOnlineStatus(robot.getPhysicalDeviceId(), robot.getSubDomainId(), done.asVoid());
        done.ok();
        // The robot goes offline first, and the first event must arrive before it comes back,
        // which keeps the expected order false then true.
        robot.setOnline(false);
        waitFor(() -> !heard.isEmpty());
        robot.setOnline(true);
        // Waits for at least two events; only the first two are checked.
        waitFor(() -> heard.size() >= 2);
        AC.deviceDataMgr().unregisterOnlineStatusListener(listener);
        assertFalse(heard.get(0));
        assertTrue(heard.get(1));
    }

    @Test
    public void fetchesReturnWhatTheRobotReported() throws Exception {
        String older = report();
        // The second report becomes the current property, so fetchCurrentProperty must return
        // newer, not older.
        String newer = report();
        Result<String> current = new Result<>();
        AC.deviceDataMgr().fetchCurrentProperty(robot.getPhysicalDeviceId(), robot.getSubDomainId(), current);
        // The fetched row's timestamp field is dropped so the row can be compared with the robot's
        // report.
        assertEquals(JsonParser.parseString(newer), withoutTimestamp(current.ok()));
        Result<List<String>> history = new Result<>();
        AC.deviceDataMgr().fetchHistoryProperty(robot.getPhysicalDeviceId(), robot.getSubDomainId(),
                new QueryOption().limit(2), history);
        List<String> rows = history.ok();
        assertEquals(2, rows.size());
        assertEquals(JsonParser.parseString(newer), withoutTimestamp(rows.get(0)));
        assertEquals(JsonParser.parseString(older), withoutTimestamp(rows.get(1)));
    }

    @Test
    public void watchedPushTableDeliversChange() throws Exception {
        // Disconnecting first makes the connect below set up a fresh connection whatever earlier
        // tests left behind.
        AC.pushMgr().disconnect();
        Result<Void> connected = new Result<>();
        AC.pushMgr().connect(connected.asVoid());
        connected.ok();
        Result<ACPushReceive> received = new Result<>();
        // The receiver is registered before the watch and the change, so the pushed change cannot
        // come before it.
        AC.pushMgr().onReceive(received);
        ACObject primaryKey = new ACObject();
        // The primary key's deviceId matches the deviceId in the row the gateway reports below, so
        // the watch covers that change.
        primaryKey.put("deviceId", device.getDeviceId());
        Result<Void> watched = new Result<>();
        AC.pushMgr().watch(new ACPushTable("clean_record", primaryKey, ACPushTable.OPTYPE_CREATE), watched.asVoid());
        watched.ok();
        // Sends a create on clean_record with data {"area":12}; the asserts read the class name,
        // op type and area 12 back from what the SDK received.
        gateway.pushTableChanged("clean_record", "{\"deviceId\":" + device.getDeviceId() + "}",
                ACPushTable.OPTYPE_CREATE, "{\"area\":12}");
        ACPushReceive receive = received.ok();
        assertEquals("clean_record", receive.getClassName());
        assertEquals(ACPushTable.OPTYPE_CREATE, receive.getOpType());
        assertEquals(12, receive.getData().getLong("area"));
    }

    @Test
    public void notificationManagerRegistersAndKeepsAlias() throws Exception {
        // init runs before the token is read; a non-empty token shows registration took place.
        AC.notificationMgr().init();
        assertFalse(AC.notificationMgr().getDeviceToken().isEmpty());
        PushAgent agent = PushAgent.getInstance(AC.context);
        Result<Void> added = new Result<>();
        AC.notificationMgr().addAlias(device.getDeviceId(), added.asVoid());
        added.ok();
        // The alias is the device id as a string, under the alias type "galbetia"; removing it
        // must clear it again.
        assertTrue(agent.hasAlias(String.valueOf(device.getDeviceId()), "galbetia"));
        Result<Void> removed = new Result<>();
        AC.notificationMgr().removeAlias(device.getDeviceId(), removed.asVoid());
        removed.ok();
        assertFalse(agent.hasAlias(String.valueOf(device.getDeviceId()), "galbetia"));
    }

    @Test
    public void gatewayLoginWithExpiredTokenRefreshesItAndLogsIn() throws Exception {
        // Disconnecting first makes the connect log in to the gateway again.
        AC.pushMgr().disconnect();
        final String before = PreferencesUtils.getString(AC.context, "galbetia_private_token");
        // With the token expired, a successful connect together with a changed stored token shows
        // the SDK refreshed the token before logging in.
        cloud.expireToken(EMAIL);
        Result<Void> connected = new Result<>();
        AC.pushMgr().connect(connected.asVoid());
        connected.ok();
        assertNotEquals(before, PreferencesUtils.getString(AC.context, "galbetia_private_token"));

        // The same case once more, through a standalone ACSocketManager instead of the push
        // manager.
        cloud.expireToken(EMAIL);
        ACSocketManager socket = new ACSocketManager();
        Result<Void> subscribed = new Result<>();
        // The subscription is queued before tryConnect and answers only after the socket has
        // logged in.
        socket.subscribe(DeviceTopic.property(device.getSubDomain(), device.getDeviceId()), subscribed.asVoid());
        socket.tryConnect();
        subscribed.ok();
    }

    @Test
    public void pushConnectAfterADisconnectMidConnectConnects() throws Exception {
        AC.pushMgr().disconnect();
        // The first connect's result is thrown away; it is interrupted by the disconnect below
        // before it can finish.
        AC.pushMgr().connect(new Result<Void>().asVoid());
        AC.pushMgr().disconnect();
        Result<Void> connected = new Result<>();
        // This second connect must still succeed after the interrupted one.
        AC.pushMgr().connect(connected.asVoid());
        connected.ok();
    }

    @Test
    public void topicSocketClosedByTheGatewayLogsInAgain() throws Exception {
        ACSocketManager socket = new ACSocketManager();
        Result<Void> first = new Result<>();
        socket.subscribe(DeviceTopic.property(device.getSubDomain(), device.getDeviceId()), first.asVoid());
        socket.tryConnect();
        first.ok();
        // The gateway drops its open sessions; the socket must notice it is logged out and then
        // log in on its own.
        gateway.closeSessions();
        waitFor(() -> !socket.isLogined());
        TestSupport.step = 100; // the main looper's clock runs on, so a retry after a failed attempt comes
        // The finally block puts step back to 0 even if the wait times out, because step is static
        // and would otherwise change how later tests idle the looper.
        try {
            waitFor(socket::isLogined);
        } finally {
            TestSupport.step = 0;
        }
        Result<Void> again = new Result<>();
        // A new subscription answering after the relogin shows the new session takes requests.
        socket.subscribe(DeviceTopic.warning(device.getSubDomain(), device.getDeviceId()), again.asVoid());
        again.ok();
    }

    /** Makes the robot change one setting; returns the property it reported. */
    private static String report() {
        // Command 90 with a payload whose first byte is the bumped counter; the byte cast wraps
        // the count at 256.
        robot.handle(90, new byte[]{(byte) ++payloadCounter, 1});
        // lastProperty is read as soon as handle returns, with no wait.
        return lastProperty.get();
    }

    private static JsonObject withoutTimestamp(String json) {
        JsonObject row = JsonParser.parseString(json).getAsJsonObject();
        // Removes the timestamp field in place on the parsed object; a row without one is returned
        // unchanged.
        row.remove("timestamp");
        return row;
    }
}
