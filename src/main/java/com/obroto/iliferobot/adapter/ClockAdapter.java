/*
 * Binds alarm entries to rows, showing each one's zero-padded time and weekday text. The time,
 * weekday and status icon are drawn selected when the entry's open flag is 1. The every-day flag,
 * set through setEveryDaya, cuts the list to its first entry and replaces the weekday text with a
 * fixed every-day label. The status icon is registered for child clicks so the owner can toggle
 * the entry.
 */
package com.obroto.iliferobot.adapter;

import androidx.annotation.NonNull;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BaseQuickAdapter;
import com.obroto.iliferobot.base.BaseViewHolder;
import com.obroto.iliferobot.entity.NewClockInfo;
import com.obroto.iliferobot.utils.Utils;

import java.util.List;

public class ClockAdapter extends BaseQuickAdapter<NewClockInfo, BaseViewHolder> {

    /**
     * When true, getItemCount reports 1 and convert shows the every-day label; it is false until
     * set.
     */
    private boolean isEveryDaya;

    public ClockAdapter(int resId, @NonNull List<NewClockInfo> data) {
        super(resId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, int position) {
        NewClockInfo newClockInfo = data.get(position);
        boolean isOpen = false;
        if (newClockInfo.getOpen() == 1) {
            isOpen = true;
        } else {
            isOpen = false;
        }
        // Zero-pads both fields to two digits, e.g. hour 7 minute 5 gives "07:05".
        helper.setText(R.id.tv_time,
                (newClockInfo.getHour() < 10 ?  "0" + newClockInfo.getHour() : "" + newClockInfo.getHour())
                        + ":"
                        + (newClockInfo.getMinute() < 10 ? "0" + newClockInfo.getMinute() : "" + newClockInfo.getMinute()));
        helper.setSelect(R.id.tv_time, isOpen);
        if (isEveryDaya) {
            helper.setText(R.id.tv_week, Utils.getString(R.string.clock_aty_every_day));
        } else {
            helper.setText(R.id.tv_week, newClockInfo.getWeek());
        }
        helper.setSelect(R.id.tv_week, isOpen);
        helper.setSelect(R.id.image_status, isOpen);
        helper.addOnClickListener(R.id.image_status);
    }

    @Override
    public int getItemCount() {
        return isEveryDaya ? 1 : super.getItemCount();
    }

    /**
     * Only stores the flag; rows change on their next bind, so the caller must notify the adapter
     * afterwards.
     */
    public void setEveryDaya(boolean everyDaya) {
        isEveryDaya = everyDaya;
    }
}
