package com.obroto.iliferobot.base;

import android.app.Activity;
import android.os.Bundle;

import butterknife.ButterKnife;

/**
 * Base of every screen: sets the layout from getLayoutId, binds the views, then runs initView.
 */
public abstract class BaseActivity<T extends BasePresenter> extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout first, then binding, then initView: @BindView fields stay null until bind runs on
        // the set layout.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initView();
    }

    protected boolean isChildPage() {
        return false;
    }

    /**
     * Screens that must not be left with the back key return false.
     */
    protected boolean canGoBack() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // With canGoBack false the back key does nothing. Otherwise beforeFinish runs before the
        // screen is removed.
        if (!canGoBack()) return;
        beforeFinish();
        removeActivity();
    }

    protected void beforeFinish() {
    }

    protected void removeActivity() {
        finish();
    }

    public abstract int getLayoutId();

    public abstract void initView();
}
