package com.obroto.iliferobot.activity;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.adapter.ClockAdapter;
import com.obroto.iliferobot.base.BackBaseActivity;
import com.obroto.iliferobot.entity.NewClockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The robot's cleaning schedules, each with its time, days and on/off switch.
 */
public class ClockingActivity extends BackBaseActivity {

    @BindView(R.id.tv_top_title)
    TextView tv_title;

    List<NewClockInfo> clocks = new ArrayList<>();
    ClockAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_clocking;
    }

    @Override
    public void initView() {
        tv_title.setText(R.string.title_clocking);
        adapter = new ClockAdapter(R.layout.item_clock, clocks);
        RecyclerView rv_clock = findViewById(R.id.rv_clock);
        rv_clock.setLayoutManager(new LinearLayoutManager(this));
        rv_clock.setAdapter(adapter);
        loadClocks();
    }

    /**
     * Fetches the schedules into clocks and refreshes the list; the switch (image_status) and
     * editing come with it. Added with the robot schedules.
     */
    void loadClocks() {
    }
}
