/*
 * Drives the app's screens through Robolectric against the cloud and robot shared in StandIns:
 * sign-in, the device list with its add row, the naming of unnamed robots, login checks, password
 * reset, the agreement pager and feedback. Accounts never collide between tests because each
 * e-mail comes from a static counter. The robot is shared, so @After brings it back online and
 * unbinds it when the test bound it and is still signed in. Activities are built and set up
 * directly, and the screens they would start are read from their shadows instead of being
 * launched. Waits go through TestSupport.waitFor with the limit this class sets to 5 s.
 */
package com.obroto.iliferobot.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.TestSupport;
import com.bradalin.service.ACUserDevice;
import com.google.gson.JsonObject;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.adapter.RobotListAdapter;
import com.obroto.iliferobot.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

import static com.bradalin.cloudservice.TestSupport.bindRobot;
import static com.bradalin.cloudservice.TestSupport.click;
import static com.bradalin.cloudservice.TestSupport.listDevices;
import static com.bradalin.cloudservice.TestSupport.text;
import static com.bradalin.cloudservice.TestSupport.unbind;
import static com.bradalin.cloudservice.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in, password reset, agreement, device list and feedback screens against the cloud and
 * robot stand-ins, driven through their views. Each test signs up its own e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountAndListScreensTest {
    /**
     * Static, so it keeps counting across the test instances JUnit creates, which keeps every
     * e-mail unique in a run.
     */
    private static int users;
    private StandIns standIns;
    /**
     * Set only by tests that bind the robot; unbindRobot uses it to release the robot again.
     */
    private ACUserDevice device;

    @Before
    public void startStandIns() throws Exception {
        standIns = StandIns.get();
        // The limit is a shared static, so this class sets its 5 s value before every test.
        TestSupport.limit = 5000;
    }

    /** Gives the robot back, so other tests' users can bind it. */
    @After
    public void unbindRobot() throws Exception {
        // The robot is brought back online before anything else, so a test that failed while the
        // robot was offline does not leave it that way.
        standIns.robot.setOnline(true);
        if (device == null || !AC.accountMgr().isLogin()) return;
        // unbind waits with await rather than ok, so an error for a device that is already unbound
        // does not fail the teardown.
        unbind(device); // maybe already unbound by the test
    }

    private String newUser(String password) {
        String email = "user" + (++users) + "@example.com";
        standIns.cloud.addAccount(email, password);
        return email;
    }

    private String signIn(String password) throws Exception {
        String email = newUser(password);
        TestSupport.signIn(email, password);
        return email;
    }

    /** Signs in through the sign-in screen's views; returns the screen. */
    private LoginActivity signInWithViews(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.et_email.setText(email);
        login.et_password.setText(password);
        // The click starts the login request; callers wait for its outcome through the screen's
        // shadow or its toasts.
        login.bt_login.performClick();
        return login;
    }

    private static Intent waitForNext(Activity activity) throws Exception {
        // peek only checks for a started screen without taking it, and the next line then takes
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static RecyclerView deviceList(Activity main) {
        return main.findViewById(R.id.rv_device);
    }

    @Test
    public void newUserSignsInAndSeesAnEmptyListWithTheAddRow() throws Exception {
        String email = newUser("pw-first");
        LoginActivity login = signInWithViews(email, "pw-first");
        Intent next = waitForNext(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AC.accountMgr().isLogin());

        FirstActivity first = Robolectric.buildActivity(FirstActivity.class).setup().get();
        // Lets 2 s of main-looper time pass so the first screen's delayed move to the main screen
        // runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView list = deviceList(main);
        waitFor(() -> list.getChildCount() == 1);
        Thread.sleep(300); // the add row shows before the (empty) list arrives
        // Running the looper again after the pause applies a late list update before the count is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getChildCount());
        assertTrue(list.getChildAt(0).findViewById(R.id.iv_add_device) != null);
        // No toast has appeared, so the empty list produced no error message.
        assertNull(ShadowToast.getTextOfLatestToast());
        list.getChildAt(0).findViewById(R.id.iv_add_device).performClick();
        assertEquals(SelectDeviceActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boundRobotShowsOpensItsScreenAndIsUnboundAfterConfirm() throws Exception {
        signIn("pw-list");
        device = bindRobot("Kitchen");
        // The controller is kept so the screen can be paused and resumed later to refresh the
        // status.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = screen.get();
        RecyclerView list = deviceList(main);
        // Two rows: the bound robot followed by the add row.
        waitFor(() -> list.getChildCount() == 2);
        View item = list.getChildAt(0);
        assertEquals(R.drawable.n_x900, shadowOf(((ImageView) item.findViewById(R.id.image_product)).getDrawable()).getCreatedFromResId());
        assertEquals("Kitchen", text(item, R.id.tv_name));
        assertEquals(main.getString(R.string.device_adapter_device_online), text(item, R.id.tv_status2));
        standIns.robot.setOnline(false);
        // A pause and resume makes the list show the robot's new offline status.
        screen.pause().resume();
        waitFor(() -> text(list.getChildAt(0), R.id.tv_status2).equals(main.getString(R.string.device_adapter_device_offline)));
        standIns.robot.setOnline(true);

        item = list.getChildAt(0);
        item.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BaseMapActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Kitchen", open.getStringExtra("devName"));
        assertEquals("ilifex900", open.getStringExtra("subdomain"));
        // The extras match the ones TestSupport.screen puts in, so robot screens opened in tests
        // get what the list gives them.
        assertEquals(device.getDeviceId(), open.getLongExtra("deviceId", 0));
        assertEquals(AC.accountMgr().getUserId(), open.getLongExtra("owner", 0));
        assertTrue(open.getBooleanExtra("canChange", false));
        assertEquals("ROBOT0001", open.getStringExtra("physicalDeviceId"));

        item.findViewById(R.id.item_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the add row is left, and the cloud no longer lists the device.
        waitFor(() -> list.getChildCount() == 1);
        assertTrue(listDevices().isEmpty());
    }

    @Test
    public void unnamedWhiteRobotIsRenamedWithTheMarkerShownWithout() throws Exception {
        signIn("pw-white");
        device = bindRobot("");
        // Storing the new device's id under this key marks it as the robot just bound for the main
        // screen to handle.
        SpUtils.saveLong(RuntimeEnvironment.getApplication(), "key_bind_white_dev_id", device.getDeviceId());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = deviceList(main);
        waitFor(() -> list.getChildCount() == 2);
        // With an empty name, the list shows the physical id.
        assertEquals("ROBOT0001", text(list.getChildAt(0), R.id.tv_name));
        // Once the robot has been handled, the key is set to -1.
        waitFor(() -> SpUtils.getLong(main, "key_bind_white_dev_id") == -1L);
        // In the cloud, the name becomes the physical id followed by the marker shown here, while
        // the list still shows the id without it.
        assertEquals("ROBOT0001#0XFFFFFF", listDevices().get(0).getName());
    }

    @Test
    public void unnamedX800IsListedUnderItsId() throws Exception {
        signIn("pw-x800");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = deviceList(main);
        // An unnamed ilifex800 device with physical id X800A1, handed to a new adapter directly
        // instead of coming from the cloud.
        ACUserDevice unnamed = new ACUserDevice(1, 1, null, 8, "ilifex800", null, "X800A1");
        list.setAdapter(new RobotListAdapter(main, new ArrayList<>(Collections.singletonList(unnamed))));
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("X800A1", text(list.getChildAt(0), R.id.tv_name));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreShownAndEmptyOnesNotSent() throws Exception {
        String email = newUser("pw-right");
        LoginActivity login = signInWithViews("", "");
        assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(login.bt_login.isEnabled()); // a request in flight disables the button
        login.et_email.setText(email);
        login.bt_login.performClick();
        // The e-mail alone is still not enough: the password is empty, so nothing is sent and the
        // button stays enabled.
        assertEquals(login.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(login.bt_login.isEnabled());

        login.et_password.setText("pw-wrong");
        login.bt_login.performClick();
        // The button is disabled while the request is in flight and comes back once the cloud
        // answers.
        assertFalse(login.bt_login.isEnabled());
        waitFor(() -> login.bt_login.isEnabled());
        // The toast shows the cloud's own error text.
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(AC.accountMgr().isLogin());
        // A failed login starts no other screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void resetPasswordWithTheMailedCodeThenSignInWithTheNewOne() throws Exception {
        String email = newUser("pw-old");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget).performClick();
        Intent forgetIntent = shadowOf(login).getNextStartedActivity();
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, forgetIntent).setup().get();

        // click also runs the main looper, so the toast is shown before it is checked.
        click(forget.tv_gain);
        assertEquals(forget.getString(R.string.forget_email_empty), ShadowToast.getTextOfLatestToast());
        forget.et_email.setText(email);
        click(forget.tv_gain);
        // Once a code is requested, the countdown takes the place of the request button.
        assertEquals(View.GONE, forget.tv_gain.getVisibility());
        assertEquals(View.VISIBLE, forget.tv_count_down.getVisibility());
        // The code is taken from what the cloud recorded for this e-mail.
        waitFor(() -> standIns.cloud.lastVerifyCode(email) != null);
        String code = standIns.cloud.lastVerifyCode(email);

        click(forget.bt_confirm);
        assertEquals(forget.getString(R.string.forget_fields_empty), ShadowToast.getTextOfLatestToast());
        // Appending 9 makes the code wrong, while the two passwords first differ so the mismatch
        // check is tested.
        forget.et_code.setText(code + "9");
        forget.et_pw1.setText("pw-new");
        forget.et_pw2.setText("pw-other");
        click(forget.bt_confirm);
        assertEquals(forget.getString(R.string.forget_password_mismatch), ShadowToast.getTextOfLatestToast());
        click(forget.image_show1);
        // The eye icon switches the first field between shown and hidden text, and a second click
        // hides it again.
        assertTrue(forget.et_pw1.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(forget.image_show1);
        assertTrue(forget.et_pw1.getTransformationMethod() instanceof PasswordTransformationMethod);

        forget.et_pw2.setText("pw-new");
        click(forget.bt_confirm);
        // The button comes back once the cloud has refused the wrong code; the screen stays open.
        waitFor(() -> forget.bt_confirm.isEnabled());
        assertEquals("wrong verify code", ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());
        forget.et_code.setText(code);
        click(forget.bt_confirm);
        // A correct code finishes the screen, and the new password then works for signing in.
        waitFor(forget::isFinishing);

        LoginActivity again = signInWithViews(email, "pw-new");
        assertEquals(MainActivity.class.getName(), waitForNext(again).getComponent().getClassName());
    }

    @Test
    public void agreementPagesShowPageOutOfCount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_protocol).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        String[] pages = protocol.getResources().getStringArray(R.array.protocol_pages);
        // More than one page is needed for the next and previous buttons to change the indicator.
        assertTrue(pages.length > 1);
        TextView page = protocol.findViewById(R.id.tv_protocol_page);
        assertEquals("1/" + pages.length, protocol.tv_page_indicator.getText().toString());
        assertEquals(pages[0], page.getText().toString());
        // Previous does nothing on the first page.
        protocol.findViewById(R.id.tv_prev_page).performClick();
        assertEquals("1/" + pages.length, protocol.tv_page_indicator.getText().toString());
        // Clicking next as many times as there are pages goes one past the last page and stays
        // there; with 3 pages, three clicks give 3/3.
        for (int i = 1; i <= pages.length; i++) protocol.findViewById(R.id.tv_next_page).performClick();
        assertEquals(pages.length + "/" + pages.length, protocol.tv_page_indicator.getText().toString());
        assertEquals(pages[pages.length - 1], page.getText().toString());
        protocol.findViewById(R.id.tv_prev_page).performClick();
        assertEquals((pages.length - 1) + "/" + pages.length, protocol.tv_page_indicator.getText().toString());
    }

    @Test
    public void feedbackWithAPictureReachesTheCloud() throws Exception {
        String email = signIn("pw-feed");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_help).performClick();
        HelpFeedActivity feed = Robolectric.buildActivity(HelpFeedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // An 8×8 PNG in the cache directory serves as the picked picture.
        File picture = new File(feed.getCacheDir(), "feedback.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        feed.findViewById(R.id.tv_add_img).performClick();
        // The picker's answer is fed back as a result carrying the file's URI, as if the user had
        // chosen it.
        shadowOf(feed).receiveResult(shadowOf(feed).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        assertEquals(1, feed.images.size());

        feed.bt_submit.performClick();
        // Submitting with an empty description only shows a toast.
        assertEquals(feed.getString(R.string.help_feed_empty), ShadowToast.getTextOfLatestToast());
        feed.et_feedback.setText("It stops at the carpet");
        feed.bt_submit.performClick();
        waitFor(feed::isFinishing);

        long userId = standIns.cloud.userId(email);
        JsonObject sent = null;
        // The cloud keeps feedback from every test, so this test's entry is picked out by user id.
        for (JsonObject f : standIns.cloud.feedback()) {
            if (f.get("userId").getAsLong() == userId) sent = f;
        }
        JsonObject extend = sent.getAsJsonObject("extend");
        assertEquals("It stops at the carpet", extend.get("description").getAsString());
        assertEquals(1, extend.getAsJsonArray("pictures").size());
        // The stored picture URL must serve a non-empty body, which shows the upload reached the
        // cloud.
        try (InputStream in = new URL(extend.getAsJsonArray("pictures").get(0).getAsString()).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
    }
}
