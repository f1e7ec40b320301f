/*
 * Reads the robot's firmware version with the STATUS command and asks the OTA service whether a
 * newer one exists. A tap then asks the service to update the robot to that version. checkUpdate
 * serves two phases, told apart by updating: before an update it passes the version to
 * askOtaService, and during one it polls the robot every 2 seconds until the reported firmware
 * equals target. askOtaService sets target and confirmUpdate uses it, so the button can start an
 * update only after a newer version was found and only when DeviceUtils.getCanChange allows it.
 * The progress panel with a spinning icon replaces the version panel from the tap until the robot
 * reports the target or the confirmation fails.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACOTACheckInfo;
import com.bradalin.service.ACOTAUpgradeInfo;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.DeviceUtils;
import com.obroto.iliferobot.able.RobotCommand;
import com.obroto.iliferobot.base.BackBaseActivity;

import org.json.JSONObject;

/**
 * Firmware update: the current and the newest version, and the update with its progress panel.
 */
public class OtaUpdateActivity extends BackBaseActivity {

    @BindView(R.id.tv_cur_version)
    TextView tv_current;
    @BindView(R.id.tv_target_version)
    TextView tv_target;
    @BindView(R.id.btn_update)
    Button btn_update;
    @BindView(R.id.fl_version)
    LinearLayout fl_version;
    @BindView(R.id.ll_update)
    LinearLayout ll_update;
    @BindView(R.id.tv_top_title)
    TextView title;
    @BindView(R.id.iv_updating_animate)
    ImageView iv_updating_animate;

    /** The OTA type of the robot's system firmware. */
    static final int OTA_TYPE = 1;
    /** The newest version, once known. */
    String target;
    /** Set once the update is confirmed, until the robot reports the target version. */
    boolean updating;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ota_update;
    }

    @Override
    public void initView() {
        title.setText(R.string.title_ota);
        // Enabled once a newer version is known.
        btn_update.setEnabled(false);
        checkUpdate();
    }

    @OnClick(R.id.btn_update)
    public void onClick(View view) {
        fl_version.setVisibility(View.GONE);
        ll_update.setVisibility(View.VISIBLE);
        // Spins a full turn around the icon's centre each second, repeating until showVersions
        // clears the animation.
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        iv_updating_animate.startAnimation(spin);
        // confirmUpdate disables the button itself before sending.
        confirmUpdate();
    }

    /**
     * Reads the robot's firmware, then asks the OTA service for a newer one; while updating, asks
     * the robot again until it runs the target version.
     */
    void checkUpdate() {
        RobotCommand.send(this, RobotCommand.STATUS, null, new PayloadCallback<JSONObject>() {
            @Override
            public void success(JSONObject state) {
                String current = state.optString("firmware");
                tv_current.setText(getString(R.string.ota_current, current));
                // While updating and the versions still differ, asks again in 2000 ms; posting
                // through the button's handler runs the next check on the main thread.
                if (updating && !current.equals(target)) {
                    btn_update.postDelayed(OtaUpdateActivity.this::checkUpdate, 2000);
                } else if (updating) {
                    // The robot now runs the target. The flag is cleared and the version panel
                    // comes back, while the button stays disabled from confirmUpdate.
                    updating = false;
                    showVersions();
                    tv_target.setText(R.string.ota_latest);
                } else {
                    // When not updating, this is the normal first check.
                    askOtaService(current);
                }
            }

            @Override
            public void error(ACException e) {
                // No retry is scheduled here, so a failed status read ends any polling.
                toast(e);
            }
        });
    }

    private void askOtaService(String current) {
        // The service compares the current version it is given; the device identifiers come from
        // DeviceUtils for this screen.
        ACOTACheckInfo info = new ACOTACheckInfo(DeviceUtils.getDeviceId(this), DeviceUtils.getPhysicalDeviceId(this), current, OTA_TYPE);
        AC.otaMgr().checkUpdate(DeviceUtils.getSubdomain(this), info, new PayloadCallback<ACOTAUpgradeInfo>() {
            @Override
            public void success(ACOTAUpgradeInfo upgrade) {
                // With no update, target stays unset and the button stays disabled.
                if (!upgrade.hasUpdate()) {
                    tv_target.setText(R.string.ota_latest);
                    return;
                }
                target = upgrade.getTargetVersion();
                tv_target.setText(getString(R.string.ota_target, target));
                // A newer version can be installed from here only when getCanChange allows it.
                // Otherwise it is shown but the button stays disabled.
                btn_update.setEnabled(DeviceUtils.getCanChange(OtaUpdateActivity.this));
            }

            @Override
            public void error(ACException e) {
                toast(e);
            }
        });
    }

    /**
     * Starts the robot's update to the target version.
     */
    void confirmUpdate() {
        btn_update.setEnabled(false);
        AC.otaMgr().confirmUpdate(DeviceUtils.getSubdomain(this), DeviceUtils.getDeviceId(this), target, OTA_TYPE, new VoidCallback() {
            @Override
            public void success() {
                // Set before checkUpdate so that its reply takes the polling branch.
                updating = true;
                checkUpdate();
            }

            @Override
            public void error(ACException e) {
                // Puts back the version panel and enables the button, so the same target can be
                // confirmed again.
                toast(e);
                showVersions();
                btn_update.setEnabled(true);
            }
        });
    }

    private void showVersions() {
        iv_updating_animate.clearAnimation();
        ll_update.setVisibility(View.GONE);
        fl_version.setVisibility(View.VISIBLE);
    }

    private void toast(ACException e) {
        Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
    }
}
