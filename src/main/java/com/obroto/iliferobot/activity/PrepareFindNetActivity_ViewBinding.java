/*
 * Binds PrepareFindNetActivity's title field and sends taps on the bt_prepare_ok button to its
 * onClick. unbind clears both the field and the listener, and it may be called only once per
 * binding.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity_ViewBinding;

public class PrepareFindNetActivity_ViewBinding extends BackBaseActivity_ViewBinding {
  private PrepareFindNetActivity target;

  private View view7f090075;

  @UiThread
  public PrepareFindNetActivity_ViewBinding(PrepareFindNetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrepareFindNetActivity_ViewBinding(final PrepareFindNetActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.tv_top_title = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tv_top_title'", TextView.class);
    // The activity has no field for the button, so this binding keeps it in view7f090075 and
    // unbind can remove the listener.
    view = Utils.findRequiredView(source, R.id.bt_prepare_ok, "method 'onClick'");
    view7f090075 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    PrepareFindNetActivity target = this.target;
    // Throws on a second unbind, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_top_title = null;

    view7f090075.setOnClickListener(null);
    view7f090075 = null;

    // The parent's bindings are released only after this class has released its own.
    super.unbind();
  }
}
