/*
 * Fills the ConnectDeviceApActivity fields for the network-name input, title, connect button and
 * tip text by looking each one up in the source view. Clicks on both the connect button and the
 * tv_set view go to the activity's one click method, which has to tell them apart by the view it
 * receives. A missing id fails at once with an exception. unbind nulls the fields, removes both
 * listeners and finally calls the base unbind.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity_ViewBinding;

public class ConnectDeviceApActivity_ViewBinding extends BackBaseActivity_ViewBinding {
  private ConnectDeviceApActivity target;

  /**
   * These two views are kept only so unbind can clear their listeners.
   */
  private View view7f090070;

  private View view7f090254;

  @UiThread
  public ConnectDeviceApActivity_ViewBinding(ConnectDeviceApActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectDeviceApActivity_ViewBinding(final ConnectDeviceApActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.et_ssid = Utils.findRequiredViewAsType(source, R.id.et_ssid, "field 'et_ssid'", EditText.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tv_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_connect, "field 'bt_connect' and method 'click'");
    target.bt_connect = Utils.castView(view, R.id.bt_connect, "field 'bt_connect'", Button.class);
    view7f090070 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
    target.tv_ap_tip = Utils.findRequiredViewAsType(source, R.id.tv_ap_tip, "field 'tv_ap_tip'", TextView.class);
    // tv_set has no field in the activity, so this lookup only attaches the click handler, and
    // view7f090254 is its only reference.
    view = Utils.findRequiredView(source, R.id.tv_set, "method 'click'");
    view7f090254 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ConnectDeviceApActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.et_ssid = null;
    target.tv_title = null;
    target.bt_connect = null;
    target.tv_ap_tip = null;

    // Listeners are removed before the references are dropped so the views no longer point back at
    // the activity.
    view7f090070.setOnClickListener(null);
    view7f090070 = null;
    view7f090254.setOnClickListener(null);
    view7f090254 = null;

    super.unbind();
  }
}
