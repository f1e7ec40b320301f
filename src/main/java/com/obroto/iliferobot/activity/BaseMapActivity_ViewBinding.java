/*
 * Connects the map screen's layout to fields of BaseMapActivity and routes its input events to
 * that activity, using ButterKnife's lookup helpers. The constructor finds each view by resource
 * id under a root view and stores it in the activity. For interactive views it also attaches a
 * listener that forwards taps to target.onViewClick, or touches on the four direction images to
 * target.onTouch. The parent binding runs first, so its fields are set before this class's. unbind
 * reverses the work: it clears the activity's fields, detaches the listeners it attached, then
 * lets the parent clear its own, and it may succeed only once.
 */
package com.obroto.iliferobot.activity;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity_ViewBinding;
import com.obroto.iliferobot.view.MapView;

/**
 * Assigns the activity's fields directly, so those fields must be visible from this package rather
 * than private.
 */
public class BaseMapActivity_ViewBinding extends BackBaseActivity_ViewBinding {
  /**
   * Kept until unbind; null means the bindings were already cleared, which is how a second unbind
   * is detected.
   */
  private BaseMapActivity target;

  /**
   * Views that were given a listener, kept so unbind can detach each one. The anonymous listeners
   * capture the activity, so detaching them drops those references.
   */
  private View tvStartClick;
  private View tvPointClick;
  private View tvAlongClick;
  private View tvAppointmentClick;
  private View tvControlClick;
  private View tvBottomRechargeClick;
  private View flSettingClick;
  private View tvRechargeClick;
  private View tvWallClick;
  private View imageCenterClick;
  private View tvAddVirtualClick;
  private View tvDeleteVirtualClick;
  private View imageControlBackTouch;
  private View imageForwardTouch;
  private View imageLeftTouch;
  private View imageRightTouch;
  private View tvBottomRechargeX8Click;
  private View tvCloseVirtualClick;
  private View ibVirtualWallTipClick;
  private View ivControlCloseClick;

