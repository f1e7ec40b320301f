/*
 * Binds the history-detail screen's views to fields of the activity, and later clears them. The
 * constructor looks up each view by id under a root view and assigns it to a field on the target.
 * unbind nulls those fields, then lets the superclass clear the fields it bound.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity_ViewBinding;
import com.obroto.iliferobot.view.MapView;

public class HistoryDetailActivity_x9_ViewBinding extends BackBaseActivity_ViewBinding {
  private HistoryDetailActivity_x9 target;

  @UiThread
  public HistoryDetailActivity_x9_ViewBinding(HistoryDetailActivity_x9 target) {
    // The window's decor view serves as the root, so lookups search the activity's whole view
    // tree.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HistoryDetailActivity_x9_ViewBinding(HistoryDetailActivity_x9 target, View source) {
    // The superclass binds its own views first, before this class's fields are set.
    super(target, source);

    this.target = target;

    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tv_title'", TextView.class);
    target.mapView = Utils.findRequiredViewAsType(source, R.id.mv_history_detail, "field 'mapView'", MapView.class);
    target.tv_end_reason = Utils.findRequiredViewAsType(source, R.id.tv_end_reason, "field 'tv_end_reason'", TextView.class);
    target.tv_clean_time = Utils.findRequiredViewAsType(source, R.id.tv_clean_time, "field 'tv_clean_time'", TextView.class);
    target.tv_lean_area = Utils.findRequiredViewAsType(source, R.id.tv_lean_area, "field 'tv_lean_area'", TextView.class);
  }

  @Override
  public void unbind() {
    HistoryDetailActivity_x9 target = this.target;
    // A null target means unbind has already run, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_title = null;
    target.mapView = null;
    target.tv_end_reason = null;
    target.tv_clean_time = null;
    target.tv_lean_area = null;

    // The inherited bindings are released last, after this class's own fields.
    super.unbind();
  }
}
