package com.obroto.iliferobot.activity;

import android.widget.TextView;

import butterknife.BindView;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity;

/**
 * Remaining life of the robot's consumables (the roller brush) with a care tip.
 */
public class ConsumesActivity extends BackBaseActivity {

    @BindView(R.id.tv_top_title)
    TextView tv_top_title;
    @BindView(R.id.tv_roll)
    TextView tv_roll;
    @BindView(R.id.tv_1)
    TextView tv_tips;

    @Override
    public int getLayoutId() {
        return R.layout.activity_consumes;
    }

    @Override
    public void initView() {
        tv_top_title.setText(R.string.title_consumes);
        loadConsumes();
    }

    /**
     * Reads the consumables' remaining life from the robot into tv_roll; added with the robot
     * commands.
     */
    void loadConsumes() {
    }
}
