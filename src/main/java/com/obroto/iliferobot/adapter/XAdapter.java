/*
 * Shows each cleaning robot model as a row with its image resource and name, drawn from the list
 * passed to the single-layout base constructor.
 */
package com.obroto.iliferobot.adapter;

import androidx.annotation.NonNull;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BaseQuickAdapter;
import com.obroto.iliferobot.base.BaseViewHolder;
import com.obroto.iliferobot.model.bean.CleanningRobot;

import java.util.List;

public class XAdapter extends BaseQuickAdapter<CleanningRobot, BaseViewHolder> {

   public XAdapter(int res, @NonNull List<CleanningRobot> list) {
       super(res, list);
   }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, int position) {
        helper.setImageResource(R.id.image_product, data.get(position).getImg());
        helper.setText(R.id.tv_product, data.get(position).getName());
   }
}
