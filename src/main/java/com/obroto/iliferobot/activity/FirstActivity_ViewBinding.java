/*
 * Looks up a FirstActivity's launcher image and slogan text in the given view, assigns them to the
 * activity's fields and nulls them on unbind. It implements the unbinder directly, so no inherited
 * views are bound or cleared.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obroto.iliferobot.R;

public class FirstActivity_ViewBinding implements Unbinder 
{
  private FirstActivity target;

  @UiThread
  public FirstActivity_ViewBinding(FirstActivity target) 
  {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FirstActivity_ViewBinding(FirstActivity target, View source) 
  {
    this.target = target;

    target.iv_launcher = Utils.findRequiredViewAsType(source, R.id.iv_launcher, "field 'iv_launcher'", ImageView.class);
    target.tv_slogan = Utils.findRequiredViewAsType(source, R.id.tv_slogan, "field 'tv_slogan'", TextView.class);
  }

  /**
   * Subclasses that override unbind must call this; a second call throws because target is already
   * null.
   */
  @CallSuper
  @Override
  public void unbind() 
  {
    FirstActivity target = this.target;
    if (target == null) 
    {
    	throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.iv_launcher = null;
    target.tv_slogan = null;
  }
}
