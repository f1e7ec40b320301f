/*
 * Exercises the SDK's LAN side against a Robot started on loopback before each test and stopped
 * after it. find() runs a 1.5 s local search, and send() sends one command to the robot with a
 * route option such as ONLY_LOCAL or LOCAL_FIRST. Tests that need the cloud call
 * signInBindAndList, which starts a CloudServer, signs in, binds the robot and searches before
 * listing. The static ACConstant.deviceFinds is replaced before each test so finds from an earlier
 * test do not carry over.
 */
package com.bradalin.cloudservice;

import static com.bradalin.cloudservice.TestSupport.bindRobot;
import static com.bradalin.cloudservice.TestSupport.signIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bradalin.cloudservice.TestSupport.Result;
import com.bradalin.common.ACConstant;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CloudServer;
import standin.Robot;
import standin.provision.ProvisionSender;

/**
 * The LAN side of the SDK (ACDeviceLocalManager) against the robot stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDeviceTest {
    private static final String ID = "ROBOT0001";
    private static final String SUB_DOMAIN = "ilifex900";

    private Robot robot;
    /**
     * Null unless the test called signInBindAndList; JUnit makes a new instance per test, so a
     * value never carries over.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        // Starts every test with an empty list of found devices.
        ACConstant.deviceFinds = new ArrayList<>();
        robot = new Robot(ID, SUB_DOMAIN, 7);
        robot.start();
    }

    @After
    public void tearDown() {
        robot.stop();
        // Only a test that started a cloud stops it and clears the router address it set.
        if (cloud != null) {
            cloud.stop();
            AC.setRouterAddress(null);
        }
    }

    private static List<ACDeviceFind> find() throws Exception {
        Result<List<ACDeviceFind>> r = new Result<>();
        // Searches for 1500 ms and answers with every device found in that time.
        AC.findLocalDevice(1500, r);
        return r.ok();
    }

    private static ACDeviceMsg send(ACDeviceMsg msg, int option) throws Exception {
        Result<ACDeviceMsg> r = new Result<>();
        // Always addresses this robot by its sub-domain and physical id.
        AC.bindMgr().sendToDeviceWithOption(SUB_DOMAIN, ID, msg, option, r);
        return r.ok();
    }

    /** Signs in and binds the robot through the cloud stand-in, then lists the devices with status. */
    private List<ACUserDevice> signInBindAndList() throws Exception {
        cloud = new CloudServer(robot);
        cloud.start();
        AC.setRouterAddress(cloud.url());
        cloud.addAccount("lan@example.com", "secret");
        signIn("lan@example.com", "secret");
        bindRobot("robot");
        // The search runs before listing so the robot counts as seen on the LAN when the status is
        // worked out.
        find();
        Result<List<ACUserDevice>> list = new Result<>();
        AC.bindMgr().listDevicesWithStatus(list);
        return list.ok();
    }

    @Test
    public void findsRobotOnLan() throws Exception {
        List<ACDeviceFind> found = find();
        assertEquals(1, found.size());
        assertEquals(ID, found.get(0).getPhysicalDeviceId());
        assertEquals(7, found.get(0).getSubDomainId());
        // The robot answers from loopback, so that is the address recorded.
        assertEquals("127.0.0.1", found.get(0).getIp());
        assertTrue(AC.bindMgr().isDeviceLocalOnline(ID));
        assertFalse(found.get(0).equals(null));
    }

    @Test
    public void aShortDatagramOnTheReplyPortDoesNotEndTheSearch() throws Exception {
        Result<List<ACDeviceFind>> r = new Result<>();
        AC.findLocalDevice(1500, r);
        // The pause lets the search get under way before the stray datagram arrives.
        Thread.sleep(300);
        try (DatagramSocket socket = new DatagramSocket()) {
            // A three-byte datagram lands on port 8689 during the search; the search must ignore
            // it and still report the robot.
            socket.send(new DatagramPacket(new byte[]{1, 2, 3}, 3, InetAddress.getLoopbackAddress(), 8689));
        }
        assertEquals(ID, r.ok().get(0).getPhysicalDeviceId());
        // A later search still finds the robot exactly once.
        assertEquals(1, find().size());
    }

    @Test
    public void frameArrivingInChunksIsReadWhole() throws Exception {
        // Both encryption and decryption use this one 16-character key, so the frame round-trips.
        SecuritySession session = new SecuritySession("0123456789abcdef");
        byte[] frame = session.encrypt(new LocalMessage(70, "clean".getBytes(StandardCharsets.UTF_8)));
        // Each read returns at most 3 bytes, so decrypt has to keep reading until the whole frame
        // is in rather than trusting a single read.
        InputStream chunked = new FilterInputStream(new ByteArrayInputStream(frame)) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 3));
            }
        };
        assertArrayEquals("clean".getBytes(StandardCharsets.UTF_8), session.decrypt(chunked).payload);
    }

    @Test
    public void listWithStatusMarksRobotSeenOnLan() throws Exception {
        List<ACUserDevice> devices = signInBindAndList();
        assertEquals(1, devices.size());
        // cloud online (1) and seen on the LAN -> 3
        assertEquals(3, devices.get(0).getStatus());
    }

    @Test
    public void sendsOverLanWithStaticKey() throws Exception {
        robot.setSecurityMode(ACDeviceFind.SECURITY_STATIC);
        // The search runs first so the SDK learns the robot's address and security mode before
        // sending.
        find();
        ACDeviceMsg reply = send(new ACDeviceMsg(90, new byte[]{1, 2}), AC.ONLY_LOCAL);
        assertEquals(90, reply.getCode());
        // Reading command 90 with no payload returns the bytes last set, which proves the LAN
        // message reached the robot.
        assertArrayEquals(new byte[]{1, 2}, robot.handle(90, null));
        // not signed in, so only the LAN can answer LOCAL_FIRST
        reply = send(new ACDeviceMsg(90, new byte[]{3}), AC.LOCAL_FIRST);
        assertArrayEquals(new byte[]{3}, reply.getContent());
        assertArrayEquals(new byte[]{3}, robot.handle(90, null));
    }

    @Test
    public void sendsOverLanWithDynamicKey() throws Exception {
        robot.setSecurityMode(ACDeviceFind.SECURITY_DYNAMIC);
        // Dynamic mode runs after signing in and binding; the cloud is stopped only later, before
        // the LOCAL_FIRST send.
        signInBindAndList();
        ACDeviceMsg reply = send(new ACDeviceMsg(90, new byte[]{4}), AC.ONLY_LOCAL);
        assertArrayEquals(new byte[]{4}, reply.getContent());
        // without the cloud only the LAN can answer LOCAL_FIRST
        cloud.stop();
        reply = send(new ACDeviceMsg(90, new byte[]{5}), AC.LOCAL_FIRST);
        assertArrayEquals(new byte[]{5}, reply.getContent());
        assertArrayEquals(new byte[]{5}, robot.handle(90, null));
    }

    @Test
    public void sendsOverTcpAndHttp() throws Exception {
        for (int lanMode : new int[]{ACDeviceFind.TCP_MODE, ACDeviceFind.HTTP_MODE}) {
            // The robot is stopped before the mode change and started after it, and the search
            // runs again so the SDK sees the new mode.
            robot.stop();
            robot.setLanMode(lanMode);
            robot.start();
            assertEquals(lanMode, find().get(0).getLanMode());
            // The first payload byte is the mode, so each round's echoed reply differs and cannot
            // be confused with the other round's.
            ACDeviceMsg reply = send(new ACDeviceMsg(92, new byte[]{(byte) lanMode, 6}), AC.ONLY_LOCAL);
            assertArrayEquals(new byte[]{(byte) lanMode, 6}, reply.getContent());
        }
    }

    @Test
    public void commandToDeviceNotFoundFails() throws Exception {
        find();
        Result<ACDeviceMsg> r = new Result<>();
        // ROBOT0002 was never found on the LAN, so an ONLY_LOCAL send fails with
        // LOCAL_DEVICE_OFFLINE.
        AC.bindMgr().sendToDeviceWithOption(SUB_DOMAIN, "ROBOT0002", new ACDeviceMsg(90, new byte[]{1}), AC.ONLY_LOCAL, r);
        assertEquals(ACException.LOCAL_DEVICE_OFFLINE, r.failed().getErrorCode());
    }

    @Test
    public void linkingRobotReportedOnceJoined() throws Exception {
        robot.setHomeNetwork("home", "pass");
        Result<ACDeviceFind> before = new Result<>();
        AC.findLinkingDevice(1500, before);
        // Before any network details are sent, the linking search times out after 1500 ms.
        assertEquals(ACException.TIMEOUT, before.failed().getErrorCode());

        // The network name and password are joined by a newline and sent to ProvisionSender.PORT
        // on loopback.
        byte[] network = "home\npass".getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket s = new DatagramSocket()) {
            s.send(new DatagramPacket(network, network.length, InetAddress.getByName("127.0.0.1"), ProvisionSender.PORT));
        }
        Result<ACDeviceFind> after = new Result<>();
        // Given 3000 ms, longer than the first search, so the robot has time to join and be
        // reported.
        AC.findLinkingDevice(3000, after);
        assertEquals(ID, after.ok().getPhysicalDeviceId());
        // Ends the linking search, which is otherwise left running.
        AC.stopFindLinkingDevice();
    }

    @Test
    public void wifiLinkQuality() throws Exception {
        robot.setLinkQuality(42);
        Result<List<ACDeviceFind>> r = new Result<>();
        // Asks for the link quality of the devices just found, waiting up to 2000 ms.
        AC.getLocalDeviceWifiLinkQuality(find(), 2000, r);
        List<ACDeviceFind> devices = r.ok();
        assertEquals(1, devices.size());
        assertEquals(42, devices.get(0).getLinkQuality());
    }

    @Test
    public void observerHearsRobotAppearAndGo() throws Exception {
        final List<String> events = new CopyOnWriteArrayList<>();
        AC.LocalDeviceObserver observer = new AC.LocalDeviceObserver() {
            @Override
            public void onDeviceChanged(ACDeviceFind device, boolean isDeviceActiveChange) {
                // Each event records the physical id, the active-change flag and whether bindMgr
                // sees the device online at that moment.
                events.add(device.getPhysicalDeviceId() + " " + isDeviceActiveChange + " "
                        + AC.bindMgr().isDeviceLocalOnline(device.getPhysicalDeviceId()));
            }
        };
        AC.registerLocalDeviceObserver(observer);
        try {
            find();
            // The first search reports the robot as an active change while it is online.
            assertEquals("[" + ID + " true true]", events.toString());
            robot.setOnline(false);
            find();
            // After the robot goes offline, the second search reports it as an active change, and
            // isDeviceLocalOnline is already false inside the callback.
            assertEquals("[" + ID + " true true, " + ID + " true false]", events.toString());
        } finally {
            AC.unregisterLocalDeviceObserver(observer);
        }
    }

    @Test
    public void receiverGetsRobotReport() throws Exception {
        final AtomicReference<ACDeviceMsg> got = new AtomicReference<>();
        final AtomicReference<String> from = new AtomicReference<>();
        AC.LocalDataReceiver receiver = new AC.LocalDataReceiver() {
            @Override
            public void onDataReceive(long deviceId, String mac, ACDeviceMsg msg) {
                from.set(mac);
                got.set(msg);
            }
        };
        // Registered before the search, so a report that comes right after it is not missed.
        AC.registerLocalDataReceiver(receiver);
        try {
            find();
            // a state change that does not come from the phone's LAN traffic
            robot.handle(91, new byte[]{9});
            // Polls for up to 3 s (300 rounds of 10 ms) with plain sleeps; unlike waitFor, it
            // never idles the main looper.
            for (int i = 0; i < 300 && got.get() == null; i++) {
                Thread.sleep(10);
            }
            assertNotNull(got.get());
            // The callback's mac argument carries the robot's physical id.
            assertEquals(ID, from.get());
            assertEquals(91, got.get().getCode());
            assertArrayEquals(new byte[]{9}, got.get().getContent());
        } finally {
            AC.unregisterLocalDataReceiver(receiver);
        }
    }
}
