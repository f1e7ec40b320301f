/*
 * Shows one cleaning record entirely from its launching intent's extras, with no request of its
 * own. Missing numeric extras read as 0, and a missing "map" passes a null array to mapView.
 */
package com.obroto.iliferobot.activity;

import android.widget.TextView;

import butterknife.BindView;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BackBaseActivity;
import com.obroto.iliferobot.view.MapView;

/**
 * One cleaning record (extras from HistoryActivity_x9): its map, time, area and why it ended.
 */
public class HistoryDetailActivity_x9 extends BackBaseActivity {

    @BindView(R.id.tv_top_title)
    TextView tv_title;
    @BindView(R.id.mv_history_detail)
    MapView mapView;
    @BindView(R.id.tv_end_reason)
    TextView tv_end_reason;
    @BindView(R.id.tv_clean_time)
    TextView tv_clean_time;
    @BindView(R.id.tv_lean_area)
    TextView tv_lean_area;

    @Override
    public int getLayoutId() {
        return R.layout.activity_history_detail_x9;
    }

    @Override
    public void initView() {
        tv_title.setText(R.string.title_history_detail);
        // Integer division drops the remainder, so a work_time of 150 shows as 2.
        tv_clean_time.setText(getString(R.string.history_detail_time, getIntent().getIntExtra("work_time", 0) / 60));
        tv_lean_area.setText(getString(R.string.history_detail_area, getIntent().getIntExtra("clean_area", 0)));
        loadDetail();
    }

    /**
     * Shows the record's map (passed by the list) in mapView and its end reason.
     */
    void loadDetail() {
        mapView.setMap(getIntent().getIntExtra("map_width", 0), getIntent().getIntExtra("map_height", 0),
                getIntent().getByteArrayExtra("map"));
        String[] reasons = getResources().getStringArray(R.array.history_end_reasons);
        int reason = getIntent().getIntExtra("end_reason", 0);
        // An end reason outside the array, whether negative or too large, falls back to the last
        // entry. For example, with 5 reasons a value of 7 shows reasons[4].
        tv_end_reason.setText(reasons[reason >= 0 && reason < reasons.length ? reason : reasons.length - 1]);
    }
}
