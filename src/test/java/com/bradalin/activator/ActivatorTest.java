/*
 * Checks that each activator constant of ACDeviceActivator gets a local Robot onto the home
 * network through smart config. setUp initialises AC, gives the Robolectric WifiManager a
 * connection to the home SSID on the loopback address, and starts a Robot that knows the home
 * network and its password. provisions runs three phases per constant: a wrong password must not
 * link, the right one must link within five seconds, and once stopSmartConfig has run no further
 * join may happen. findLinking turns the callback-based linking find into a blocking call that
 * returns null on timeout.
 */
package com.bradalin.activator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.bradalin.cloudservice.TestSupport.Result;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import standin.Robot;

/**
 * Each activator, through its vendor library stand-in, hands the home network to the robot
 * stand-in; the linking find then reports the robot. A wrong password or a stopped activator
 * leaves it unlinked.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivatorTest {
    private static final String SSID = "home";
    private static final String PASSWORD = "secret";
    private Robot robot;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AC.init(app, "bradalin", 1);
        // Builds the connection info by hand so code that reads WifiManager's connection info sees
        // the home SSID, a BSSID and a loopback address.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        shadowOf(info).setBSSID("02:00:00:00:00:01");
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        robot = new Robot("ROBOT0001", "ilifex900", 7);
        robot.setHomeNetwork(SSID, PASSWORD);
        robot.start();
    }

    @After
    public void tearDown() {
        robot.stop();
    }

    @Test
    public void hiflying() throws Exception {
        // Several constants share one Robot within a test; this works because provisions ends by
        // unjoining the Robot, so each call starts from the same state.
        provisions(ACDeviceActivator.HF);
        provisions(ACDeviceActivator.HFV3);
        provisions(ACDeviceActivator.HFV8);
    }

    @Test
    public void mxchip() throws Exception {
        provisions(ACDeviceActivator.MX);
        provisions(ACDeviceActivator.MX_LEGACY);
    }

    @Test
    public void realtek() throws Exception {
        provisions(ACDeviceActivator.REALTEK);
    }

    @Test
    public void esp8266() throws Exception {
        provisions(ACDeviceActivator.ESP8266);
    }

    @Test
    public void broadlink() throws Exception {
        provisions(ACDeviceActivator.BL);
    }

    @Test
    public void ai6060h() throws Exception {
        provisions(ACDeviceActivator.AI6060H);
    }

    @Test
    public void qualcomm() throws Exception {
        provisions(ACDeviceActivator.QC_LTLINK);
        provisions(ACDeviceActivator.QC_SNIFFER);
    }

    @Test
    public void xlw() throws Exception {
        provisions(ACDeviceActivator.XLW);
    }

    private void provisions(int usage) throws Exception {
        ACDeviceActivator activator = AC.deviceActivator(usage);
        // Smart config runs for up to 60000 ms, far longer than any find here, so the activator
        // keeps sending until stopSmartConfig ends it.
        activator.startSmartConfig(SSID, "wrong", 60000);
        // findLinking returns null only on a TIMEOUT, so this passes only if the Robot never
        // linked within 1200 ms.
        assertNull("joined with a wrong password", findLinking(1200));
        activator.stopSmartConfig();

        // A fresh activator is taken for the right password instead of reusing the stopped one.
        activator = AC.deviceActivator(usage);
        activator.startSmartConfig(SSID, PASSWORD, 60000);
        ACDeviceFind found = findLinking(5000);
        // Stopping before the assertion means the activator is stopped even when found is null and
        // the test is about to fail.
        activator.stopSmartConfig();
        assertNotNull("not linked", found);
        assertEquals("ROBOT0001", found.getPhysicalDeviceId());

        Thread.sleep(300);
        // Unjoins the robot: only a library still sending would join it again.
        robot.setHomeNetwork(SSID, PASSWORD);
        // The same 1200 ms window as the wrong-password phase; a link here means the stopped
        // activator still put the Robot back on the network.
        assertNull("still sending after stop", findLinking(1200));
    }

    /** The device the linking find reports, or null when it times out. */
    private ACDeviceFind findLinking(int timeout) throws Exception {
        // The Result receives either the found device or the ACException passed to the callback.
        Result<ACDeviceFind> result = new Result<>();
        AC.findLinkingDevice(timeout, result);
        // fails when the linking find never ends
        Object r = result.await(timeout + 3000);
        // A failed find counts as "not linked" only when its code is TIMEOUT; any other error code
        // fails the assertion instead of returning null.
        if (r instanceof ACException) {
            assertEquals(ACException.TIMEOUT, ((ACException) r).getErrorCode());
            return null;
        }
        // Only a successful find is stopped explicitly; a timed-out find has already ended.
        AC.stopFindLinkingDevice();
        // The find's listener lets go of its port within one interval.
        Thread.sleep(600);
        return (ACDeviceFind) r;
    }
}
