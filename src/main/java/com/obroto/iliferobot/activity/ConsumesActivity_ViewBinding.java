/*
 * Binds three TextViews of a ConsumesActivity to their layout ids after the back-navigation base
 * binding has done its own binding, and nulls them again on unbind. The one-argument constructor
 * searches the window's decor view, and unbind may run only once before it hands off to the base
 * class.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity_ViewBinding;

public class ConsumesActivity_ViewBinding extends BackBaseActivity_ViewBinding
{

	private ConsumesActivity target;

	@UiThread
	public ConsumesActivity_ViewBinding(ConsumesActivity target)
	{
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public ConsumesActivity_ViewBinding(ConsumesActivity target, View source)
	{
		super(target, source);
		this.target = target;

		target.tv_top_title = Utils.findRequiredViewAsType(source, R.id.tv_top_title, "field 'tv_top_title'", TextView.class);
		target.tv_roll = Utils.findRequiredViewAsType(source, R.id.tv_roll, "field 'tv_roll'", TextView.class);
		// The tv_tips field is filled from the view with id tv_1, so here the field name and the
		// id name differ.
		target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'tv_tips'", TextView.class);
	}

	@Override
	public void unbind()
	{
		ConsumesActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tv_top_title = null;
		target.tv_roll = null;
		target.tv_tips = null;

		super.unbind();
	}
}
