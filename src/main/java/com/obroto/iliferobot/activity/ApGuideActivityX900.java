/*
 * Two-step guide screen. The Next button swaps the step 1 layout for the step 2 layout in place,
 * but only after the confirm check box is ticked. Pressing Next on step 2 starts
 * ConnectDeviceApActivity with every extra this screen received.
 */
package com.obroto.iliferobot.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity;
import com.obroto.iliferobot.view.GifView;
import com.obroto.iliferobot.view.ToggleRadioButton;

/**
 * Two-step guide for putting the robot into hotspot mode: first open its hotspot with the key,
 * then join that hotspot from the phone.
 */
public class ApGuideActivityX900 extends BackBaseActivity {

    @BindView(R.id.bt_next)
    Button bt_next;
    @BindView(R.id.text_tip2)
    TextView text_tip2;
    @BindView(R.id.rb_next_tip)
    ToggleRadioButton rb_next_tip;
    @BindView(R.id.ll_ap_step1)
    LinearLayout ll_ap_step1;
    @BindView(R.id.ll_ap_step2)
    LinearLayout ll_ap_step2;
    @BindView(R.id.tv_top_title)
    TextView tv_title;
    @BindView(R.id.gif_open_key)
    GifView gif_open_key;
    @BindView(R.id.gif_click_wifi)
    GifView gif_click_wifi;
    @BindView(R.id.tv_guide_tip4)
    TextView tv_guide_tip4;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ap_guide_x900;
    }

    @Override
    public void initView() {
        tv_title.setText(R.string.title_ap_guide);
    }

    @OnClick(R.id.bt_next)
    public void onClick(View view) {
        // Each step has to be confirmed as done before moving on.
        if (!rb_next_tip.isChecked()) {
            Toast.makeText(this, R.string.ap_guide_confirm, Toast.LENGTH_SHORT).show();
            return;
        }
        // The visibility of step 1 is the only step state. While step 1 shows, Next swaps to step
        // 2; otherwise step 2 is showing and Next moves on.
        if (ll_ap_step1.getVisibility() == View.VISIBLE) {
            ll_ap_step1.setVisibility(View.GONE);
            ll_ap_step2.setVisibility(View.VISIBLE);
            // Clearing the tick makes the user confirm step 2 on its own instead of carrying over
            // the tick from step 1.
            rb_next_tip.setChecked(false);
        } else {
            Intent intent = new Intent(this, ConnectDeviceApActivity.class);
            // Copying every extra forwards whatever this screen received, unchanged, to the next
            // screen.
            intent.putExtras(getIntent());
            // This activity is not finished, so going back returns here with step 2 still showing.
            startActivity(intent);
        }
    }
}
