package com.obroto.iliferobot.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bradalin.cloudservice.AC;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BaseActivity;

/**
 * Launcher screen: shows the logo and slogan, then opens the device list when a user is signed in,
 * otherwise the sign-in screen.
 */
public class FirstActivity extends BaseActivity {

    private static final long SHOW_TIME = 1500;

    @BindView(R.id.iv_launcher)
    ImageView iv_launcher;
    @BindView(R.id.tv_slogan)
    TextView tv_slogan;

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int getLayoutId() {
        return R.layout.activity_first;
    }

    @Override
    public void initView() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Class<?> next = AC.accountMgr().isLogin() ? MainActivity.class : LoginActivity.class;
                startActivity(new Intent(FirstActivity.this, next));
                removeActivity();
            }
        }, SHOW_TIME);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early must not open the next screen afterwards.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
