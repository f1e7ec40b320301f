/*
 * Binds the X900 AP guide screen's views to fields on its activity, using Butter Knife's
 * generated-binding pattern. The base binding runs first, then each required view is looked up in
 * the source view and cast to its field type, and bt_next is wired to the activity's onClick.
 * unbind() reverses this in order: it nulls the activity fields, detaches the click listener, then
 * lets the base class clear its own bindings.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity_ViewBinding;
import com.obroto.iliferobot.view.GifView;
import com.obroto.iliferobot.view.ToggleRadioButton;

public class ApGuideActivityX900_ViewBinding extends BackBaseActivity_ViewBinding {
    private ApGuideActivityX900 target;

    private View view10a6;

    @UiThread
    public ApGuideActivityX900_ViewBinding(ApGuideActivityX900 target) {
        // Uses the window's decor view as the lookup root, so the activity's content view must
        // already be set or the required-view lookups throw.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ApGuideActivityX900_ViewBinding(final ApGuideActivityX900 target, View source) {
        super(target, source);

        this.target = target;
        View view;
        view = Utils.findRequiredView(source, R.id.bt_next, "field 'bt_next' and method 'onClick'");
        target.bt_next = Utils.castView(view, R.id.bt_next, "field 'bt_next'", Button.class);
        // Keeps its own reference to the button so unbind can still detach the listener after
        // target.bt_next has been nulled.
        view10a6 = view;
        // The debouncing listener drops clicks that arrive before the previous one has been
        // handled, so a rapid double tap calls onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.text_tip2 = Utils.findRequiredViewAsType(source, R.id.text_tip2, "field 'text_tip2'", TextView.class);
        target.rb_next_tip = Utils.findRequiredViewAsType(source, R.id.rb_next_tip, "field 'rb_next_tip'", ToggleRadioButton.class);

        target.ll_ap_step1 = Utils.findRequiredViewAsType(source, R.id.ll_ap_step1, "field 'll_ap_step1'", LinearLayout.class);
        target.ll_ap_step2 = Utils.findRequiredViewAsType(source, R.id.ll_ap_step2, "field 'll_ap_step2'", LinearLayout.class);
        // The field name and the layout id differ here: tv_title is bound to R.id.tv_top_title.
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tv_title'", TextView.class);

        target.gif_open_key = Utils.findRequiredViewAsType(source, R.id.gif_open_key, "field 'gif_open_key'", GifView.class);
        target.gif_click_wifi = Utils.findRequiredViewAsType(source, R.id.gif_click_wifi, "field 'gif_click_wifi'", GifView.class);
        target.tv_guide_tip4 = Utils.findRequiredViewAsType(source, R.id.tv_guide_tip4, "field 'tv_guide_tip4'", TextView.class);
    }

    @Override
    public void unbind() {
        ApGuideActivityX900 target = this.target;
        // A second unbind call fails loudly instead of silently repeating the teardown.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.bt_next = null;
        target.text_tip2 = null;
        target.rb_next_tip = null;
        target.ll_ap_step1 = null;
        target.ll_ap_step2 = null;
        target.tv_title = null;
        target.gif_open_key = null;
        target.gif_click_wifi = null;
        target.tv_guide_tip4 = null;

        // Removing the listener stops the button's anonymous listener from holding the activity
        // after unbinding.
        view10a6.setOnClickListener(null);
        view10a6 = null;

        super.unbind();
    }
}
