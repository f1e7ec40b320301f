/*
 * Opens BaseMapActivity for a robot bound to the demo account, then drives its buttons, arrow
 * touches and map touches. Each test checks both sides: the robot's own state, queried with
 * robot(...), and what the screen shows, from the status line and view visibility to the battery
 * drawable level and pixels of the MapView drawn into a bitmap. Native graphics mode makes that
 * drawing yield real pixel colours. pixel and point repeat the map view's scale-and-centre
 * arithmetic, so a test can touch a given cell or read its colour. release puts the shared robot
 * back online, clears its error and sends it to recharge after each test.
 */
package com.obroto.iliferobot.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import com.bradalin.cloudservice.TestSupport;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.DeviceUtils;
import com.obroto.iliferobot.able.RobotCommand;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.StandIns;

import static com.bradalin.cloudservice.TestSupport.bindRobot;
import static com.bradalin.cloudservice.TestSupport.open;
import static com.bradalin.cloudservice.TestSupport.robot;
import static com.bradalin.cloudservice.TestSupport.signIn;
import static com.bradalin.cloudservice.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The robot screen against the robot stand-in, through the SDK and the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseMapActivityTest {
    /** The colour MapView draws the robot's dot in. */
    private static final int ROBOT_COLOR = 0xFFF08300;
    /**
     * Colour a virtual wall is drawn in, read back after the robot answers an added wall.
     */
    private static final int WALL_COLOR = 0xFFE53935;
    private StandIns standIns;
    private BaseMapActivity a;

    @Before
    public void openRobot() throws Exception {
        standIns = StandIns.get();
        // Waits run 100 ms of the main looper's clock a round, so the screen's polls come.
        TestSupport.step = 100;
        // Upper bound on how long waitFor keeps trying; the dock test raises it for the drive
        // home.
        TestSupport.limit = 8000;
        signIn(StandIns.DEMO_EMAIL, StandIns.DEMO_PASSWORD);
        // The screen is opened on the device that bindRobot returns.
        a = open(BaseMapActivity.class, bindRobot("robot"));
    }

    /** Leaves the shared robot on line, without a fault, and out of any cleaning. */
    @After
    public void release() {
        standIns.robot.setOnline(true);
        standIns.robot.robotState.setErrorCode(0);
        // A RECHARGE command ends any cleaning a test left running.
        standIns.robot.handle(RobotCommand.RECHARGE, null);
    }

    @Test
    public void cleaningCommandsChangeTheStatusLine() throws Exception {
        click(R.id.tv_start_x9);
        // Accepts either of the two statuses after start.
        showsStatus(3, 6);
        // While cleaning, the start button is relabelled map_pause.
        assertEquals(a.getString(R.string.map_pause), a.tv_start.getText().toString());
        assertEquals(View.VISIBLE, a.image_animation.getVisibility());
        // A second press of the same button moves the robot to status 12.
        click(R.id.tv_start_x9);
        showsStatus(12);
        click(R.id.tv_point_x9);
        showsStatus(5);
        click(R.id.tv_along_x9);
        showsStatus(4);
        click(R.id.tv_bottom_recharge_x9);
        assertEquals(View.VISIBLE, a.layout_recharge.getVisibility());
        // The recharge layout shows the X900 recharge image for a false flag and the stand
        // drawable.
        assertEquals(DeviceUtils.getRechargeImageSrc(DeviceUtils.X900, false),
                shadowOf(a.iv_recharge_model.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.recharge_stand, shadowOf(a.iv_recharge_stand.getDrawable()).getCreatedFromResId());
        click(R.id.tv_recharge_x9);
        // Sending the robot to recharge also hides the cleaning animation.
        showsStatus(8, 9);
        assertEquals(View.GONE, a.image_animation.getVisibility());
    }

    @Test
    public void arrowsMoveWhilePressedAndStopOnRelease() throws Exception {
        click(R.id.tv_control_x9);
        assertEquals(View.VISIBLE, a.layout_remote_control.getVisibility());
        // A press without release keeps status 10 for as long as the arrow is held.
        touch(a.image_forward, MotionEvent.ACTION_DOWN);
        showsStatus(10);
        // Release returns the robot to status 2.
        touch(a.image_forward, MotionEvent.ACTION_UP);
        showsStatus(2);
        touch(a.image_left, MotionEvent.ACTION_DOWN);
        showsStatus(10);
        // The centre button stops the movement, as releasing does.
        click(R.id.image_center);
        showsStatus(2);
    }

    @Test
    public void virtualWallAddedAndDeletedOnTheMap() throws Exception {
        JSONArray before = robot(RobotCommand.WALLS).getJSONArray("walls");
        // toCell gives a result once the view holds a map, which the cell-to-pixel helpers need.
        waitFor(() -> a.mMapView.toCell(0, 0) != null);
        click(R.id.tv_virtual_wall_x9);
        assertEquals(View.VISIBLE, a.fl_virtual_wall.getVisibility());
        click(R.id.tv_add_virtual_x9);
        // A vertical wall from cell (5, 3) to (5, 10).
        float[] from = pixel(5, 3), to = pixel(5, 10);
        a.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        a.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to[0], to[1], 0));
        // Built on a copy of before, because put changes the array and before is compared again
        // after the delete.
        JSONArray added = new JSONArray(before.toString()).put(new JSONArray(Arrays.asList(5, 3, 5, 10)));
        waitFor(() -> robot(RobotCommand.WALLS).getJSONArray("walls").toString().equals(added.toString()));
        waitFor(() -> color(drawn(), 5, 6) == WALL_COLOR); // the screen has the robot's answer

        click(R.id.tv_delete_virtual_x9);
        // Cell (5, 6) lies on the added wall between rows 3 and 10.
        float[] at = pixel(5, 6);
        a.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        a.mMapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0));
        // Deleting restores the robot's wall list to what it held before the test.
        waitFor(() -> robot(RobotCommand.WALLS).getJSONArray("walls").toString().equals(before.toString()));
    }

    @Test
    public void batteryTimeAreaAndMapShowWhatTheRobotReports() throws Exception {
        click(R.id.tv_point_x9);
        // Waits for some clean time so the time field is checked against a nonzero figure.
        waitFor(() -> robot(RobotCommand.STATUS).getInt("cleanTime") >= 2);
        click(R.id.tv_start_x9);
        showsStatus(12);
        // Read once after status 12 shows; the wait compares the screen with these fixed figures.
        JSONObject state = robot(RobotCommand.STATUS);
        waitFor(() -> a.tv_time.getText().toString().equals(a.getString(R.string.map_time, state.getInt("cleanTime")))
                && a.tv_area.getText().toString().equals(a.getString(R.string.map_area, state.getInt("cleanArea")))
                && a.image_ele.getDrawable().getLevel() == state.getInt("battery") * 100);

        JSONObject map = robot(RobotCommand.MAP);
        // One byte per cell, row-major; index i sits at column i % width and row i / width.
        byte[] cells = Base64.decode(map.getString("cells"), Base64.DEFAULT);
        JSONArray path = map.getJSONArray("path");
        // The last point of the path is where the robot is.
        JSONArray robotAt = path.getJSONArray(path.length() - 1);
        Bitmap drawn = drawn();
        int unknown = -1, wall = -1;
        for (int i = 0; i < cells.length; i++) {
            // Keeps the last index of each cell value, so both lookups below use one cell of each
            // kind.
            if (cells[i] == 0) unknown = i;
            if (cells[i] == 2) wall = i;
        }
        int width = map.getInt("width");
        int unknownColor = color(drawn, unknown % width, unknown / width);
        // A wall cell and the robot's cell must each be drawn in a different colour from an
        // unknown cell.
        assertNotEquals(unknownColor, color(drawn, wall % width, wall / width));
        assertNotEquals(unknownColor, color(drawn, robotAt.getInt(0), robotAt.getInt(1)));
    }

    @Test
    public void robotSentToTheDockIsDrawnThere() throws Exception {
        TestSupport.limit = 20000; // the robot drives home a cell a second
        click(R.id.tv_point_x9);
        showsStatus(5);
        // A cleaning starts facing right, so a step forward always leaves the dock.
        click(R.id.tv_control_x9);
        touch(a.image_forward, MotionEvent.ACTION_DOWN);
        showsStatus(10);
        touch(a.image_forward, MotionEvent.ACTION_UP);
        showsStatus(2);
        click(R.id.tv_bottom_recharge_x9);
        click(R.id.tv_recharge_x9);
        showsStatus(9);
        // Waits until the robot's dot is drawn on the dock cell.
        waitFor(this::drawnAtDock);
    }

    @Test
    public void refusedCommandOrOfflineRobotShowsMessageAndKeepsScreen() throws Exception {
        // With error code 33 set, the status line shows the exception text followed by the
        // adapter_error_td text.
        standIns.robot.robotState.setErrorCode(33);
        String error = a.getString(R.string.map_aty_exception) + ": " + a.getString(R.string.adapter_error_td);
        waitFor(() -> a.tv_status.getText().toString().equals(error));
        // The count before the click lets the wait detect a new toast.
        int toasts = ShadowToast.shownToastCount();
        click(R.id.tv_point_x9);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // A refused command leaves the error line as it was.
        assertEquals(error, a.tv_status.getText().toString());
        standIns.robot.robotState.setErrorCode(0);

        standIns.robot.setOnline(false);
        String offline = a.getString(R.string.device_adapter_device_offline);
        waitFor(() -> a.tv_status.getText().toString().equals(offline));
        // Recorded before the click, to prove the offline robot took no command.
        int runStatus = robot(RobotCommand.STATUS).getInt("runStatus");
        int shown = ShadowToast.shownToastCount();
        click(R.id.tv_point_x9);
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        assertEquals(offline, a.tv_status.getText().toString());
        assertEquals(runStatus, robot(RobotCommand.STATUS).getInt("runStatus"));
    }

    /** Waits until the robot is in one of the statuses and the status line shows it. */
    private void showsStatus(int... allowed) throws Exception {
        waitFor(() -> {
            JSONObject s = robot(RobotCommand.STATUS);
            int now = s.getInt("runStatus");
            // Both conditions must hold at once: the robot reports an allowed status and the
            // status line shows the text getStatusStr gives for it and the error code.
            return Arrays.stream(allowed).anyMatch(x -> x == now) && a.tv_status.getText().toString()
                    .equals(DeviceUtils.getStatusStr(a, now, s.getInt("errorCode")));
        });
    }

    private void click(int id) {
        assertTrue(a.findViewById(id).performClick());
        // Runs work the click posted to the main looper before the test goes on.
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View v, int action) {
        // Touches the point (1, 1) of the view, with zero down and event times.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    /** The centre of a map cell in the map view. */
    private float[] pixel(int x, int y) throws Exception {
        // Adding 0.5 aims at the cell's centre rather than its corner.
        return point(x + 0.5f, y + 0.5f);
    }

    /** A point of the map (in cells) in the map view, as MapView scales and centres the map. */
    private float[] point(float x, float y) throws Exception {
        JSONObject map = robot(RobotCommand.MAP);
        int w = map.getInt("width"), h = map.getInt("height");
        // Fits the whole map in the view. A 20 by 20 map in a 400 by 600 view gives a scale of
        // min(20, 30) = 20.
        float vw = a.mMapView.getWidth(), vh = a.mMapView.getHeight(), scale = Math.min(vw / w, vh / h);
        // In that example the map is centred vertically, 100 pixels down, so cell (5, 3) has its
        // centre at (110, 170).
        return new float[]{(vw - w * scale) / 2 + x * scale, (vh - h * scale) / 2 + y * scale};
    }

    private int color(Bitmap drawn, int x, int y) throws Exception {
        float[] p = pixel(x, y);
        // Truncates the point to whole pixels.
        return drawn.getPixel((int) p[0], (int) p[1]);
    }

    private Bitmap drawn() {
        // A view-sized ARGB bitmap, so its pixel coordinates match the view's.
        Bitmap drawn = Bitmap.createBitmap(a.mMapView.getWidth(), a.mMapView.getHeight(), Bitmap.Config.ARGB_8888);
        a.mMapView.draw(new Canvas(drawn));
        return drawn;
    }

    /**
     * Whether the map draws the robot's dot on the dock (cell 1, 1): only then does the dot cover
     * this point of the corner wall cell, which no path reaches.
     */
    private boolean drawnAtDock() throws Exception {
        float[] p = point(0.8f, 0.8f);
        // Truncated like color, then compared with the robot dot colour.
        return drawn().getPixel((int) p[0], (int) p[1]) == ROBOT_COLOR;
    }
}
