/*
 * Shows each feedback bitmap in its row's image view, passing the stored context to the holder for
 * loading, and registers both the image and its delete icon for child clicks so the owner can act
 * on that row's position.
 */
package com.obroto.iliferobot.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BaseQuickAdapter;
import com.obroto.iliferobot.base.BaseViewHolder;

import java.util.List;

public class HelpFeedImgAdapter extends BaseQuickAdapter<Bitmap, BaseViewHolder> {

    private Context context;

    public HelpFeedImgAdapter(Context context, int layoutId, @NonNull List<Bitmap> data) {
        super(layoutId, data);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, int position) {
        helper.setImageBitmap(context, R.id.iv_feed_img, data.get(position));
        helper.addOnClickListener(R.id.iv_feed_img, R.id.iv_delete_img);
    }
}
