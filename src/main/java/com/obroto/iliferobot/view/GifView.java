package com.obroto.iliferobot.view;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import java.io.IOException;

/**
 * Image view that plays its picture when it is animated: a GIF given to setGifResource (decoded
 * as an animation on API 28+, first frame before that) or any Animatable drawable such as an
 * animation-list set from XML or code.
 */
public class GifView extends ImageView {

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGifResource(@DrawableRes int resId) {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                setImageDrawable(ImageDecoder.decodeDrawable(ImageDecoder.createSource(getResources(), resId)));
                return;
            } catch (IOException e) {
                // not a bitmap file (e.g. an XML drawable): loaded below as a plain resource
            }
        }
        setImageResource(resId);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        start(getDrawable());
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        start(drawable);
    }

    private static void start(Drawable drawable) {
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
