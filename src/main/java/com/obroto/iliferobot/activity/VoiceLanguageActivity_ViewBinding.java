/*
 * Binds VoiceLanguageActivity's list, title and confirm button to its fields and sends
 * confirm-button taps to its onClick(View). unbind undoes both and may run only once.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity_ViewBinding;

public class VoiceLanguageActivity_ViewBinding extends BackBaseActivity_ViewBinding {
  private VoiceLanguageActivity target;

  private View flConfirmLanguageClick;

  @UiThread
  public VoiceLanguageActivity_ViewBinding(VoiceLanguageActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VoiceLanguageActivity_ViewBinding(final VoiceLanguageActivity target, View source) {
    super(target, source);

    this.target = target;

    target.rv_voice_language = Utils.findRequiredViewAsType(source, R.id.rv_voice_language, "field 'rv_voice_language'", RecyclerView.class);
    // The field tv_title is filled from the view whose ID is tv_top_title. The error text names
    // the field, not the ID, so keep both names in mind when changing either one.
    target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tv_title'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.fl_confirm_language, "field 'fl_confirm_language' and method 'onClick'");
    target.fl_confirm_language = Utils.castView(view, R.id.fl_confirm_language, "field 'fl_confirm_language'", FrameLayout.class);
    flConfirmLanguageClick = view;
    // Only fl_confirm_language gets a listener. It is kept in flConfirmLanguageClick so unbind can
    // detach it after the typed field is nulled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VoiceLanguageActivity target = this.target;
    // A second unbind call throws here instead of repeating the cleanup on already-null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_voice_language = null;
    target.tv_title = null;
    target.fl_confirm_language = null;

    flConfirmLanguageClick.setOnClickListener(null);
    flConfirmLanguageClick = null;

    super.unbind();
  }
}
