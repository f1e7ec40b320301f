package com.obroto.iliferobot.activity;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserDevice;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.DeviceUtils;
import com.obroto.iliferobot.base.BackBaseActivity;

/**
 * Progress of handing the home Wi-Fi (extras "ssid", "password") to the robot over its hotspot
 * and binding it; ends in BindSucActivity or BindFailActivity.
 */
public class ApWifiActivity extends BackBaseActivity {

    @BindView(R.id.tv_bind_progress)
    TextView tv_bind_progress;
    @BindView(R.id.pb_bind_progress)
    ProgressBar pb_BindProgress;

    // The sub-domains DeviceUtils.getRobotType maps to robot types; bindDevice needs the one picked.
    private static final String[] SUB_DOMAINS = {"ilifex320", "ilifex787", "ilifex800", "ilifex900", "ilifex786",
            "ilifex785", "zacoa9s", "zacoa8", "zacox910", "zacov85", "zacov5x"};

    /**
     * Non-null only while provisioning runs; stopConfig sets it to null, and the find's success
     * then ignores any later robot.
     */
    private ACDeviceActivator activator;
    /**
     * The first outcome wins: once set, a late bind success, find error or failure does nothing
     * more.
     */
    private boolean finished;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ap_wifi;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.title_ap_wifi);
        startBind();
    }

    /**
     * Provisions, finds and binds the robot; each step moves the progress on, and the linking find
     * running out (AC.DEVICE_ACTIVATOR_DEFAULT_TIMEOUT) ends in BindFailActivity.
     */
    void startBind() {
        // EasyLink takes the SSID and password as given and reads nothing from the phone's current
        // connection, which here is the robot's hotspot, not the home router (ESP8266 and
        // MX_LEGACY read the router's BSSID from it); it loads no native library (Realtek).
        activator = AC.deviceActivator(ACDeviceActivator.MX);
        // The provisioning and the find use the same timeout.
        activator.startSmartConfig(getIntent().getStringExtra("ssid"), getIntent().getStringExtra("password"),
                AC.DEVICE_ACTIVATOR_DEFAULT_TIMEOUT);
        // Progress marks: 30 provisioning started, 70 binding, 100 bound.
        pb_BindProgress.setProgress(30);
        AC.findLinkingDevice(AC.DEVICE_ACTIVATOR_DEFAULT_TIMEOUT, new PayloadCallback<ACDeviceFind>() {
            @Override
            public void success(final ACDeviceFind device) {
                // Moved to the main thread because the handling touches views and starts
                // activities.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A second robot found before this one is bound is left alone.
                        if (finished || activator == null) return;
                        // Provisioning and find stop before binding, so no further find result
                        // starts another bind.
                        stopConfig();
                        bind(device.getPhysicalDeviceId());
                    }
                });
            }

            @Override
            public void error(ACException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fail();
                    }
                });
            }
        });
    }

    private void bind(String physicalDeviceId) {
        pb_BindProgress.setProgress(70);
        tv_bind_progress.setText(R.string.ap_wifi_binding);
        String robotType = getIntent().getStringExtra(DeviceUtils.ROBOT_TYPE);
        AC.bindMgr().bindDevice(getSubdomain(robotType), physicalDeviceId, robotType, new PayloadCallback<ACUserDevice>() {
            @Override
            public void success(ACUserDevice device) {
                // The screen may have been left or have failed while the bind was running.
                if (finished) return;
                finished = true;
                pb_BindProgress.setProgress(100);
                Intent intent = new Intent(ApWifiActivity.this, BindSucActivity.class);
                intent.putExtra("devName", device.getName());
                intent.putExtra("subdomain", device.getSubDomain());
                intent.putExtra("deviceId", device.getDeviceId());
                intent.putExtra("physicalDeviceId", device.getPhysicalDeviceId());
                startActivity(intent);
                removeActivity();
            }

            @Override
            public void error(ACException e) {
                Toast.makeText(ApWifiActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
                fail();
            }
        });
    }

    private void fail() {
        if (finished) return;
        finished = true;
        // After a bind error, provisioning is already stopped and stopConfig returns at once.
        stopConfig();
        Intent intent = new Intent(this, BindFailActivity.class);
        // The fail screen gets the same ssid, password and robot type.
        intent.putExtras(getIntent());
        startActivity(intent);
        removeActivity();
    }

    private void stopConfig() {
        // A second call returns here, so each activator is stopped and the find cancelled once.
        if (activator == null) return;
        activator.stopSmartConfig();
        activator = null;
        AC.stopFindLinkingDevice();
    }

    /**
     * An unknown robot type gives null, which bindDevice then receives as the sub-domain.
     */
    private static String getSubdomain(String robotType) {
        for (String subDomain : SUB_DOMAINS) {
            // Goes in SUB_DOMAINS order; the first sub-domain whose type matches wins.
            if (DeviceUtils.getRobotType(subDomain).equals(robotType)) return subDomain;
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen stops the provisioning and the find.
        finished = true;
        stopConfig();
        super.onDestroy();
    }
}
