/*
 * Shows a preparation screen that sets its title and, when the confirm button is tapped, opens
 * ConnectHomeWifiActivity with every extra this activity was started with.
 */
package com.obroto.iliferobot.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity;

public class PrepareFindNetActivity extends BackBaseActivity {

    @BindView(R.id.tv_top_title)
    TextView tv_top_title;

    @Override
    public void initView() {
        tv_top_title.setText(R.string.title_prapare_find_net);
    }

    @OnClick(R.id.bt_prepare_ok)
    public void onClick(View view) {
        Intent intent = new Intent(PrepareFindNetActivity.this, ConnectHomeWifiActivity.class);
        // Copies the incoming extras so that data passed in here reaches the next screen
        // unchanged.
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_prepare_find_net;
    }
}
