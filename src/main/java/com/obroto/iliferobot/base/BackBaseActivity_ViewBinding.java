/*
 * Wires the image_back view of a BackBaseActivity to clickBackBtn through a debouncing click
 * listener, looking the view up in the window's decor view when no source view is given; unbind
 * detaches the listener and drops both references.
 */
package com.obroto.iliferobot.base;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obroto.iliferobot.R;

public class BackBaseActivity_ViewBinding implements Unbinder {
  private BackBaseActivity target;

  private View imageBackView;

  @UiThread
  public BackBaseActivity_ViewBinding(BackBaseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BackBaseActivity_ViewBinding(BackBaseActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no image_back, with a message naming clickBackBtn.
    view = Utils.findRequiredView(source, R.id.image_back, "method 'clickBackBtn'");
    imageBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickBackBtn();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind call throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    imageBackView.setOnClickListener(null);
    imageBackView = null;
  }
}
