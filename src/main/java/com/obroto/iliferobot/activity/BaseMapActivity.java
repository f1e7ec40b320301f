package com.obroto.iliferobot.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.DeviceUtils;
import com.obroto.iliferobot.base.BackBaseActivity;
import com.obroto.iliferobot.view.MapView;

/**
 * The robot's screen: status, battery, time, area and map, the cleaning commands, the dock,
 * remote-control and virtual-wall panels, and the way to its settings. Device extras are those
 * DeviceUtils reads.
 */
public class BaseMapActivity extends BackBaseActivity {

    @BindView(R.id.ll_map_container)
    LinearLayout ll_map_container;
    @BindView(R.id.rl_top)
    View rl_top;
    @BindView(R.id.rl_status)
    View anchorView;
    @BindView(R.id.tv_time)
    TextView tv_time;
    @BindView(R.id.tv_area)
    TextView tv_area;
    @BindView(R.id.tv_top_title)
    TextView tv_title;
    @BindView(R.id.tv_start_x9)
    TextView tv_start;
    @BindView(R.id.tv_status)
    TextView tv_status;
    @BindView(R.id.tv_use_control)
    TextView tv_use_control;
    @BindView(R.id.tv_point_x9)
    TextView tv_point;
    @BindView(R.id.tv_along_x9)
    TextView tv_along;
    @BindView(R.id.tv_appointment_x9)
    TextView tv_appointment_x9;
    @BindView(R.id.image_ele)
    ImageView image_ele;
    @BindView(R.id.tv_control_x9)
    TextView tv_control_x9;
    @BindView(R.id.tv_bottom_recharge_x9)
    TextView tv_bottom_recharge;
    @BindView(R.id.fl_top_menu)
    FrameLayout fl_setting;
    @BindView(R.id.image_animation)
    ImageView image_animation;
    @BindView(R.id.layout_recharge)
    View layout_recharge;
    @BindView(R.id.layout_remote_control)
    View layout_remote_control;
    @BindView(R.id.tv_recharge_x9)
    TextView tv_recharge_x9;
    @BindView(R.id.v_map)
    MapView mMapView;
    @BindView(R.id.tv_virtual_wall_x9)
    TextView tv_wall;
    @BindView(R.id.fl_bottom_x9)
    FrameLayout fl_bottom_x9;
    @BindView(R.id.fl_control_x9)
    FrameLayout fl_control_x9;
    @BindView(R.id.fl_virtual_wall)
    FrameLayout fl_virtual_wall;
    @BindView(R.id.image_center)
    ImageView image_center;
    @BindView(R.id.tv_add_virtual_x9)
    TextView tv_add_virtual;
    @BindView(R.id.tv_delete_virtual_x9)
    TextView tv_delete_virtual;
    @BindView(R.id.image_control_back)
    ImageView image_max;
    @BindView(R.id.image_forward)
    ImageView image_forward;
    @BindView(R.id.image_left)
    ImageView image_left;
    @BindView(R.id.image_right)
    ImageView image_right;
    @BindView(R.id.tv_bottom_recharge_x8)
    TextView tv_bottom_recharge_x8;
    @BindView(R.id.iv_recharge_model)
    ImageView iv_recharge_model;
    @BindView(R.id.iv_recharge_stand)
    ImageView iv_recharge_stand;
    @BindView(R.id.tv_test)
    TextView textView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_map;
    }

    @Override
    public void initView() {
        String name = DeviceUtils.getDevName(this);
        tv_title.setText(name == null ? "" : name.replace("#0XFFFFFF", ""));
        String subdomain = DeviceUtils.getSubdomain(this);
        iv_recharge_model.setImageResource(DeviceUtils.getRechargeImageSrc(
                DeviceUtils.getRobotType(subdomain == null ? "" : subdomain), false));
    }

    @OnClick({R.id.tv_start_x9, R.id.tv_point_x9, R.id.tv_along_x9, R.id.tv_appointment_x9, R.id.tv_control_x9,
            R.id.tv_bottom_recharge_x9, R.id.fl_top_menu, R.id.tv_recharge_x9, R.id.tv_virtual_wall_x9,
            R.id.image_center, R.id.tv_add_virtual_x9, R.id.tv_delete_virtual_x9, R.id.tv_bottom_recharge_x8,
            R.id.tv_close_virtual_x9, R.id.ib_virtual_wall_tip, R.id.iv_control_close_x9})
    public void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.fl_top_menu) {
            openWithDevice(SettingActivity.class);
        } else if (id == R.id.tv_appointment_x9) {
            openWithDevice(ClockingActivity.class);
        } else if (id == R.id.tv_control_x9) {
            layout_remote_control.setVisibility(View.VISIBLE);
        } else if (id == R.id.iv_control_close_x9) {
            layout_remote_control.setVisibility(View.GONE);
        } else if (id == R.id.tv_bottom_recharge_x9 || id == R.id.tv_bottom_recharge_x8) {
            layout_recharge.setVisibility(layout_recharge.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.tv_virtual_wall_x9) {
            fl_virtual_wall.setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_close_virtual_x9) {
            fl_virtual_wall.setVisibility(View.GONE);
        } else {
            sendCommand(id);
        }
    }

    /**
     * Sends the robot the command of a start/pause, spot, edge, dock, stop or virtual-wall
     * control; added with the robot commands.
     */
    void sendCommand(int viewId) {
    }

    /**
     * Press and release of a remote-control arrow: the robot moves while it is held; added with
     * the robot commands.
     */
    @OnTouch({R.id.image_control_back, R.id.image_forward, R.id.image_left, R.id.image_right})
    public void onTouch(View view, MotionEvent event) {
    }

    private void openWithDevice(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        intent.putExtras(getIntent());
        startActivity(intent);
    }
}
