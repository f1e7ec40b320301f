package com.obroto.iliferobot.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.adapter.HistoryAdapter;
import com.obroto.iliferobot.base.BackBaseActivity;
import com.obroto.iliferobot.base.BaseQuickAdapter;
import com.obroto.iliferobot.entity.HistoryRecord_x9;

import java.util.ArrayList;
import java.util.List;

/**
 * The robot's cleaning history; a record opens its detail.
 */
public class HistoryActivity_x9 extends BackBaseActivity {

    List<HistoryRecord_x9> records = new ArrayList<>();
    HistoryAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_history_x9;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.title_history);
        adapter = new HistoryAdapter(R.layout.item_history, records);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                HistoryRecord_x9 record = records.get(position);
                Intent intent = new Intent(HistoryActivity_x9.this, HistoryDetailActivity_x9.class);
                intent.putExtras(getIntent());
                intent.putExtra("start_time", record.getStart_time());
                intent.putExtra("work_time", record.getWork_time());
                intent.putExtra("clean_area", record.getClean_area());
                intent.putExtra("end_reason", record.getEnd_reason());
                startActivity(intent);
            }
        });
        RecyclerView rv_history = findViewById(R.id.rv_history);
        rv_history.setLayoutManager(new LinearLayoutManager(this));
        rv_history.setAdapter(adapter);
        loadHistory();
    }

    /**
     * Fetches the records from the robot into records and refreshes the list; the history
     * command is added with the robot commands.
     */
    void loadHistory() {
    }
}
