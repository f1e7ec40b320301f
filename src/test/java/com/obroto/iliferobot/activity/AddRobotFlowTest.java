/*
 * Drives the robot-adding screens under Robolectric and checks, through listDevices, what the
 * signed-in account ends up with. The paths covered are the full add, a failed add and its retry,
 * a rejected robot type, and binding by a scanned share code. setUp sets the robot's home network
 * and makes the shadow Wi-Fi report that SSID, grants location and camera, lowers the activator
 * timeout and signs in a fresh account. Screens are chained with open, which asserts each started
 * intent's target before building the next activity from it. Every account signed in is kept in
 * signedIn, so tearDown can sign back into each one and unbind its devices.
 */
package com.obroto.iliferobot.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.TestSupport;
import com.bradalin.service.ACUserDevice;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.activity.CaptureActivity;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.Constants;
import com.obroto.iliferobot.able.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.bradalin.cloudservice.TestSupport.await;
import static com.bradalin.cloudservice.TestSupport.bindRobot;
import static com.bradalin.cloudservice.TestSupport.click;
import static com.bradalin.cloudservice.TestSupport.listDevices;
import static com.bradalin.cloudservice.TestSupport.unbind;
import static com.bradalin.cloudservice.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding the robot through the add-flow screens (Wi-Fi setup, linking, binding, naming), the
 * failure and retry path, and binding a shared robot by scanning its code, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AddRobotFlowTest {
    /**
     * Network the robot is given in setUp; the wrong-password test expects any other password to
     * end on the failure screen.
     */
    private static final String SSID = "home-net";
    private static final String WIFI_PASSWORD = "wifi-secret";
    /**
     * Static, so it keeps counting across the tests of the class; with the nanoTime in newUser it
     * keeps each account name distinct.
     */
    private static int users;
    private StandIns standIns;
    /**
     * Holds the timeout from before setUp, so tearDown can put it back.
     */
    private int activatorTimeout;
    /**
     * Emails in first sign-in order, without repeats; tearDown walks it from the end.
     */
    private final List<String> signedIn = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        standIns = StandIns.get();
        standIns.robot.setHomeNetwork(SSID, WIFI_PASSWORD);
        // The connection info reports SSID, so the home Wi-Fi screen can read the network name
        // itself once it is allowed to.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(SSID);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        // Granted up front; the tests that check a permission request deny it again first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // The SDK's own knob: how long provisioning and the linking find may take.
        activatorTimeout = AC.DEVICE_ACTIVATOR_DEFAULT_TIMEOUT;
        // Lowered to 3000 so provisioning and the find give up sooner; tearDown restores the saved
        // value.
        AC.DEVICE_ACTIVATOR_DEFAULT_TIMEOUT = 3000;
        // The new account has no devices, so the device list starts with only the add cell and
        // device counts start at zero.
        signIn(newUser());
    }

    /**
     * Unbinds what every account of the test holds, so other tests can bind the robot, and leaves
     * the robot unjoined as it started.
     */
    @After
    public void tearDown() throws Exception {
        AC.DEVICE_ACTIVATOR_DEFAULT_TIMEOUT = activatorTimeout;
        // Null clears the home network set in setUp.
        standIns.robot.setHomeNetwork(null, null);
        // listDevices reads the account that is currently signed in, so each account's devices are
        // unbound while signed in as that account.
        for (int i = signedIn.size() - 1; i >= 0; i--) {
            signIn(signedIn.get(i));
            for (ACUserDevice device : listDevices()) {
                unbind(device);
            }
        }
    }

    @Test
    public void addsRobotThroughEveryScreenUnderTheNameGiven() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = main.findViewById(R.id.rv_device);
        // With a fresh account the list holds one child, the cell with the add button.
        waitFor(() -> list.getChildCount() == 1);
        click(list.getChildAt(0).findViewById(R.id.iv_add_device));

        SelectDeviceActivity select = open(main, SelectDeviceActivity.class);
        RecyclerView types = select.findViewById(R.id.rv_select_device);
        waitFor(() -> types.getChildCount() > 0);
        click(types.getChildAt(0)); // X900
        PrepareFindNetActivity prepare = open(select, PrepareFindNetActivity.class);
        click(prepare.findViewById(R.id.bt_prepare_ok));

        // Without location permission the screen asks for it, and reads the network once granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectHomeWifiActivity home = open(prepare, ConnectHomeWifiActivity.class);
        // The screen asks for location as soon as it opens.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission no network name is shown.
        assertEquals("", home.tv_ssid.getText().toString());
        // After grant and resume the screen reads the SSID from the shadow connection info.
        grantOnReturn(home, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(SSID, home.tv_ssid.getText().toString());
        click(home.bt_next);
        // An empty password shows this toast and starts no screen.
        assertEquals(home.getString(R.string.home_wifi_password_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).peekNextStartedActivity());
        home.et_pass.setText(WIFI_PASSWORD);
        click(home.bt_next);

        // The X900 path runs home Wi-Fi, hotspot guide, then hotspot connect.
        ConnectDeviceApActivity ap = open(passGuide(open(home, ApGuideActivityX900.class)), ConnectDeviceApActivity.class);
        click(ap.bt_connect);
        // ApWifiActivity provisions and links the robot; on success it starts BindSucActivity.
        BindSucActivity suc = open(open(ap, ApWifiActivity.class), BindSucActivity.class);
        suc.et_devName.setText("Kitchen robot");
        click(suc.bt_done);
        // Done returns to MainActivity, after which the account should hold exactly the named
        // robot.
        open(suc, MainActivity.class);

        List<ACUserDevice> devices = listDevices();
        assertEquals(1, devices.size());
        assertEquals("ROBOT0001", devices.get(0).getPhysicalDeviceId());
        assertEquals("Kitchen robot", devices.get(0).getName());
    }

    @Test
    public void wrongWifiPasswordEndsOnBindFailAndRetryReturnsToWifi() throws Exception {
        // Any password other than WIFI_PASSWORD keeps the robot off the network, so the add ends
        // on BindFailActivity.
        BindFailActivity failed = addFails(DeviceUtils.X900, "not-the-password");
        click(failed.findViewById(R.id.bt_retry));

        // The retry skips the hotspot guide: the robot's hotspot is still open.
        ConnectHomeWifiActivity home = open(failed, ConnectHomeWifiActivity.class);
        home.et_pass.setText(WIFI_PASSWORD);
        click(home.bt_next);
        // Reaching ConnectDeviceApActivity straight from the home Wi-Fi screen shows that the
        // guide was skipped.
        open(home, ConnectDeviceApActivity.class);
        // A failed add binds nothing.
        assertEquals(0, listDevices().size());
    }

    @Test
    public void robotOfAnotherTypeIsNotBound() throws Exception {
        // Correct password but type A9; addFails still has to end on the failure screen.
        addFails(DeviceUtils.A9, WIFI_PASSWORD);

        assertEquals(0, listDevices().size());
    }

    @Test
    public void scannedShareCodeOfAnotherAccountBinds() throws Exception {
        // The account from setUp, which scans the code.
        String scanner = signedIn.get(0);
        // A second account owns the robot and asks for its share code; await turns the callback
        // into a return value.
        signIn(newUser());
        ACUserDevice owned = bindRobot("Hall");
        String shareCode = await(cb -> AC.bindMgr().getShareCode(owned.getSubDomain(), owned.getDeviceId(), cb));
        // Back to the scanning account, which holds no devices yet.
        signIn(scanner);

        // Built directly, not reached through MainActivity.
        SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class).setup().get();
        click(select.findViewById(R.id.tv_scan));
        // Without camera permission the screen asks for it, and opens the camera once granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // The scan button starts CaptureActivity, which asks for the camera before opening it.
        CaptureActivity capture = open(select, CaptureActivity.class);
        assertEquals(Manifest.permission.CAMERA, shadowOf(capture).getLastRequestedPermission().requestedPermissions[0]);
        grantOnReturn(capture, Manifest.permission.CAMERA);
        CameraManager.get().feed(new byte[200 * 200], 200, 200); // a blank frame holds no code
        // Same 200 by 200 size that qrFrame draws.
        CameraManager.get().feed(qrFrame(shareCode), 200, 200);
        // A decoded share code binds the robot and returns to MainActivity.
        open(capture, MainActivity.class);

        List<ACUserDevice> devices = listDevices();
        assertEquals(1, devices.size());
        // The scanner now holds the owner's device, matched by deviceId.
        assertEquals(owned.getDeviceId(), devices.get(0).getDeviceId());
    }

    /** The add flow from the home Wi-Fi screen on, for a robot type and Wi-Fi password, ending on the failure screen. */
    private static BindFailActivity addFails(String robotType, String wifiPassword) throws Exception {
        // Static flag set before the screen is built; with it true the flow passes the hotspot
        // guide, as the open calls below assert.
        Constants.IS_FIRST_AP = true;
        // The robot type is passed as an extra because this flow starts mid-way, without the
        // select screen.
        Intent start = new Intent().putExtra(DeviceUtils.ROBOT_TYPE, robotType);
        ConnectHomeWifiActivity home = Robolectric.buildActivity(ConnectHomeWifiActivity.class, start).setup().get();
        home.et_pass.setText(wifiPassword);
        click(home.bt_next);
        ConnectDeviceApActivity ap = open(passGuide(open(home, ApGuideActivityX900.class)), ConnectDeviceApActivity.class);
        click(ap.bt_connect);
        return open(open(ap, ApWifiActivity.class), BindFailActivity.class);
    }

    /** The user allows the permission: the dialog the screen started closes and the screen resumes. */
    private static void grantOnReturn(Activity screen, String permission) {
        // Consumes the permission request that Robolectric recorded as a started activity, so the
        // next open sees only later screens.
        shadowOf(screen).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        // Resuming makes the screen check the permission again.
        getInstrumentation().callActivityOnResume(screen);
    }

    /** Confirms both guide steps; the next button does nothing before a step is confirmed. */
    private static ApGuideActivityX900 passGuide(ApGuideActivityX900 guide) {
        // Next before any step is confirmed keeps the first step showing.
        click(guide.bt_next);
        assertEquals(View.VISIBLE, guide.ll_ap_step1.getVisibility());
        click(guide.rb_next_tip);
        click(guide.bt_next);
        // Confirming the tip moves to step two, whose tip must be confirmed again.
        assertEquals(View.VISIBLE, guide.ll_ap_step2.getVisibility());
        click(guide.bt_next);
        // Next with step two unconfirmed starts nothing.
        assertNull(shadowOf(guide).peekNextStartedActivity());
        click(guide.rb_next_tip);
        click(guide.bt_next);
        return guide;
    }

    /** A luminance frame (one byte per pixel) showing a QR code of the text. */
    private static byte[] qrFrame(String text) throws Exception {
        // A 200 by 200 matrix, where true marks a dark module.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        byte[] frame = new byte[200 * 200];
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                // Row-major, with dark modules as 0 and light ones as 255; the byte cast stores
                // 255 as -1.
                frame[y * 200 + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    /** Waits for the activity to start the next screen, checks which, and creates it. */
    private static <T extends Activity> T open(Activity from, Class<T> next) throws Exception {
        // Polls until the screen has started something, since starts can follow background
        // callbacks.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        // Taking the intent off the queue means a later open on the same screen sees only newer
        // starts.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        // Built from the started intent, so its extras such as the robot type reach the next
        // screen.
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private String newUser() {
        // Increments users before use, so the first account carries 1.
        String email = "app9-" + (++users) + "-" + System.nanoTime() + "@example.com";
        // The password is derived from the email, the same rule signIn uses.
        standIns.cloud.addAccount(email, "pw-" + email);
        return email;
    }

    private void signIn(String email) throws Exception {
        TestSupport.signIn(email, "pw-" + email);
        // Recorded once, however often the account signs in again.
        if (!signedIn.contains(email)) signedIn.add(email);
    }
}
