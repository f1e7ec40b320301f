/*
 * Gives child pages a back button whose click runs beforeFinish and then removeActivity, and
 * reports itself as a child page.
 */
package com.obroto.iliferobot.base;

import com.obroto.iliferobot.R;

import butterknife.OnClick;

public abstract class BackBaseActivity<T extends BasePresenter> extends BaseActivity<T> {


    @OnClick(R.id.image_back)
    public void clickBackBtn() {
        beforeFinish();
        removeActivity();
    }

    @Override
    protected boolean isChildPage() {
        return true;
    }
}
