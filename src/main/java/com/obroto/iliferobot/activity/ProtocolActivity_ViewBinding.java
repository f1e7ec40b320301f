/*
 * Binds ProtocolActivity's title and page-indicator text views from its layout and sets up no
 * click handlers. unbind nulls both fields and then hands off to the parent binding.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity_ViewBinding;

public class ProtocolActivity_ViewBinding extends BackBaseActivity_ViewBinding {
  private ProtocolActivity target;

  @UiThread
  public ProtocolActivity_ViewBinding(ProtocolActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProtocolActivity_ViewBinding(ProtocolActivity target, View source) {
    super(target, source);

    this.target = target;

    // The field tv_title is filled from the view with id tv_top_title, so the field name and the
    // id differ.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tv_title'", TextView.class);
    target.tv_page_indicator = Utils.findRequiredViewAsType(source, R.id.tv_page_indicator, "field 'tv_page_indicator'", TextView.class);
  }

  @Override
  public void unbind() {
    ProtocolActivity target = this.target;
    // unbind may run only once per binding, and a repeat call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.tv_page_indicator = null;

    super.unbind();
  }
}
