/*
 * Fills each cleaning-history row with duration, area, and the start time split into a date string
 * and a clock string, both built by generateTime from the same stored value with format patterns
 * read from string resources.
 */
package com.obroto.iliferobot.adapter;

import androidx.annotation.NonNull;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BaseQuickAdapter;
import com.obroto.iliferobot.base.BaseViewHolder;
import com.obroto.iliferobot.entity.HistoryRecord_x9;
import com.obroto.iliferobot.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryAdapter extends BaseQuickAdapter<HistoryRecord_x9, BaseViewHolder> {

    public HistoryAdapter(int resId, @NonNull List<HistoryRecord_x9> data) {
        super(resId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, int position) {
        HistoryRecord_x9 historyRecord = data.get(position);
        // Integer division by 60, so 150 gives "2min" and anything under 60 gives "0min".
        helper.setText(R.id.tv_duration, historyRecord.getWork_time() / 60 + "min");
        helper.setText(R.id.tv_area, historyRecord.getClean_area() + "㎡");
        long startTime = historyRecord.getStart_time();

        helper.setText(R.id.tv_date, generateTime(startTime, Utils.getString(R.string.history_adapter_month_day)));
        helper.setText(R.id.tv_time, generateTime(startTime, Utils.getString(R.string.history_adapter_hour_minute)));
    }

    public String generateTime(long time, String timeFormat) {
        // Adds 10 to the seconds value and multiplies by 1000 because Date takes milliseconds;
        // formatting uses the default time zone and a new formatter per call.
        return new SimpleDateFormat(timeFormat).format(new Date((time + 10) * 1000));
    }
}
