/*
 * Looks up the views of the BindSucActivity layout with ButterKnife helpers and stores them in the
 * activity's fields. It also makes the done button forward its clicks to the activity's onClick.
 * The one-argument constructor searches the window's decor view, so the activity's content view
 * has to be set before binding. unbind reverses the work: it clears the fields, detaches the
 * listener, then hands over to the base binding.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity_ViewBinding;

public class BindSucActivity_ViewBinding extends BackBaseActivity_ViewBinding {
  private BindSucActivity target;

  /**
   * Holds the done button so unbind can remove its listener even after the activity's bt_done
   * field has been nulled.
   */
  private View view7f090071;

  @UiThread
  public BindSucActivity_ViewBinding(BindSucActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindSucActivity_ViewBinding(final BindSucActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws if bt_done is absent from the layout; the description string only feeds that error
    // message.
    view = Utils.findRequiredView(source, R.id.bt_done, "field 'bt_done' and method 'onClick'");
    target.bt_done = Utils.castView(view, R.id.bt_done, "field 'bt_done'", Button.class);
    view7f090071 = view;
    // The debouncing listener ignores repeat taps that come before the first one is handled, so
    // onClick runs once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.et_devName = Utils.findRequiredViewAsType(source, R.id.et_devName, "field 'et_devName'", EditText.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tv_title'", TextView.class);
    target.iv_bind_device = Utils.findRequiredViewAsType(source, R.id.iv_bind_device, "field 'iv_bind_device'", ImageView.class);
  }

  @Override
  public void unbind() {
    BindSucActivity target = this.target;
    // Because the first call nulls target, a second unbind fails here instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bt_done = null;
    target.et_devName = null;
    target.tv_title = null;
    target.iv_bind_device = null;

    view7f090071.setOnClickListener(null);
    view7f090071 = null;

    // The base binding is released last, after this class has dropped every reference it added.
    super.unbind();
  }
}