  @UiThread
  public BaseMapActivity_ViewBinding(BaseMapActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set; otherwise the first required lookup throws.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * The lint suppression covers the touch listeners below, which never call performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public BaseMapActivity_ViewBinding(final BaseMapActivity target, View source) {
    // The parent binds its views first from the same root, and unbind mirrors this by calling
    // super last.
    super(target, source);

    this.target = target;

    // Each required lookup throws IllegalStateException, naming the quoted field, if the id is
    // absent under source. The AsType variants also throw if the view is not of the given class,
    // so a layout missing any of these ids makes construction fail.
    target.ll_map_container = Utils.findRequiredViewAsType(source, R.id.ll_map_container, "field 'll_map_container'", LinearLayout.class);
    target.rl_top = Utils.findRequiredView(source, R.id.rl_top, "field 'rl_top'");
    // Field and id names differ here: anchorView is the view with id rl_status. Likewise tv_title
    // comes from tv_top_title, fl_setting from fl_top_menu, mMapView from v_map and textView from
    // tv_test.
    target.anchorView = Utils.findRequiredView(source, R.id.rl_status, "field 'anchorView'");
    target.tv_time = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tv_time'", TextView.class);
    target.tv_area = Utils.findRequiredViewAsType(source, R.id.tv_area, "field 'tv_area'", TextView.class);
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tv_title'", TextView.class);
    // Temporary reused for each view that is both stored and given a listener.
    View view;
    view = Utils.findRequiredView(source, R.id.tv_start_x9, "field 'tv_start' and method 'onViewClick'");
    // castView type-checks the view already found, so one instance is both stored in the activity
    // field and recorded in the listener field.
    target.tv_start = Utils.castView(view, R.id.tv_start_x9, "field 'tv_start'", TextView.class);
    tvStartClick = view;
    // Every click listener forwards to the single target.onViewClick, so that method must tell
    // views apart by id. ButterKnife's debouncing listener drops a click that arrives before its
    // re-enable post has run, and that post is shared across such listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.tv_status = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tv_status'", TextView.class);
    target.tv_use_control = Utils.findRequiredViewAsType(source, R.id.tv_use_control, "field 'tv_use_control'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_point_x9, "field 'tv_point' and method 'onViewClick'");
    target.tv_point = Utils.castView(view, R.id.tv_point_x9, "field 'tv_point'", TextView.class);
    tvPointClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_along_x9, "field 'tv_along' and method 'onViewClick'");
    target.tv_along = Utils.castView(view, R.id.tv_along_x9, "field 'tv_along'", TextView.class);
    tvAlongClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_appointment_x9, "field 'tv_appointment_x9' and method 'onViewClick'");
    target.tv_appointment_x9 = Utils.castView(view, R.id.tv_appointment_x9, "field 'tv_appointment_x9'", TextView.class);
    tvAppointmentClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // Views bound without a listener are only stored; unbind clears them but has nothing to
    // detach.
    target.image_ele = Utils.findRequiredViewAsType(source, R.id.image_ele, "field 'image_ele'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tv_control_x9, "field 'tv_control_x9' and method 'onViewClick'");
    target.tv_control_x9 = Utils.castView(view, R.id.tv_control_x9, "field 'tv_control_x9'", TextView.class);
    tvControlClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_bottom_recharge_x9, "field 'tv_bottom_recharge' and method 'onViewClick'");
    target.tv_bottom_recharge = Utils.castView(view, R.id.tv_bottom_recharge_x9, "field 'tv_bottom_recharge'", TextView.class);
    tvBottomRechargeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_top_menu, "field 'fl_setting' and method 'onViewClick'");
    target.fl_setting = Utils.castView(view, R.id.fl_top_menu, "field 'fl_setting'", FrameLayout.class);
    flSettingClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.image_animation = Utils.findRequiredViewAsType(source, R.id.image_animation, "field 'image_animation'", ImageView.class);
    // layout_recharge and layout_remote_control are stored as plain View, so only their presence
    // is checked, not their type.
    target.layout_recharge = Utils.findRequiredView(source, R.id.layout_recharge, "field 'layout_recharge'");
    target.layout_remote_control = Utils.findRequiredView(source, R.id.layout_remote_control, "field 'layout_remote_control'");
    view = Utils.findRequiredView(source, R.id.tv_recharge_x9, "field 'tv_recharge_x9' and method 'onViewClick'");
    target.tv_recharge_x9 = Utils.castView(view, R.id.tv_recharge_x9, "field 'tv_recharge_x9'", TextView.class);
    tvRechargeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The view with id v_map must be a MapView or a subclass of it; otherwise the cast check
    // throws.
    target.mMapView = Utils.findRequiredViewAsType(source, R.id.v_map, "field 'mMapView'", MapView.class);
    view = Utils.findRequiredView(source, R.id.tv_virtual_wall_x9, "field 'tv_wall' and method 'onViewClick'");
    target.tv_wall = Utils.castView(view, R.id.tv_virtual_wall_x9, "field 'tv_wall'", TextView.class);
    tvWallClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.fl_bottom_x9 = Utils.findRequiredViewAsType(source, R.id.fl_bottom_x9, "field 'fl_bottom_x9'", FrameLayout.class);
    target.fl_control_x9 = Utils.findRequiredViewAsType(source, R.id.fl_control_x9, "field 'fl_control_x9'", FrameLayout.class);
    target.fl_virtual_wall = Utils.findRequiredViewAsType(source, R.id.fl_virtual_wall, "field 'fl_virtual_wall'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.image_center, "field 'image_center' and method 'onViewClick'");
    target.image_center = Utils.castView(view, R.id.image_center, "field 'image_center'", ImageView.class);
    imageCenterClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_add_virtual_x9, "field 'tv_add_virtual' and method 'onViewClick'");
    target.tv_add_virtual = Utils.castView(view, R.id.tv_add_virtual_x9, "field 'tv_add_virtual'", TextView.class);
    tvAddVirtualClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete_virtual_x9, "field 'tv_delete_virtual' and method 'onViewClick'");
    target.tv_delete_virtual = Utils.castView(view, R.id.tv_delete_virtual_x9, "field 'tv_delete_virtual'", TextView.class);
    tvDeleteVirtualClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The four direction images use touch listeners rather than clicks, so target.onTouch receives
    // every event of a press, from the finger going down to it lifting.
    view = Utils.findRequiredView(source, R.id.image_control_back, "field 'image_control_back' and method 'onTouch'");
    target.image_control_back = Utils.castView(view, R.id.image_control_back, "field 'image_control_back'", ImageView.class);
    imageControlBackTouch = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        target.onTouch(p0,p1);
        // Returns true whatever target.onTouch does, which consumes the event. After ACTION_DOWN
        // the view therefore keeps receiving the rest of the gesture, and the view's own click
        // handling does not run.
        return true;
      }
    });
    view = Utils.findRequiredView(source, R.id.image_forward, "field 'image_forward' and method 'onTouch'");
    target.image_forward = Utils.castView(view, R.id.image_forward, "field 'image_forward'", ImageView.class);
    imageForwardTouch = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        target.onTouch(p0,p1);
        return true;
      }
    });
    view = Utils.findRequiredView(source, R.id.image_left, "field 'image_left' and method 'onTouch'");
    target.image_left = Utils.castView(view, R.id.image_left, "field 'image_left'", ImageView.class);
    imageLeftTouch = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        target.onTouch(p0,p1);
        return true;
      }
    });
    view = Utils.findRequiredView(source, R.id.image_right, "field 'image_right' and method 'onTouch'");
    target.image_right = Utils.castView(view, R.id.image_right, "field 'image_right'", ImageView.class);
    imageRightTouch = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        target.onTouch(p0,p1);
        return true;
      }
    });
    // The x8 recharge view shares onViewClick with the x9 one at tv_bottom_recharge_x9, so
    // onViewClick can tell them apart only by id.
    view = Utils.findRequiredView(source, R.id.tv_bottom_recharge_x8, "field 'tv_bottom_recharge_x8' and method 'onViewClick'");
    target.tv_bottom_recharge_x8 = Utils.castView(view, R.id.tv_bottom_recharge_x8, "field 'tv_bottom_recharge_x8'", TextView.class);
    tvBottomRechargeX8Click = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.iv_recharge_model = Utils.findRequiredViewAsType(source, R.id.iv_recharge_model, "field 'iv_recharge_model'", ImageView.class);
    target.iv_recharge_stand = Utils.findRequiredViewAsType(source, R.id.iv_recharge_stand, "field 'iv_recharge_stand'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.tv_test, "field 'textView'", TextView.class);
    // These three ids get a listener but no activity field, so the description names only the
    // method. unbind detaches them but has no target field to clear.
    view = Utils.findRequiredView(source, R.id.tv_close_virtual_x9, "method 'onViewClick'");
    tvCloseVirtualClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ib_virtual_wall_tip, "method 'onViewClick'");
    ibVirtualWallTipClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_control_close_x9, "method 'onViewClick'");
    ivControlCloseClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The local copy lets the method keep using the activity after the field is nulled.
    BaseMapActivity target = this.target;
    // A second call finds target null and throws instead of touching fields that are already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field set in the constructor. Activity code that reads these fields after
    // unbinding gets null.
    target.ll_map_container = null;
    target.rl_top = null;
    target.anchorView = null;
    target.tv_time = null;
    target.tv_area = null;
    target.tv_title = null;
    target.tv_start = null;
    target.tv_status = null;
    target.tv_use_control = null;
    target.tv_point = null;
    target.tv_along = null;
    target.tv_appointment_x9 = null;
    target.image_ele = null;
    target.tv_control_x9 = null;
    target.tv_bottom_recharge = null;
    target.fl_setting = null;
    target.image_animation = null;
    target.layout_recharge = null;
    target.layout_remote_control = null;
    target.tv_recharge_x9 = null;
    target.mMapView = null;
    target.tv_wall = null;
    target.fl_bottom_x9 = null;
    target.fl_control_x9 = null;
    target.fl_virtual_wall = null;
    target.image_center = null;
    target.tv_add_virtual = null;
    target.tv_delete_virtual = null;
    target.image_control_back = null;
    target.image_forward = null;
    target.image_left = null;
    target.image_right = null;
    target.tv_bottom_recharge_x8 = null;
    target.iv_recharge_model = null;
    target.iv_recharge_stand = null;
    target.textView = null;

    // Removing each listener breaks the path from view to activity held by the anonymous listener
    // that captured target.
    tvStartClick.setOnClickListener(null);
    tvStartClick = null;
    tvPointClick.setOnClickListener(null);
    tvPointClick = null;
    tvAlongClick.setOnClickListener(null);
    tvAlongClick = null;
    tvAppointmentClick.setOnClickListener(null);
    tvAppointmentClick = null;
    tvControlClick.setOnClickListener(null);
    tvControlClick = null;
    tvBottomRechargeClick.setOnClickListener(null);
    tvBottomRechargeClick = null;
    flSettingClick.setOnClickListener(null);
    flSettingClick = null;
    tvRechargeClick.setOnClickListener(null);
    tvRechargeClick = null;
    tvWallClick.setOnClickListener(null);
    tvWallClick = null;
    imageCenterClick.setOnClickListener(null);
    imageCenterClick = null;
    tvAddVirtualClick.setOnClickListener(null);
    tvAddVirtualClick = null;
    tvDeleteVirtualClick.setOnClickListener(null);
    tvDeleteVirtualClick = null;
    // Touch views are detached with setOnTouchListener(null), matching how they were bound.
    imageControlBackTouch.setOnTouchListener(null);
    imageControlBackTouch = null;
    imageForwardTouch.setOnTouchListener(null);
    imageForwardTouch = null;
    imageLeftTouch.setOnTouchListener(null);
    imageLeftTouch = null;
    imageRightTouch.setOnTouchListener(null);
    imageRightTouch = null;
    tvBottomRechargeX8Click.setOnClickListener(null);
    tvBottomRechargeX8Click = null;
    tvCloseVirtualClick.setOnClickListener(null);
    tvCloseVirtualClick = null;
    ibVirtualWallTipClick.setOnClickListener(null);
    ibVirtualWallTipClick = null;
    ivControlCloseClick.setOnClickListener(null);
    ivControlCloseClick = null;

    // The parent clears its own fields last, the reverse of the constructor's order.
    super.unbind();
  }
}
