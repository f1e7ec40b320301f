/*
 * Binds the views of OtaUpdateActivity's layout into its fields and sends taps on the update
 * button to the activity's onClick, then undoes all of it on unbind. The one-argument constructor
 * uses the window's decor view as the search root, and the two-argument one looks up each required
 * view after the parent binding has set up its own. unbind may run only once: it clears the fields
 * and the listener, then lets the parent release its part.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity_ViewBinding;

public class OtaUpdateActivity_ViewBinding extends BackBaseActivity_ViewBinding {
  private OtaUpdateActivity target;

  private View view7f090079;

  @UiThread
  public OtaUpdateActivity_ViewBinding(OtaUpdateActivity target) {
    // The decor view is the root of the whole window, so every view in the activity's content can
    // be found from it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OtaUpdateActivity_ViewBinding(final OtaUpdateActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error.
    target.tv_current = Utils.findRequiredViewAsType(source, R.id.tv_cur_version, "field 'tv_current'", TextView.class);
    target.tv_target = Utils.findRequiredViewAsType(source, R.id.tv_target_version, "field 'tv_target'", TextView.class);
    // One lookup serves both the btn_update field and the click handler, so both refer to the same
    // view.
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'btn_update' and method 'onClick'");
    target.btn_update = Utils.castView(view, R.id.btn_update, "field 'btn_update'", Button.class);
    view7f090079 = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first has finished,
    // so a quick double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.fl_version = Utils.findRequiredViewAsType(source, R.id.fl_version, "field 'fl_version'", LinearLayout.class);
    target.ll_update = Utils.findRequiredViewAsType(source, R.id.ll_update, "field 'll_update'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'title'", TextView.class);
    target.iv_updating_animate = Utils.findRequiredViewAsType(source, R.id.iv_updating_animate, "field 'iv_updating_animate'", ImageView.class);
  }

  @Override
  public void unbind() {
    OtaUpdateActivity target = this.target;
    // A second unbind call fails here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_current = null;
    target.tv_target = null;
    target.btn_update = null;
    target.fl_version = null;
    target.ll_update = null;
    target.title = null;
    target.iv_updating_animate = null;

    // Removing the listener drops the view's reference to the activity through the anonymous
    // listener.
    view7f090079.setOnClickListener(null);
    view7f090079 = null;

    // The parent unbind runs last, after this class has cleared its own fields.
    super.unbind();
  }
}
