/*
 * Connects a ForgetPwdActivity's title, countdown text, four input fields and four clickable views
 * to its layout, on top of the views bound by the back-navigation base class. The code-request
 * text, confirm button and two show icons each get a debouncing click listener that passes the
 * clicked view to the activity's single onClick, which has to tell them apart by id. Those four
 * views are also kept in fields, so unbind can remove their listeners before the base class
 * unbinds.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity_ViewBinding;
import com.obroto.iliferobot.view.SuperEditText;

public class ForgetPwdActivity_ViewBinding extends BackBaseActivity_ViewBinding 
{
  private ForgetPwdActivity target;

  private View tvGainView;
  private View btConfirmView;
  private View imageShow1View;
  private View imageShow2View;

  @UiThread
  public ForgetPwdActivity_ViewBinding(ForgetPwdActivity target) 
  {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPwdActivity_ViewBinding(final ForgetPwdActivity target, View source) 
  {
    // The base binding runs first, so inherited views are in place before this class fills its own
    // fields.
    super(target, source);

    this.target = target;

    // The title field comes from the shared tv_top_title id, not from an id named tv_title.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tv_title'", TextView.class);
    View view;
    // The view is looked up once, then cast for the field and reused for the listener. The
    // description string names both uses in the error ButterKnife raises when the id is absent.
    view = Utils.findRequiredView(source, R.id.tv_gain, "field 'tv_gain' and method 'onClick'");
    target.tv_gain = Utils.castView(view, R.id.tv_gain, "field 'tv_gain'", TextView.class);
    tvGainView = view;
    // Debouncing drops rapid repeat taps, so one press does not reach onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() 
    {
      @Override
      public void doClick(View clicked) 
      {
          target.onClick(clicked);
      }
    });
    target.tv_count_down = Utils.findRequiredViewAsType(source, R.id.tv_count_down, "field 'tv_count_down'", TextView.class);
    target.et_email = Utils.findRequiredViewAsType(source, R.id.et_email, "field 'et_email'", SuperEditText.class);
    target.et_code = Utils.findRequiredViewAsType(source, R.id.et_code, "field 'et_code'", SuperEditText.class);
    target.et_pw1 = Utils.findRequiredViewAsType(source, R.id.et_pw1, "field 'et_pw1'", SuperEditText.class);
    target.et_pw2 = Utils.findRequiredViewAsType(source, R.id.et_pw2, "field 'et_pw2'", SuperEditText.class);
    view = Utils.findRequiredView(source, R.id.bt_confirm, "field 'bt_confirm' and method 'onClick'");
    target.bt_confirm = Utils.castView(view, R.id.bt_confirm, "field 'bt_confirm'", Button.class);
    btConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() 
    {
      @Override
      public void doClick(View clicked) 
      {
          target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_show_1, "field 'image_show1' and method 'onClick'");
    target.image_show1 = Utils.castView(view, R.id.image_show_1, "field 'image_show1'", ImageView.class);
    imageShow1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() 
    {
      @Override
      public void doClick(View clicked) 
      {
          target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.image_show_2, "field 'image_show2' and method 'onClick'");
    target.image_show2 = Utils.castView(view, R.id.image_show_2, "field 'image_show2'", ImageView.class);
    imageShow2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() 
    {
      @Override
      public void doClick(View clicked) 
      {
          target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() 
  {
    ForgetPwdActivity target = this.target;
    if (target == null) 
    {
    	throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first makes a second unbind fail with the exception above instead of nulling
    // the fields again.
    this.target = null;

    target.tv_title = null;
    target.tv_gain = null;
    target.tv_count_down = null;
    target.et_email = null;
    target.et_code = null;
    target.et_pw1 = null;
    target.et_pw2 = null;
    target.bt_confirm = null;
    target.image_show1 = null;
    target.image_show2 = null;

    // Detaching the listeners means the views no longer hold the anonymous classes that reference
    // the activity.
    tvGainView.setOnClickListener(null);
    tvGainView = null;
    btConfirmView.setOnClickListener(null);
    btConfirmView = null;
    imageShow1View.setOnClickListener(null);
    imageShow1View = null;
    imageShow2View.setOnClickListener(null);
    imageShow2View = null;

    super.unbind();
  }

}
