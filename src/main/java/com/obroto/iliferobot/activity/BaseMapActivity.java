/*
 * Runs the control screen for one robot. While the screen is in front it polls the robot's state
 * every two seconds, shows it, and then fetches the map. Taps and presses become robot commands
 * through command(); each successful reply is passed back through showState. Virtual walls work in
 * two steps: a button arms wallMode, then the next map gesture edits a copy of the walls last
 * reported by the robot and sends the whole list. showState refreshes that list on every poll.
 */
package com.obroto.iliferobot.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.DeviceUtils;
import com.obroto.iliferobot.able.RobotCommand;
import com.obroto.iliferobot.base.BackBaseActivity;
import com.obroto.iliferobot.view.MapView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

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
    ImageView image_control_back;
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

    /**
     * Poll period in milliseconds. It is used both as the delay between state requests and as the
     * reason onResume only needs to post the runnable once.
     */
    private static final int POLL_MS = 2000;
    /**
     * Virtual-wall modes. sendCommand sets WALL_ADD or WALL_DELETE, and onMapTouch resets the mode
     * to WALL_NONE after one finished gesture.
     */
    private static final int WALL_NONE = 0, WALL_ADD = 1, WALL_DELETE = 2;

    /**
     * Bound to the main looper, so poll and its rescheduling run on the UI thread. onPause cancels
     * it through removeCallbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Asks the robot its state (and then its map) now and every POLL_MS while the screen shows. */
    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // The next run is scheduled before the request is sent, so a slow or failed reply
            // never breaks the two-second cycle.
            handler.postDelayed(this, POLL_MS);
            RobotCommand.send(BaseMapActivity.this, RobotCommand.STATUS, null, new PayloadCallback<JSONObject>() {
                @Override
                public void success(JSONObject state) {
                    showState(state);
                }

                @Override
                public void error(ACException e) {
                    // On failure only the status text changes, to the status string for run status
                    // 0 and error 0. All other views keep their last values.
                    tv_status.setText(DeviceUtils.getStatusStr(BaseMapActivity.this, 0, 0));
                }
            });
        }
    };
    /**
     * Robot type derived from the subdomain. It picks the dock image and the error texts.
     */
    private String robotType;
    /**
     * Last reported run status. isWorking() reads it, and it decides both the start/pause choice
     * and the spinner.
     */
    private int runStatus;
    /**
     * Walls as [x1, y1, x2, y2] cell arrays. showState replaces the list on each state reply, and
     * onMapTouch never edits it in place.
     */
    private List<int[]> walls = new ArrayList<>();
    private int wallMode = WALL_NONE;
    /**
     * Cell where an armed map gesture went down. It is null when no gesture is under way.
     */
    private int[] wallStart;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_map;
    }

    @Override
    public void initView() {
        String name = DeviceUtils.getDevName(this);
        // Removes every occurrence of that marker from the device name. A missing name shows as
        // empty.
        tv_title.setText(name == null ? "" : name.replace("#0XFFFFFF", ""));
        String subdomain = DeviceUtils.getSubdomain(this);
        // A null subdomain is passed as "" so getRobotType is never called with null.
        robotType = DeviceUtils.getRobotType(subdomain == null ? "" : subdomain);
        iv_recharge_model.setImageResource(DeviceUtils.getRechargeImageSrc(robotType, false));
        // The lambda's return value decides whether the MapView also gets the event; see
        // onMapTouch.
        mMapView.setOnTouchListener((v, event) -> onMapTouch(event));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the cycle immediately. Each run then reschedules itself until onPause.
        handler.post(poll);
    }

    /** Settings answers with the device extras after a rename. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as back without saving, leaves the screen
        // unchanged.
        if (resultCode != RESULT_OK) return;
        // Merges the returned extras into this screen's own intent, so DeviceUtils reads the new
        // name from there. initView then redraws the title and images.
        getIntent().putExtras(data);
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(poll);
    }

    @OnClick({R.id.tv_start_x9, R.id.tv_point_x9, R.id.tv_along_x9, R.id.tv_appointment_x9, R.id.tv_control_x9,
            R.id.tv_bottom_recharge_x9, R.id.fl_top_menu, R.id.tv_recharge_x9, R.id.tv_virtual_wall_x9,
            R.id.image_center, R.id.tv_add_virtual_x9, R.id.tv_delete_virtual_x9, R.id.tv_bottom_recharge_x8,
            R.id.tv_close_virtual_x9, R.id.ib_virtual_wall_tip, R.id.iv_control_close_x9})
    public void onViewClick(View view) {
        int id = view.getId();
        // Panel buttons only change visibility here. Every id not matched below falls through to
        // sendCommand.
        if (id == R.id.fl_top_menu) {
            // The device extras go to the settings screen; its result comes back in
            // onActivityResult.
            startActivityForResult(new Intent(this, SettingActivity.class).putExtras(getIntent()), 0);
        } else if (id == R.id.tv_appointment_x9) {
            openWithDevice(ClockingActivity.class);
        } else if (id == R.id.tv_control_x9) {
            layout_remote_control.setVisibility(View.VISIBLE);
        } else if (id == R.id.iv_control_close_x9) {
            layout_remote_control.setVisibility(View.GONE);
        } else if (id == R.id.tv_bottom_recharge_x9 || id == R.id.tv_bottom_recharge_x8) {
            // Both dock buttons toggle the same panel.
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
     * Sends the robot the command of a start/pause, spot, edge, dock or stop control; the
     * virtual-wall add and delete controls arm the next touch on the map.
     */
    void sendCommand(int viewId) {
        if (viewId == R.id.tv_add_virtual_x9 || viewId == R.id.tv_delete_virtual_x9) {
            wallMode = viewId == R.id.tv_add_virtual_x9 ? WALL_ADD : WALL_DELETE;
            Toast.makeText(this, wallMode == WALL_ADD ? R.string.map_wall_draw : R.string.map_wall_pick, Toast.LENGTH_SHORT).show();
        } else if (viewId == R.id.ib_virtual_wall_tip) {
            Toast.makeText(this, R.string.map_wall_tip, Toast.LENGTH_LONG).show();
        } else if (viewId == R.id.image_center) {
            move("stop");
        } else if (viewId == R.id.tv_start_x9) {
            // Chooses between pause and start from the last polled runStatus. For example, status
            // 4 sends PAUSE and status 2 sends START.
            command(isWorking() ? RobotCommand.PAUSE : RobotCommand.START, null);
        } else if (viewId == R.id.tv_point_x9) {
            command(RobotCommand.SPOT, null);
        } else if (viewId == R.id.tv_along_x9) {
            command(RobotCommand.EDGE, null);
        } else if (viewId == R.id.tv_recharge_x9) {
            command(RobotCommand.RECHARGE, null);
        }
    }

    /**
     * Press and release of a remote-control arrow: the robot moves while it is held.
     */
    @OnTouch({R.id.image_control_back, R.id.image_forward, R.id.image_left, R.id.image_right})
    public void onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        // Up or cancel stops the robot, so sliding off the arrow or an interrupted gesture also
        // stops it. ACTION_MOVE is ignored, so one press sends one move command.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            move("stop");
        } else if (action == MotionEvent.ACTION_DOWN) {
            int id = view.getId();
            // Any bound view that is not forward, left or right is image_control_back, so it moves
            // the robot back.
            move(id == R.id.image_forward ? "forward" : id == R.id.image_left ? "left"
                    : id == R.id.image_right ? "right" : "back");
        }
    }

    /** Adds a wall drawn from touch-down to touch-up, or deletes the wall nearest a tap. */
    private boolean onMapTouch(MotionEvent event) {
        // The cell is worked out before the mode check. If toCell gives null, the event is passed
        // on like an unarmed one.
        int[] cell = mMapView.toCell(event.getX(), event.getY());
        // Returning false leaves the event to the MapView's own handling.
        if (wallMode == WALL_NONE || cell == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            wallStart = cell;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && wallStart != null) {
            // Edits a copy, so comparing its size with walls afterwards tells whether anything
            // changed.
            List<int[]> changed = new ArrayList<>(walls);
            // A drag that starts and ends in the same cell adds nothing. In that case the sizes
            // match and no command is sent.
            if (wallMode == WALL_ADD && (cell[0] != wallStart[0] || cell[1] != wallStart[1])) {
                changed.add(new int[]{wallStart[0], wallStart[1], cell[0], cell[1]});
            } else if (wallMode == WALL_DELETE) {
                int[] nearest = null;
                // Only a wall within 2 cells of the tap can be deleted. Because the test is <=,
                // the last wall at the smallest distance wins a tie.
                double best = 2;
                for (int[] w : walls) {
                    double d = distance(cell, w);
                    if (d <= best) {
                        best = d;
                        nearest = w;
                    }
                }
                // If no wall is within 2 cells, nearest stays null and nothing is removed.
                // Otherwise the same array reference is found in the copy and removed.
                changed.remove(nearest);
            }
            // The mode is cleared whether or not a wall changed, so each arming allows exactly one
            // gesture.
            wallMode = WALL_NONE;
            wallStart = null;
            if (changed.size() != walls.size()) {
                JSONArray list = new JSONArray();
                for (int[] w : changed) {
                    list.put(new JSONArray().put(w[0]).put(w[1]).put(w[2]).put(w[3]));
                }
                // Sends the complete new list, not a difference, as {"walls": [[x1, y1, x2, y2],
                // ...]}. The robot's reply then redraws the walls.
                command(RobotCommand.WALLS, json("walls", list));
            }
        }
        // An armed map consumes its touches, so the MapView does not also react to them.
        return true;
    }

    /** Distance in cells from a cell to a wall segment. */
    private static double distance(int[] c, int[] w) {
        // Projects the cell onto the segment and clamps the result to the segment's ends. For wall
        // (0,0,4,0) and cell (2,1): vx=4, len=16, t=8/16=0.5, the nearest point is (2,0) and the
        // distance is 1. For cell (6,0), t=1.5 is clamped to 1, giving distance 2 to the end
        // (4,0).
        double vx = w[2] - w[0], vy = w[3] - w[1], len = vx * vx + vy * vy;
        // A zero-length wall gives t=0, so its distance is the distance to its single point rather
        // than a division by zero.
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((c[0] - w[0]) * vx + (c[1] - w[1]) * vy) / len));
        return Math.hypot(w[0] + t * vx - c[0], w[1] + t * vy - c[1]);
    }

    private void move(String dir) {
        command(RobotCommand.MOVE, json("dir", dir));
    }

    private static JSONObject json(String key, Object value) {
        JSONObject o = new JSONObject();
        try {
            o.put(key, value);
        } catch (org.json.JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers do not need a try block.
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** Sends a command; the robot's new state is shown, a refusal or failure only told in a toast. */
    private void command(int code, JSONObject args) {
        RobotCommand.send(this, code, args, new PayloadCallback<JSONObject>() {
            @Override
            public void success(JSONObject state) {
                // Only a successful dock command closes the dock panel.
                if (code == RobotCommand.RECHARGE) layout_recharge.setVisibility(View.GONE);
                showState(state);
            }

            @Override
            public void error(ACException e) {
                // String.valueOf shows a null message as the text "null" instead of failing.
                Toast.makeText(BaseMapActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean isWorking() {
        // Run statuses 3 through 6 inclusive count as working.
        return runStatus >= 3 && runStatus <= 6;
    }

    private void showState(JSONObject state) {
        runStatus = state.optInt("runStatus");
        int error = state.optInt("errorCode");
        String status = DeviceUtils.getStatusStr(this, runStatus, error);
        tv_status.setText(error == 0 ? status : status + ": " + DeviceUtils.getErrorText(this, error, robotType));
        // The battery value is scaled by 100 for the image level. For example, 57 becomes level
        // 5700.
        image_ele.setImageLevel(state.optInt("battery") * 100);
        tv_time.setText(getString(R.string.map_time, state.optInt("cleanTime")));
        tv_area.setText(getString(R.string.map_area, state.optInt("cleanArea")));
        tv_start.setText(isWorking() ? R.string.map_pause : R.string.map_start);
        // The spinner only starts when none is attached, so repeated polls do not restart it. Any
        // state that is not working clears it.
        if (isWorking() && image_animation.getAnimation() == null) {
            RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            spin.setDuration(1000);
            spin.setRepeatCount(Animation.INFINITE);
            image_animation.startAnimation(spin);
        } else if (!isWorking()) {
            image_animation.clearAnimation();
        }
        image_animation.setVisibility(isWorking() ? View.VISIBLE : View.GONE);
        // Replaces the local walls with the robot's copy on every state reply. A missing array
        // gives an empty list.
        walls = cells(state.optJSONArray("walls"));
        mMapView.setWalls(walls);
        // Each shown state triggers one map request. If it fails, the MapView keeps its last map
        // and path.
        RobotCommand.send(this, RobotCommand.MAP, null, new PayloadCallback<JSONObject>() {
            @Override
            public void success(JSONObject map) {
                // The cells are sent Base64-encoded and are decoded to raw bytes for MapView
                // together with their width and height.
                mMapView.setMap(map.optInt("width"), map.optInt("height"), Base64.decode(map.optString("cells"), Base64.DEFAULT));
                mMapView.setPath(cells(map.optJSONArray("path")));
            }

            @Override
            public void error(ACException e) {
            }
        });
    }

    /** [[a, b, ...], ...] as a list of int arrays. */
    private static List<int[]> cells(JSONArray rows) {
        List<int[]> out = new ArrayList<>();
        // A null outer array yields an empty list. Each row becomes an int array of its own
        // length, with optInt filling in any value that is not a number.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONArray row = rows.optJSONArray(i);
            int[] values = new int[row.length()];
            for (int j = 0; j < values.length; j++) {
                values[j] = row.optInt(j);
            }
            out.add(values);
        }
        return out;
    }

    private void openWithDevice(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        // Passes on the device extras that DeviceUtils reads on the next screen.
        intent.putExtras(getIntent());
        startActivity(intent);
    }
}
