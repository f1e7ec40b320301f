/*
 * Binds the Wi-Fi binding screen's progress text and progress bar to their activity fields after
 * the base binding runs, and nulls them again on unbind.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity_ViewBinding;

public class ApWifiActivity_ViewBinding extends BackBaseActivity_ViewBinding {
    private ApWifiActivity target;

    @UiThread
    public ApWifiActivity_ViewBinding(ApWifiActivity target) {
        // With this constructor the lookup root is the decor view, so setContentView must already
        // have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ApWifiActivity_ViewBinding(ApWifiActivity target, View source) {
        super(target, source);

        this.target = target;
        target.tv_bind_progress = Utils.findRequiredViewAsType(source, R.id.tv_bind_progress, "field 'tv_bind_progress'", TextView.class);
        // The field pb_BindProgress is bound to the layout id pb_bind_progress.
        target.pb_BindProgress = Utils.findRequiredViewAsType(source, R.id.pb_bind_progress, "field 'pb_BindProgress'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        ApWifiActivity target = this.target;
        // Calling unbind twice throws here, since target was cleared by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.tv_bind_progress = null;
        target.pb_BindProgress = null;
        // The base class is unbound last, after this class's own fields are cleared.
        super.unbind();
    }
}
