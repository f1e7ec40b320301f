/*
 * Runs the binding, sharing, online-check, device-command, activation and product flows of AC's
 * managers against a CloudServer that wraps one Robot, with an owner and a guest account sharing a
 * password. Each test signs in first where it needs a session, then uses the TestSupport helpers
 * as shown: run waits on a callback that has no value, await returns the callback's value,
 * bindRobot binds the Robot under a name, and listDevices returns the signed-in user's devices.
 * Assertions read both what the SDK returns and, where it matters, the state held by the Robot
 * itself.
 */
package com.bradalin.cloudservice;

import static com.bradalin.cloudservice.TestSupport.await;
import static com.bradalin.cloudservice.TestSupport.bindRobot;
import static com.bradalin.cloudservice.TestSupport.listDevices;
import static com.bradalin.cloudservice.TestSupport.run;
import static com.bradalin.cloudservice.TestSupport.signIn;
import static com.bradalin.cloudservice.TestSupport.startCloud;
import static com.bradalin.cloudservice.TestSupport.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bradalin.cloudservice.TestSupport.Result;
import com.bradalin.service.ACDevice;
import com.bradalin.service.ACDeviceActive;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACProduct;
import com.bradalin.service.ACUserDevice;
import com.obroto.iliferobot.able.RobotCommand;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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

    @Before
    public void setUp() throws Exception {
        robot = new Robot(PID, SUB_DOMAIN, 7);
        cloud = startCloud(robot);
        cloud.addAccount(OWNER, PASSWORD);
        cloud.addAccount(GUEST, PASSWORD);
    }

    @After
    public void tearDown() {
        cloud.stop();
        System.clearProperty("ac.router");
    }

    @Test
    public void bindRenameAndUnbindShowInTheList() throws Exception {
        signIn(OWNER, PASSWORD);
        // The owner starts with no devices, so every device listed below was bound by this test.
        assertTrue(listDevices().isEmpty());

        // bindRobot returns the bound device, whose owner must be the signed-in user.
        ACUserDevice device = bindRobot("Kitchen");
        assertEquals(cloud.userId(OWNER), device.getOwner());
        List<ACUserDevice> devices = listDevices();
        assertEquals(1, devices.size());
        // The listed entry has the same logical id, keeps the bind name and carries the Robot's
        // physical id.
        assertEquals(device.getDeviceId(), devices.get(0).getDeviceId());
        assertEquals("Kitchen", devices.get(0).getName());
        assertEquals(PID, devices.get(0).getPhysicalDeviceId());

        // Renaming and unbinding both go by subdomain and logical device id, and each change must
        // appear in the next list.
        run(cb -> AC.bindMgr().changeName(SUB_DOMAIN, device.getDeviceId(), "Hall", cb));
        assertEquals("Hall", listDevices().get(0).getName());

        run(cb -> AC.bindMgr().unbindDevice(SUB_DOMAIN, device.getDeviceId(), cb));
        assertTrue(listDevices().isEmpty());
    }

    @Test
    public void anotherAccountBindsWithTheShareCode() throws Exception {
        signIn(OWNER, PASSWORD);
        ACUserDevice device = bindRobot("Kitchen");
        // The share code is taken while the owner is still signed in.
        String shareCode = await(cb -> AC.bindMgr().getShareCode(SUB_DOMAIN, device.getDeviceId(), cb));

        // Logging out first ensures the guest's session is the one used for the rest of the test.
        AC.accountMgr().logout();
        signIn(GUEST, PASSWORD);
        assertTrue(listDevices().isEmpty());
        // Binding with the code yields the same logical device the owner bound.
        ACUserDevice shared = await(cb -> AC.bindMgr().bindDeviceWithShareCode(shareCode, cb));
        assertEquals(device.getDeviceId(), shared.getDeviceId());

        List<ACUserDevice> devices = listDevices();
        assertEquals(1, devices.size());
        assertEquals(device.getDeviceId(), devices.get(0).getDeviceId());
        // The guest now lists the device, but the owner recorded for it is still the owner
        // account.
        assertEquals(cloud.userId(OWNER), devices.get(0).getOwner());
    }

    @Test
    public void onlineCheckFollowsTheRobot() throws Exception {
        signIn(OWNER, PASSWORD);
        // Bound without a name, because only the online state matters here.
        ACUserDevice device = bindRobot(null);

        Result<Boolean> online = new Result<>();
        // The online check takes both the logical id and the physical id.
        AC.bindMgr().isDeviceOnline(SUB_DOMAIN, device.getDeviceId(), PID, online);
        assertTrue(online.ok());

        // Taking the Robot offline must flip the answer of the same call.
        robot.setOnline(false);
        Result<Boolean> offline = new Result<>();
        AC.bindMgr().isDeviceOnline(SUB_DOMAIN, device.getDeviceId(), PID, offline);
        assertFalse(offline.ok());
    }

    @Test
    public void cloudCommandReachesTheRobotAndItsAnswerComesBack() throws Exception {
        signIn(OWNER, PASSWORD);
        bindRobot(null);
        // The settings travel as UTF-8 JSON bytes in the content of the device message.
        byte[] args = new JSONObject().put("suction", 1).put("water", 2).toString().getBytes(StandardCharsets.UTF_8);

        // Sent with the AC.ONLY_CLOUD option, so the command goes through the cloud to the Robot.
        ACDeviceMsg reply = await(cb -> AC.bindMgr().sendToDeviceWithOption(SUB_DOMAIN, PID,
                new ACDeviceMsg(RobotCommand.SETTINGS, args), AC.ONLY_CLOUD, cb));

        // The reply keeps the command code, and its JSON content echoes the result and both
        // settings.
        assertEquals(RobotCommand.SETTINGS, reply.getCode());
        JSONObject state = new JSONObject(new String(reply.getContent(), StandardCharsets.UTF_8));
        assertEquals("ok", state.getString("result"));
        assertEquals(1, state.getInt("suction"));
        assertEquals(2, state.getInt("water"));
        // Reading the Robot's STATUS directly shows the setting was applied there, not merely
        // echoed in the reply.
        JSONObject now = state(robot, RobotCommand.STATUS);
        assertEquals(2, now.getInt("water"));
    }

    @Test
    public void activatedDeviceInfoIsRead() throws Exception {
        signIn(OWNER, PASSWORD);
        // Activation records the device version, MAC and module version for the physical id; the
        // two nulls are left unset.
        run(cb -> AC.deviceMgr().activateDevice(SUB_DOMAIN,
                new ACDeviceActive(PID, "2.3.4", "a0:b1:c2:d3:e4:f5", "1.7", null, null), cb));

        ACDevice device = await(cb -> AC.deviceMgr().getDeviceInfo(SUB_DOMAIN, PID, cb));

        assertEquals("2.3.4", device.getDevVersion());
        assertEquals("1.7", device.getModVersion());
        // The IP address is the loopback one, which is not among the values sent at activation.
        assertEquals("127.0.0.1", device.getIpAddr());
    }

    @Test
    public void productsAreListedAndOneFetched() throws Exception {
        // The product list must be non-empty for the fetch below to have a product to pick.
        List<ACProduct> products = await(cb -> AC.productMgr().fetchAllProducts(cb));
        assertFalse(products.isEmpty());

        ACProduct last = products.get(products.size() - 1);
        // Fetching the last listed product by its key must return the same name and subdomain id.
        ACProduct product = await(cb -> AC.productMgr().fetchProduct(last.getProductKey(), cb));

        assertEquals(last.getProductKey(), product.getProductKey());
        assertEquals(last.getName(), product.getName());
        assertEquals(last.getSubDomainId(), product.getSubDomainId());
    }
}
