package com.google.zxing.activity;

import android.widget.TextView;

import butterknife.BindView;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity;

/**
 * Scans a shared robot's code to bind it.
 */
public class CaptureActivity extends BackBaseActivity {

    @BindView(R.id.tv_top_title)
    TextView tv_title;

    @Override
    public int getLayoutId() {
        return R.layout.activity_capture;
    }

    @Override
    public void initView() {
        tv_title.setText(R.string.title_capture);
        startScan();
    }

    /**
     * Feeds camera frames to the decoder inside fl_capture and binds the robot of the decoded
     * code; added with the scanner.
     */
    void startScan() {
    }
}
