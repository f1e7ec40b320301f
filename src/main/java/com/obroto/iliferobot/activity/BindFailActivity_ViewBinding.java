/*
 * Binds BindFailActivity's title TextView and sends debounced bt_retry taps to its onclick method,
 * after the parent binding has run. unbind clears the title, detaches the retry listener, then
 * calls the parent's unbind, and it throws IllegalStateException if called twice.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity_ViewBinding;

public class BindFailActivity_ViewBinding extends BackBaseActivity_ViewBinding {
  private BindFailActivity target;

  private View btRetryClick;

  @UiThread
  public BindFailActivity_ViewBinding(BindFailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindFailActivity_ViewBinding(final BindFailActivity target, View source) {
    super(target, source);

    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'title'", TextView.class);
    View view;
    // bt_retry has no field on the activity, so only its view is kept here for unbind to detach. A
    // layout without this id makes construction throw.
    view = Utils.findRequiredView(source, R.id.bt_retry, "method 'onclick'");
    btRetryClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onclick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BindFailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;

    btRetryClick.setOnClickListener(null);
    btRetryClick = null;

    super.unbind();
  }
}
