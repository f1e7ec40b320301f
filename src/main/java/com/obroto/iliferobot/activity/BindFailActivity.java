/*
 * Shows a failure screen titled with the ap_wifi_timeout string, with the back arrow hidden and
 * back navigation refused. Its retry button hands control to ConnectHomeWifiActivity.
 */
package com.obroto.iliferobot.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.Constants;
import com.obroto.iliferobot.base.BackBaseActivity;
import com.obroto.iliferobot.utils.Utils;

public class BindFailActivity extends BackBaseActivity {

    @BindView(R.id.tv_top_title)
    TextView title;
    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_fail;
    }

    @Override
    public void initView() {
        title.setText(Utils.getString(R.string.ap_wifi_timeout));
        // Hiding image_back matches canGoBack returning false.
        findViewById(R.id.image_back).setVisibility(View.GONE);
    }

    @OnClick(R.id.bt_retry)
    public void onclick(View view) {
        if (view.getId()==R.id.bt_retry){
            // Retry clears Constants.IS_FIRST_AP, then starts ConnectHomeWifiActivity with a copy
            // of every extra this activity received, so the next screen gets the same inputs.
            Constants.IS_FIRST_AP=false;
            Intent intent = new Intent(this, ConnectHomeWifiActivity.class);
            intent.putExtras(getIntent());
            startActivity(intent);
            removeActivity();
        }
    }

    @Override
    protected boolean canGoBack() {
        return false;
    }
}
