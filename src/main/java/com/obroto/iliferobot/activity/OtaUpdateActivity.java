package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity;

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
        confirmUpdate();
    }

    /**
     * Asks the OTA service for the current and target versions; added with the firmware update.
     */
    void checkUpdate() {
    }

    /**
     * Starts the robot's update; added with the firmware update.
     */
    void confirmUpdate() {
    }
}
