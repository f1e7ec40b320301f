package com.obroto.iliferobot.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that plays its picture when it is animated: any Animatable drawable such as an
 * animation-list set from XML or code.
 */
public class GifView extends ImageView {

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // ImageView.setImageResource does not pass through setImageDrawable, so the drawable is
        // started here as well.
        start(getDrawable());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        start(drawable);
    }

    private static void start(Drawable drawable) {
        // Non-animated drawables and null are left as they are.
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
