/*
 * Drives the settings, voice language, consumables and firmware screens and checks each change
 * against the robot's own state, read straight from the robot object held by StandIns rather than
 * through the app. Before each test it signs in with the demo account and binds a robot named
 * "robot", keeping both the StandIns instance and the bound device. Most tests change a value
 * through the views, wait for the screen to show it, compare the robot's reported value, and then
 * reopen the screen to see the value loaded back. Rename also checks the device list and the
 * result handed back to the robot screen.
 */
package com.obroto.iliferobot.activity;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.bradalin.cloudservice.TestSupport;
import com.bradalin.service.ACUserDevice;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.RobotCommand;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.Robot;
import standin.StandIns;

import static com.bradalin.cloudservice.TestSupport.bindRobot;
import static com.bradalin.cloudservice.TestSupport.click;
import static com.bradalin.cloudservice.TestSupport.listDevices;
import static com.bradalin.cloudservice.TestSupport.open;
import static com.bradalin.cloudservice.TestSupport.signIn;
import static com.bradalin.cloudservice.TestSupport.state;
import static com.bradalin.cloudservice.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings, consumables, voice language and firmware screens against the robot and cloud
 * stand-ins, driven through their views.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Kept so tests can read the robot's state and publish firmware on the cloud directly.
     */
    private StandIns standIns;
    private ACUserDevice device;

    @Before
    public void signInAndBind() throws Exception {
        standIns = StandIns.get();
        TestSupport.limit = 5000;
        signIn(StandIns.DEMO_EMAIL, StandIns.DEMO_PASSWORD);
        device = bindRobot("robot");
    }

    /**
     * The robot's STATUS object, read without going through any screen.
     */
    private JSONObject robot() throws Exception {
        return state(standIns.robot, RobotCommand.STATUS);
    }

    @Test
    public void waterSuctionModeAndVoiceReachTheRobotAndShowWhenReopened() throws Exception {
        SettingActivity s = open(SettingActivity.class, device);
        waitFor(() -> s.tv_ota_ver.getText().length() > 0);
        JSONObject before = robot();
        // Each target differs from the current value: water cycles 0, 1, 2 and back to 0 by mod 3
        // (2 gives 0), suction and mode flip between 0 and 1, and voice is negated, so every click
        // must change something.
        int water = (before.getInt("water") + 1) % 3;
        int suction = 1 - before.getInt("suction");
        int mode = 1 - before.getInt("mode");
        boolean voice = !before.getBoolean("voice");
        // Indexed by the water value: 0 soft, 1 standard, 2 strong.
        View[] levels = {s.image_soft, s.image_standard, s.image_strong};

        // Tapping the water row opens its panel of levels, which must be visible before a level
        // can be picked.
        s.rl_water.performClick();
        assertEquals(View.VISIBLE, s.ll_water.getVisibility());
        new View[]{s.rl_soft, s.rl_standard, s.rl_strong}[water].performClick();
        waitFor(() -> levels[water].isSelected());
        s.rl_suction.performClick();
        waitFor(() -> s.image_max.isSelected() == (suction == 1));
        s.rl_mode.performClick();
        ShadowLooper.idleMainLooper(); // the bound rows take one click per frame
        (mode == 0 ? s.rl_plan : s.rl_random).performClick();
        waitFor(() -> s.image_plan.isSelected() == (mode == 0));
        s.rl_voice.performClick();
        waitFor(() -> s.image_voice.isSelected() == voice);

        JSONObject after = robot();
        assertEquals(water, after.getInt("water"));
        assertEquals(suction, after.getInt("suction"));
        assertEquals(mode, after.getInt("mode"));
        assertEquals(voice, after.getBoolean("voice"));

        // A fresh screen proves the ticks are loaded from the robot and not left over from the
        // first screen.
        SettingActivity again = open(SettingActivity.class, device);
        View[] shown = {again.image_soft, again.image_standard, again.image_strong};
        waitFor(() -> shown[water].isSelected());
        assertEquals(suction == 1, again.image_max.isSelected());
        assertEquals(mode == 1, again.image_random.isSelected());
        assertEquals(voice, again.image_voice.isSelected());
    }

    @Test
    public void languageReachesTheRobotAndIsTickedWhenReopened() throws Exception {
        // Alternates between codes 0 and 1, and the test takes the list position to equal the
        // language code.
        int language = (robot().getInt("language") + 1) % 2;
        VoiceLanguageActivity v = open(VoiceLanguageActivity.class, device);
        waitFor(() -> v.rv_voice_language.findViewHolderForAdapterPosition(language) != null);
        v.rv_voice_language.findViewHolderForAdapterPosition(language).itemView.performClick();
        v.fl_confirm_language.performClick();
        // Confirming finishes the screen, so once it is finishing the robot can be checked for the
        // new language.
        waitFor(v::isFinishing);
        assertEquals(language, robot().getInt("language"));

        VoiceLanguageActivity again = open(VoiceLanguageActivity.class, device);
        waitFor(() -> again.selectedCode == language);
        waitFor(() -> again.rv_voice_language.findViewHolderForAdapterPosition(language).itemView
                .findViewById(R.id.iv_voice_language).getVisibility() == View.VISIBLE);
    }

    @Test
    public void renameShowsOnTheRobotScreenInSettingsAndInTheDeviceList() throws Exception {
        BaseMapActivity map = open(BaseMapActivity.class, device);
        SettingActivity s = openSettings(map);
        // The suffix from 0 to 999 makes a repeat of an earlier run's name unlikely.
        String name = "Kitchen " + System.nanoTime() % 1000;
        s.tv_name.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> name.contentEquals(s.tv_name.getText()));
        // The cloud's device list must hold the new name for the same device id.
        assertTrue(listDevices().stream().anyMatch(d -> d.getDeviceId() == device.getDeviceId() && name.equals(d.getName())));

        s.onBackPressed();
        // Robolectric does not deliver results between activities, so the settings screen's result
        // code and intent are passed by hand to the robot screen, which must then show the new
        // title.
        shadowOf(map).receiveResult(shadowOf(map).getNextStartedActivityForResult().intent, shadowOf(s).getResultCode(),
                shadowOf(s).getResultIntent());
        assertEquals(name, map.tv_title.getText().toString());
        assertEquals(name, openSettings(map).tv_name.getText().toString());
    }

    /** Taps the robot screen's settings button and opens the screen it starts. */
    private static SettingActivity openSettings(BaseMapActivity map) {
        // peekNextStartedActivityForResult leaves the intent queued, so the rename test can still
        // take it with getNextStartedActivityForResult after going back.
        click(map.fl_setting);
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(map).peekNextStartedActivityForResult().intent)
                .setup().get();
    }

    @Test
    public void findThenFactoryResetAfterConfirm() throws Exception {
        // A freshly made Robot's STATUS gives the default values a factory reset must restore.
        JSONObject defaults = state(new Robot("ROBOT0002", "ilifex900", 7), RobotCommand.STATUS);
        SettingActivity s = open(SettingActivity.class, device);
        waitFor(() -> s.tv_ota_ver.getText().length() > 0);
        // If voice already has its default, it is flipped first so the reset has a visible change
        // to undo, which the wait on image_voice below detects.
        if (robot().getBoolean("voice") == defaults.getBoolean("voice")) {
            s.rl_voice.performClick();
            waitFor(() -> robot().getBoolean("voice") != defaults.getBoolean("voice"));
        }
        s.rl_find.performClick();
        waitFor(() -> s.iv_find_robot.isSelected());

        s.rl_facReset.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> s.image_voice.isSelected() == defaults.getBoolean("voice"));
        JSONObject after = robot();
        // Each key is passed as the assertion message, so a failure names the setting that was not
        // reset.
        for (String key : new String[]{"water", "suction", "mode", "voice", "language"}) {
            assertEquals(key, defaults.get(key), after.get(key));
        }
    }

    @Test
    public void consumablesShowTheRobotsBrushes() throws Exception {
        // The expected remaining life of each brush and filter comes from the robot's CONSUMABLES
        // reply.
        JSONObject left = state(standIns.robot, RobotCommand.CONSUMABLES);
        ConsumesActivity c = open(ConsumesActivity.class, device);
        String roll = c.getString(R.string.consumes_roll_left, left.getInt("rollBrush"));
        waitFor(() -> roll.contentEquals(c.tv_roll.getText()));
        assertTrue(c.tv_tips.getText().toString().startsWith(
                c.getString(R.string.consumes_others, left.getInt("sideBrush"), left.getInt("filter"))));
    }

    @Test
    public void firmwareUpdatesToTheCloudsTargetVersion() throws Exception {
        // With nothing published, the target reads as latest and the update button stays disabled.
        OtaUpdateActivity none = open(OtaUpdateActivity.class, device);
        waitFor(() -> none.getString(R.string.ota_latest).contentEquals(none.tv_target.getText()));
        assertFalse(none.btn_update.isEnabled());

        // Appending ".1" always gives a version different from the current one, for example "1.2"
        // becomes "1.2.1".
        String target = robot().getString("firmware") + ".1";
        standIns.cloud.publishFirmware(OtaUpdateActivity.OTA_TYPE, target, "fixes", "robot.bin", new byte[]{1, 2, 3});
        // A new screen is opened because the first one loaded its target before anything was
        // published.
        OtaUpdateActivity o = open(OtaUpdateActivity.class, device);
        waitFor(() -> o.btn_update.isEnabled());
        assertEquals(o.getString(R.string.ota_target, target), o.tv_target.getText().toString());
        o.btn_update.performClick();
        // The progress panel shows at once on tapping and hides when the update ends, after which
        // the robot and the screen both report the target version.
        assertEquals(View.VISIBLE, o.ll_update.getVisibility());
        waitFor(() -> o.ll_update.getVisibility() == View.GONE);
        assertEquals(target, robot().getString("firmware"));
        assertEquals(o.getString(R.string.ota_current, target), o.tv_current.getText().toString());
    }
}
