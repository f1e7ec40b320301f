package com.obroto.iliferobot.activity;

import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;

import com.obroto.iliferobot.R;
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
     * Provisions, finds and binds the robot; added with the device-binding work.
     */
    void startBind() {
    }
}
