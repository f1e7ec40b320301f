/*
 * Binds the ConnectHomeWifiActivity layout: the show-password icon, network-name text, password
 * input, title and next button go into the activity's fields. Three clickable views all send their
 * clicks to one onClick method in the activity: the icon, the next button and the rl_select_wifi
 * row. That method must branch on the view it is given. unbind clears the fields, detaches all
 * three listeners in the order they were set and then delegates to the base binding. A second
 * unbind call throws.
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

public class ConnectHomeWifiActivity_ViewBinding extends BackBaseActivity_ViewBinding {
  private ConnectHomeWifiActivity target;

  /**
   * Each of these fields holds one clickable view so unbind can later remove its listener.
   */
  private View view7f0900fb;

  private View view7f090074;

  private View view7f090196;

  @UiThread
  public ConnectHomeWifiActivity_ViewBinding(ConnectHomeWifiActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ConnectHomeWifiActivity_ViewBinding(final ConnectHomeWifiActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The image_show_pass id is stored in a field named image_show, so the id and the field name
    // do not match here.
    view = Utils.findRequiredView(source, R.id.image_show_pass, "field 'image_show' and method 'onClick'");
    target.image_show = Utils.castView(view, R.id.image_show_pass, "field 'image_show'", ImageView.class);
    view7f0900fb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_ssid = Utils.findRequiredViewAsType(source, R.id.tv_ssid, "field 'tv_ssid'", TextView.class);
    target.et_pass = Utils.findRequiredViewAsType(source, R.id.et_pass, "field 'et_pass'", EditText.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tv_title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bt_next, "field 'bt_next' and method 'onClick'");
    target.bt_next = Utils.castView(view, R.id.bt_next, "field 'bt_next'", Button.class);
    view7f090074 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The select-wifi row has no field in the activity and is bound only for its click.
    view = Utils.findRequiredView(source, R.id.rl_select_wifi, "method 'onClick'");
    view7f090196 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ConnectHomeWifiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image_show = null;
    target.tv_ssid = null;
    target.et_pass = null;
    target.tv_title = null;
    target.bt_next = null;

    // If the listeners were not removed, the views would keep the activity reachable through the
    // anonymous listeners after unbind.
    view7f0900fb.setOnClickListener(null);
    view7f0900fb = null;
    view7f090074.setOnClickListener(null);
    view7f090074 = null;
    view7f090196.setOnClickListener(null);
    view7f090196 = null;

    super.unbind();
  }
}
