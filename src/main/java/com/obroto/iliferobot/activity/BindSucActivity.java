/*
 * Ends device binding. The name field is filled with the robot's current name and an image
 * matching its type, derived from the subdomain. On Done the device is renamed in the cloud only
 * when the trimmed name is non-empty and different; otherwise the screen goes straight to
 * MainActivity. A failed rename keeps the user here with the error shown.
 */
package com.obroto.iliferobot.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradalin.service.ACException;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.DeviceUtils;
import com.obroto.iliferobot.base.BackBaseActivity;
import com.obroto.iliferobot.listener.ReNameListener;

/**
 * The robot is bound: the user may name it, then returns to the device list.
 */
public class BindSucActivity extends BackBaseActivity {

    @BindView(R.id.bt_done)
    Button bt_done;
    @BindView(R.id.et_devName)
    EditText et_devName;
    @BindView(R.id.tv_top_title)
    TextView tv_title;
    @BindView(R.id.iv_bind_device)
    ImageView iv_bind_device;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_suc;
    }

    @Override
    public void initView() {
        tv_title.setText(R.string.bind_suc_title);
        // The robot type comes from the subdomain and picks the same picture the device-selection
        // screen uses.
        iv_bind_device.setImageResource(SelectDeviceActivity.getImage(DeviceUtils.getRobotType(DeviceUtils.getSubdomain(this))));
        et_devName.setText(DeviceUtils.getDevName(this));
    }

    @OnClick(R.id.bt_done)
    public void onClick(View view) {
        // Trimmed, so a name of only spaces counts as empty and skips the rename.
        String name = et_devName.getText().toString().trim();
        if (TextUtils.isEmpty(name) || name.equals(DeviceUtils.getDevName(this))) {
            openDeviceList();
            return;
        }
        // The button is disabled while the rename is pending, which prevents a second request.
        // Only onError enables it again.
        bt_done.setEnabled(false);
        DeviceUtils.renameDevice(DeviceUtils.getDeviceId(this), name, DeviceUtils.getSubdomain(this), new ReNameListener() {
            @Override
            public void onSuccess() {
                openDeviceList();
            }

            @Override
            public void onError(ACException error) {
                bt_done.setEnabled(true);
                Toast.makeText(BindSucActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void openDeviceList() {
        // Drops the setup screens above the list.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        removeActivity();
    }
}
