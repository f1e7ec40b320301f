/*
 * Connects the views on SettingActivity's settings screen to the activity's fields, and sends taps
 * on thirteen of those views to its single onClick(View) method. The two-argument constructor
 * looks up each view by resource ID under a root view, casts it and stores it on the target. Each
 * clickable view also gets a debouncing listener and is kept in one of this object's own fields.
 * unbind reverses all of this: it clears the target's fields and detaches each listener, and it
 * can run only once per binding. Both steps go through BackBaseActivity_ViewBinding, which binds
 * and releases the base class's views via super.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity_ViewBinding;

public class SettingActivity_ViewBinding extends BackBaseActivity_ViewBinding {
  /**
   * The activity whose fields are filled in. unbind sets it to null, and that null is how a second
   * unbind call is detected.
   */
  private SettingActivity target;

  /**
   * This View field, and the twelve like it below, each hold one clickable view so that unbind can
   * remove its listener even after the matching field on the activity has been nulled.
   */
  private View tvNameClick;

  private View rlWaterClick;

  private View rlClockClick;

  private View rlRecordClick;

  private View rlConsumeClick;

  private View rlModeClick;

  private View rlRobotVoiceClick;

  private View rlFindClick;

  private View rlPlanClick;

  private View rlRandomClick;

  private View rlFacResetClick;

  private View rlVoiceClick;

  private View rlUpdateClick;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target) {
    // Uses the window's decor view as the root, so every ID looked up later must already be in the
    // activity's inflated content. If the content view is not yet set, the first required lookup
    // throws.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    // The base binding runs first, so fields declared by the base class are set before this
    // subclass sets its own.
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws IllegalStateException if the ID is missing from source or the
    // view is not an ImageView. The quoted text names the field in that message. A layout change
    // that drops or retypes a view therefore fails here at bind time instead of as a null later.
    target.image_soft = Utils.findRequiredViewAsType(source, R.id.image_soft, "field 'image_soft'", ImageView.class);
    target.image_standard = Utils.findRequiredViewAsType(source, R.id.image_standard, "field 'image_standard'", ImageView.class);
    target.image_strong = Utils.findRequiredViewAsType(source, R.id.image_strong, "field 'image_strong'", ImageView.class);
    target.image_max = Utils.findRequiredViewAsType(source, R.id.image_max, "field 'image_max'", ImageView.class);
    target.image_voice = Utils.findRequiredViewAsType(source, R.id.image_voice, "field 'image_voice'", ImageView.class);
    target.image_plan = Utils.findRequiredViewAsType(source, R.id.image_plan, "field 'image_plan'", ImageView.class);
    target.image_random = Utils.findRequiredViewAsType(source, R.id.image_random, "field 'image_random'", ImageView.class);
    target.image_product = Utils.findRequiredViewAsType(source, R.id.image_product, "field 'image_product'", ImageView.class);
    // Reused for each clickable view. The untyped lookup is kept so the same instance can be cast
    // into the typed field, saved for unbind and given a listener.
    View view;
    view = Utils.findRequiredView(source, R.id.tv_name, "field 'tv_name' and method 'onClick'");
    target.tv_name = Utils.castView(view, R.id.tv_name, "field 'tv_name'", TextView.class);
    tvNameClick = view;
    // The debouncing listener ignores a repeated tap that arrives before the main thread resets
    // its shared enabled flag. A quick double tap therefore calls onClick only once, and a tap on
    // a second view in the same instant is dropped too.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view forwards to this same onClick, so the activity must tell them apart
        // by the View it receives. A view that the activity's dispatch does not handle gets a
        // listener here but no action.
        target.onClick(p0);
      }
    });
    target.tv_type = Utils.findRequiredViewAsType(source, R.id.tv_type, "field 'tv_type'", TextView.class);
    target.tv_soft = Utils.findRequiredViewAsType(source, R.id.tv_soft, "field 'tv_soft'", TextView.class);
    target.tv_standard = Utils.findRequiredViewAsType(source, R.id.tv_standard, "field 'tv_standard'", TextView.class);
    target.tv_strong = Utils.findRequiredViewAsType(source, R.id.tv_strong, "field 'tv_strong'", TextView.class);
    target.tv_water = Utils.findRequiredViewAsType(source, R.id.tv_water, "field 'tv_water'", TextView.class);
    target.tv_plan = Utils.findRequiredViewAsType(source, R.id.tv_plan, "field 'tv_plan'", TextView.class);
    target.tv_random = Utils.findRequiredViewAsType(source, R.id.tv_random, "field 'tv_random'", TextView.class);
    target.tv_mode = Utils.findRequiredViewAsType(source, R.id.tv_mode, "field 'tv_mode'", TextView.class);
    target.tv_top_title = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tv_top_title'", TextView.class);
    target.tv_ota_ver = Utils.findRequiredViewAsType(source, R.id.tv_ota_ver, "field 'tv_ota_ver'", TextView.class);
    target.image_down_1 = Utils.findRequiredViewAsType(source, R.id.image_down_1, "field 'image_down_1'", ImageView.class);
    target.image_down_2 = Utils.findRequiredViewAsType(source, R.id.image_down_2, "field 'image_down_2'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.rl_water, "field 'rl_water' and method 'onClick'");
    target.rl_water = Utils.castView(view, R.id.rl_water, "field 'rl_water'", RelativeLayout.class);
    rlWaterClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_clock, "field 'rl_clock' and method 'onClick'");
    target.rl_clock = Utils.castView(view, R.id.rl_clock, "field 'rl_clock'", RelativeLayout.class);
    rlClockClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_record, "field 'rl_record' and method 'onClick'");
    target.rl_record = Utils.castView(view, R.id.rl_record, "field 'rl_record'", RelativeLayout.class);
    rlRecordClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_consume, "field 'rl_consume' and method 'onClick'");
    target.rl_consume = Utils.castView(view, R.id.rl_consume, "field 'rl_consume'", RelativeLayout.class);
    rlConsumeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_mode, "field 'rl_mode' and method 'onClick'");
    target.rl_mode = Utils.castView(view, R.id.rl_mode, "field 'rl_mode'", RelativeLayout.class);
    rlModeClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_robot_voice, "field 'rl_robot_voice' and method 'onClick'");
    target.rl_robot_voice = Utils.castView(view, R.id.rl_robot_voice, "field 'rl_robot_voice'", RelativeLayout.class);
    rlRobotVoiceClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // rl_suction is only looked up and stored. This binding attaches no click listener to it and
    // keeps no click field for it.
    target.rl_suction = Utils.findRequiredViewAsType(source, R.id.rl_suction, "field 'rl_suction'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_find, "field 'rl_find' and method 'onClick'");
    target.rl_find = Utils.castView(view, R.id.rl_find, "field 'rl_find'", RelativeLayout.class);
    rlFindClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // rl_soft, rl_standard and rl_strong are likewise bound without listeners, so unbind only
    // nulls their target fields.
    target.rl_soft = Utils.findRequiredViewAsType(source, R.id.rl_soft, "field 'rl_soft'", RelativeLayout.class);
    target.rl_standard = Utils.findRequiredViewAsType(source, R.id.rl_standard, "field 'rl_standard'", RelativeLayout.class);
    target.rl_strong = Utils.findRequiredViewAsType(source, R.id.rl_strong, "field 'rl_strong'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_plan, "field 'rl_plan' and method 'onClick'");
    target.rl_plan = Utils.castView(view, R.id.rl_plan, "field 'rl_plan'", RelativeLayout.class);
    rlPlanClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_random, "field 'rl_random' and method 'onClick'");
    target.rl_random = Utils.castView(view, R.id.rl_random, "field 'rl_random'", RelativeLayout.class);
    rlRandomClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_facReset, "field 'rl_facReset' and method 'onClick'");
    target.rl_facReset = Utils.castView(view, R.id.rl_facReset, "field 'rl_facReset'", RelativeLayout.class);
    rlFacResetClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_voice, "field 'rl_voice' and method 'onClick'");
    target.rl_voice = Utils.castView(view, R.id.rl_voice, "field 'rl_voice'", RelativeLayout.class);
    rlVoiceClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_update, "field 'rl_update' and method 'onClick'");
    target.rl_update = Utils.castView(view, R.id.rl_update, "field 'rl_update'", RelativeLayout.class);
    rlUpdateClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These plain lookups are independent of one another. Still, any missing ID throws at that
    // point, and every field after it stays unset.
    target.ll_water = Utils.findRequiredViewAsType(source, R.id.ll_water, "field 'll_water'", LinearLayout.class);
    target.ll_mode = Utils.findRequiredViewAsType(source, R.id.ll_mode, "field 'll_mode'", LinearLayout.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.iv_find_robot = Utils.findRequiredViewAsType(source, R.id.iv_find_robot, "field 'iv_find_robot'", ImageView.class);
    target.tv_robot_voice = Utils.findRequiredViewAsType(source, R.id.tv_robot_voice, "field 'tv_robot_voice'", TextView.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // A null target means unbind already ran. Throwing here gives a clear error instead of calling
    // setOnClickListener on click fields that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets, so this object stops holding the activity while the rest of
    // the method works through the local copy.
    this.target = null;

    // Nulling the activity's view fields lets the view tree be released even while the activity
    // object stays alive. Any code that reads these fields after unbind gets null.
    target.image_soft = null;
    target.image_standard = null;
    target.image_strong = null;
    target.image_max = null;
    target.image_voice = null;
    target.image_plan = null;
    target.image_random = null;
    target.image_product = null;
    target.tv_name = null;
    target.tv_type = null;
    target.tv_soft = null;
    target.tv_standard = null;
    target.tv_strong = null;
    target.tv_water = null;
    target.tv_plan = null;
    target.tv_random = null;
    target.tv_mode = null;
    target.tv_top_title = null;
    target.tv_ota_ver = null;
    target.image_down_1 = null;
    target.image_down_2 = null;
    target.rl_water = null;
    target.rl_clock = null;
    target.rl_record = null;
    target.rl_consume = null;
    target.rl_mode = null;
    target.rl_robot_voice = null;
    target.rl_suction = null;
    target.rl_find = null;
    target.rl_soft = null;
    target.rl_standard = null;
    target.rl_strong = null;
    target.rl_plan = null;
    target.rl_random = null;
    target.rl_facReset = null;
    target.rl_voice = null;
    target.rl_update = null;
    target.ll_water = null;
    target.ll_mode = null;
    target.imageView = null;
    target.iv_find_robot = null;
    target.tv_robot_voice = null;

    // Listeners are removed through this object's saved views, because the target's typed fields
    // were nulled just above.
    tvNameClick.setOnClickListener(null);
    tvNameClick = null;
    rlWaterClick.setOnClickListener(null);
    rlWaterClick = null;
    rlClockClick.setOnClickListener(null);
    rlClockClick = null;
    rlRecordClick.setOnClickListener(null);
    rlRecordClick = null;
    rlConsumeClick.setOnClickListener(null);
    rlConsumeClick = null;
    rlModeClick.setOnClickListener(null);
    rlModeClick = null;
    rlRobotVoiceClick.setOnClickListener(null);
    rlRobotVoiceClick = null;
    rlFindClick.setOnClickListener(null);
    rlFindClick = null;
    rlPlanClick.setOnClickListener(null);
    rlPlanClick = null;
    rlRandomClick.setOnClickListener(null);
    rlRandomClick = null;
    rlFacResetClick.setOnClickListener(null);
    rlFacResetClick = null;
    rlVoiceClick.setOnClickListener(null);
    rlVoiceClick = null;
    rlUpdateClick.setOnClickListener(null);
    rlUpdateClick = null;

    // The base class releases its own bindings last, after this subclass is done with the target.
    super.unbind();
  }
}
