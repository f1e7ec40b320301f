/*
 * Binds the title TextView of a CaptureActivity to the view with id tv_top_title after the base
 * class binding has run, and clears that field again on unbind.
 */
package com.google.zxing.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity_ViewBinding;

public class CaptureActivity_ViewBinding extends BackBaseActivity_ViewBinding {

    private CaptureActivity target;
    @UiThread
    public CaptureActivity_ViewBinding(CaptureActivity target){
        // The window's decor view is the search root, and findRequiredViewAsType fails when no
        // tv_top_title view exists under it.
        this(target,target.getWindow().getDecorView());
    }
    @UiThread
    public CaptureActivity_ViewBinding(CaptureActivity target, View source) {
        super(target, source);
        this.target=target;
        target.tv_title= Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tv_title'", TextView.class);
    }

    @Override
    public void unbind() {
        CaptureActivity target=this.target;
        // A second unbind throws, because the first one set target to null.
        if (target==null)throw new IllegalStateException("Bindings already cleared.");
        this.target=null;
        target.tv_title=null;
        super.unbind();
    }
}
