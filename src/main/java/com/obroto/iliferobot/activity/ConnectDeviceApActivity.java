package com.obroto.iliferobot.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity;

/**
 * Has the user join the robot's hotspot in the phone's Wi-Fi settings, then starts the setup.
 */
public class ConnectDeviceApActivity extends BackBaseActivity {

    @BindView(R.id.et_ssid)
    EditText et_ssid;
    @BindView(R.id.tv_top_title)
    TextView tv_title;
    @BindView(R.id.bt_connect)
    Button bt_connect;
    @BindView(R.id.tv_ap_tip)
    TextView tv_ap_tip;

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_device_ap;
    }

    @Override
    public void initView() {
        tv_title.setText(R.string.title_device_ap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the network the phone is on now, so the user sees whether it is the robot's.
        et_ssid.setText(ConnectHomeWifiActivity.getCurrentSsid(this));
    }

    @OnClick({R.id.bt_connect, R.id.tv_set})
    public void click(View view) {
        if (view.getId() == R.id.tv_set) {
            // On return, onResume reads the SSID again.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (view.getId() == R.id.bt_connect) {
            Intent intent = new Intent(this, ApWifiActivity.class);
            // Passes on the device extras together with the ssid and password set on the home
            // Wi-Fi screen.
            intent.putExtras(getIntent());
            startActivity(intent);
        }
    }
}
