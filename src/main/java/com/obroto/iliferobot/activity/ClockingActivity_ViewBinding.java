/*
 * Binds the top title TextView of the ClockingActivity layout to tv_title, in addition to whatever
 * the base binding sets up. unbind nulls that field and then lets the base binding release its own
 * references.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity_ViewBinding;

public class ClockingActivity_ViewBinding extends BackBaseActivity_ViewBinding {
  private ClockingActivity target;

  @UiThread
  public ClockingActivity_ViewBinding(ClockingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ClockingActivity_ViewBinding(ClockingActivity target, View source) {
    super(target, source);

    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tv_title'", TextView.class);
  }

  @Override
  public void unbind() {
    ClockingActivity target = this.target;
    // target is nulled by the first unbind, so calling it again throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;

    super.unbind();
  }
}
