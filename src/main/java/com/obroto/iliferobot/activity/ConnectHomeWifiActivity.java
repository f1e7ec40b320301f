/*
 * Collects the home network the robot should join. The SSID shown is the network the phone is on
 * now, read again on each resume and only once location permission is granted. A password is typed
 * next to a show/hide toggle. Next requires both values, then passes the device extras plus "ssid"
 * and "password" to either the hotspot guide or the hotspot screen.
 */
package com.obroto.iliferobot.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.Constants;
import com.obroto.iliferobot.base.BackBaseActivity;

/**
 * Asks for the home Wi-Fi the robot will join: the phone's current network and its password.
 */
public class ConnectHomeWifiActivity extends BackBaseActivity {

    @BindView(R.id.image_show_pass)
    ImageView image_show;
    @BindView(R.id.tv_ssid)
    TextView tv_ssid;
    @BindView(R.id.et_pass)
    EditText et_pass;
    @BindView(R.id.tv_top_title)
    TextView tv_title;
    @BindView(R.id.bt_next)
    Button bt_next;

    @Override
    public int getLayoutId() {
        return R.layout.activity_connect_home_wifi;
    }

    @Override
    public void initView() {
        tv_title.setText(R.string.title_home_wifi);
        // Android 10 and later hide the network's name from an app without location permission.
        if (!canReadSsid()) {
            // Request code 0 is not handled here. The SSID is picked up on the next onResume
            // instead.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on return from the Wi-Fi settings or the permission dialog.
        if (canReadSsid()) tv_ssid.setText(getCurrentSsid(this));
    }

    private boolean canReadSsid() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @OnClick({R.id.image_show_pass, R.id.bt_next, R.id.rl_select_wifi})
    public void onClick(View view) {
        if (view.getId() == R.id.image_show_pass) {
            // The icon's selected state records visibility: selected shows the password in plain
            // text, and unselected masks it.
            image_show.setSelected(!image_show.isSelected());
            et_pass.setTransformationMethod(image_show.isSelected()
                    ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        } else if (view.getId() == R.id.rl_select_wifi) {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (view.getId() == R.id.bt_next) {
            String ssid = tv_ssid.getText().toString();
            // The SSID is empty when permission was refused or the phone is on no Wi-Fi network,
            // so the user cannot continue.
            if (TextUtils.isEmpty(ssid)) {
                Toast.makeText(this, R.string.home_wifi_none, Toast.LENGTH_SHORT).show();
                return;
            }
            String password = et_pass.getText().toString();
            // An empty password is refused, so the flow cannot continue without one.
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, R.string.home_wifi_password_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            // After a failed attempt (retry) the robot's hotspot is still open: skip the guide.
            Intent intent = new Intent(this, Constants.IS_FIRST_AP ? ApGuideActivityX900.class : ConnectDeviceApActivity.class);
            intent.putExtras(getIntent());
            // The network name and password are added to the device extras for the later setup
            // screens.
            intent.putExtra("ssid", ssid);
            intent.putExtra("password", password);
            startActivity(intent);
        }
    }

    /**
     * The SSID of the network the phone is on, without the quotes Android adds; "" when none.
     */
    static String getCurrentSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // Android reports UNKNOWN_SSID when the name is hidden from the app. That case and null
        // both give "".
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) return "";
        // Android wraps a UTF-8 SSID in double quotes. For example, "Home" becomes Home.
        return ssid.replace("\"", "");
    }
}
