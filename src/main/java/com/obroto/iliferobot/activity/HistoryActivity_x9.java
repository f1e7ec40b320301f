/*
 * Lists the cleaning records the robot returns for the HISTORY command and opens a detail screen
 * for the record tapped. loadHistory fills the records list, which the adapter also displays, and
 * the click handler reads the record at the tapped position. The detail intent first copies this
 * screen's own extras, then adds the record's fields and its decoded map bytes under fixed keys
 * that HistoryDetailActivity_x9 reads.
 */
package com.obroto.iliferobot.activity;

import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.RobotCommand;
import com.obroto.iliferobot.adapter.HistoryAdapter;
import com.obroto.iliferobot.base.BackBaseActivity;
import com.obroto.iliferobot.base.BaseQuickAdapter;
import com.obroto.iliferobot.entity.HistoryRecord_x9;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The robot's cleaning history; a record opens its detail.
 */
public class HistoryActivity_x9 extends BackBaseActivity {

    /**
     * The adapter holds this same instance. It is cleared and refilled in place, never replaced,
     * so the adapter always sees the current records.
     */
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
                // Passes on the extras this screen was started with, so the detail screen gets
                // them as well as the record's own values.
                intent.putExtras(getIntent());
                intent.putExtra("work_time", record.getWork_time());
                intent.putExtra("clean_area", record.getClean_area());
                intent.putExtra("end_reason", record.getEnd_reason());
                intent.putExtra("map_width", record.getMap_width());
                intent.putExtra("map_height", record.getMap_height());
                // The raw map bytes, already decoded from Base64 in loadHistory.
                intent.putExtra("map", record.getMap());
                startActivity(intent);
            }
        });
        RecyclerView rv_history = findViewById(R.id.rv_history);
        rv_history.setLayoutManager(new LinearLayoutManager(this));
        rv_history.setAdapter(adapter);
        loadHistory();
    }

    /**
     * Fetches the records from the robot (HISTORY) into records and refreshes the list.
     */
    void loadHistory() {
        RobotCommand.send(this, RobotCommand.HISTORY, null, new PayloadCallback<JSONObject>() {
            @Override
            public void success(JSONObject reply) {
                // Clearing first makes a reload replace the list rather than add to it.
                records.clear();
                JSONArray list = reply.optJSONArray("records");
                // A missing or non-array "records" gives null, which ends the loop and leaves the
                // list empty.
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject r = list.optJSONObject(i);
                    // opt* reads give 0 for missing numbers, and the "map" text is decoded from
                    // Base64 into raw bytes for MapView.
                    records.add(new HistoryRecord_x9(r.optLong("start_time"), r.optInt("work_time"),
                            r.optInt("clean_area"), r.optInt("end_reason"), r.optInt("map_width"),
                            r.optInt("map_height"), Base64.decode(r.optString("map"), Base64.DEFAULT)));
                }
                // Refreshes the list once, after every record of the reply has been added.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void error(ACException e) {
                Toast.makeText(HistoryActivity_x9.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
