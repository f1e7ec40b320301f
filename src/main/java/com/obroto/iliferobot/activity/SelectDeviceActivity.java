/*
 * Builds a two-column grid of the supported robot models, each with its picture from getImage.
 * Tapping a model starts PrepareFindNetActivity with that model's name, and a scan button opens
 * the code scanner instead. The click handler reads the same robots list the adapter was given, so
 * a position indexes both.
 */
package com.obroto.iliferobot.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.activity.CaptureActivity;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.Constants;
import com.obroto.iliferobot.able.DeviceUtils;
import com.obroto.iliferobot.adapter.XAdapter;
import com.obroto.iliferobot.base.BackBaseActivity;
import com.obroto.iliferobot.base.BaseQuickAdapter;
import com.obroto.iliferobot.model.bean.CleanningRobot;

import java.util.ArrayList;
import java.util.List;

/**
 * First step of adding a robot: pick its model (or scan a shared robot's code), then prepare the
 * network setup.
 */
public class SelectDeviceActivity extends BackBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_device;
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.title_select_device);
        final List<CleanningRobot> robots = new ArrayList<>();
        // Models appear in the order getSupportDevices returns them.
        for (String name : DeviceUtils.getSupportDevices()) {
            robots.add(new CleanningRobot(getImage(name), name));
        }
        XAdapter adapter = new XAdapter(R.layout.item_select_device, robots);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // A new setup starts with the hotspot guide again.
                Constants.IS_FIRST_AP = true;
                Intent intent = new Intent(SelectDeviceActivity.this, PrepareFindNetActivity.class);
                // The model name travels as the ROBOT_TYPE extra, the only extra put here.
                intent.putExtra(DeviceUtils.ROBOT_TYPE, robots.get(position).getName());
                startActivity(intent);
            }
        });
        RecyclerView rv_select_device = findViewById(R.id.rv_select_device);
        // With two columns, the fifth model (position 4) sits in the third row, left column.
        rv_select_device.setLayoutManager(new GridLayoutManager(this, 2));
        rv_select_device.setAdapter(adapter);
        findViewById(R.id.tv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner starts with no extras and no model chosen.
                startActivity(new Intent(SelectDeviceActivity.this, CaptureActivity.class));
            }
        });
    }

    /**
     * The list picture of a model named as DeviceUtils names robot types.
     */
    static int getImage(String robotType) {
        // Switching on a String compares with equals, so a null robotType throws
        // NullPointerException. Any name without a case gets the default n_x800 picture.
        switch (robotType) {
            case DeviceUtils.X900:
                return R.drawable.n_x900;
            case DeviceUtils.X787:
            // X787 and A7 share one picture: getImage(DeviceUtils.A7) returns n_x787.
            case DeviceUtils.A7:
                return R.drawable.n_x787;
            case DeviceUtils.X785:
                return R.drawable.n_x785;
            case DeviceUtils.V3x:
                return R.drawable.n_v3x;
            case DeviceUtils.A9s:
                return R.drawable.n_a9s;
            case DeviceUtils.A8s:
                return R.drawable.n_a8s;
            case DeviceUtils.X910:
                return R.drawable.n_x910;
            case DeviceUtils.V85:
                return R.drawable.n_v85;
            case DeviceUtils.V5x:
                return R.drawable.n_v5x;
            default:
                return R.drawable.n_x800;
        }
    }
}
