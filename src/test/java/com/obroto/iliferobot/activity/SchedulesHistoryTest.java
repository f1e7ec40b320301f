/*
 * Drives the schedule and history screens against the robot and cloud from StandIns, after signing
 * in with the demo account and binding a robot named "robot" before each test. One test adds a
 * schedule for the coming minute on that weekday only, switches it off and on across a reopen of
 * the screen, then waits for the robot to report cleaning. Another makes two cleaning runs and
 * checks their rows and the detail screen of one of them. The last checks that history is empty
 * after a factory reset.
 */
package com.obroto.iliferobot.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalin.cloudservice.TestSupport;
import com.bradalin.service.ACUserDevice;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.RobotCommand;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import standin.StandIns;

import static com.bradalin.cloudservice.TestSupport.bindRobot;
import static com.bradalin.cloudservice.TestSupport.open;
import static com.bradalin.cloudservice.TestSupport.robot;
import static com.bradalin.cloudservice.TestSupport.screen;
import static com.bradalin.cloudservice.TestSupport.signIn;
import static com.bradalin.cloudservice.TestSupport.text;
import static com.bradalin.cloudservice.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Schedules (cloud timers the cloud stand-in sends to the robot) and the cleaning history, driven
 * through their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SchedulesHistoryTest {
    private ACUserDevice device;

    @Before
    public void signInAndBind() throws Exception {
        StandIns.get();
        TestSupport.limit = 5000;
        signIn(StandIns.DEMO_EMAIL, StandIns.DEMO_PASSWORD);
        device = bindRobot("robot");
    }

    /**
     * findViewHolderForAdapterPosition returns null until the RecyclerView has bound that row, so
     * this waits up to 1000 ms for it before returning its item view.
     */
    private static View row(RecyclerView list, int position) throws Exception {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aScheduleSwitchedOffAndOnSurvivesReopeningAndRunsWhenDue() throws Exception {
        // Docking the robot first means a cleaning status seen at the end of the test follows the
        // schedule rather than an earlier run.
        robot(RobotCommand.RECHARGE);
        Calendar due = Calendar.getInstance();
        // Calendar.getInstance keeps the current seconds, so the due minute is one ahead, or two
        // when the clock is at second 50 or later, leaving at least ten seconds to enter the
        // schedule; 10:15:20 gives 10:16, 10:15:55 gives 10:17.
        due.add(Calendar.MINUTE, due.get(Calendar.SECOND) < 50 ? 1 : 2);
        // DAY_OF_WEEK runs 1 for Sunday to 7 for Saturday, so this is the 0-based row in the days
        // dialog, taken from the due time so a schedule crossing midnight picks the next day;
        // Wednesday (4) gives 3.
        int day = due.get(Calendar.DAY_OF_WEEK) - 1;
        int hour = due.get(Calendar.HOUR_OF_DAY), minute = due.get(Calendar.MINUTE);
        ClockingActivity c = open(ClockingActivity.class, device);
        c.findViewById(R.id.bt_add_clock).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's list has no item views until they are populated, and performItemClick needs
        // them.
        shadowOf(days.getListView()).populateItems();
        // Clicking every row except the due day leaves only that day ticked, which the week label
        // check below relies on.
        for (int i = 0; i < 7; i++) {
            if (i != day) shadowOf(days.getListView()).performItemClick(i);
        }
        days.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The list fills asynchronously, so the row is found by hour and minute rather than
        // assumed to be last.
        waitFor(() -> indexOf(c, hour, minute) >= 0);
        int position = indexOf(c, hour, minute);
        RecyclerView rv = c.findViewById(R.id.rv_clock);
        View added = row(rv, position);
        String hhmm = String.format("%02d:%02d", hour, minute);
        assertEquals(hhmm, text(added, R.id.tv_time));
        // getShortWeekdays is indexed by the Calendar day constants with slot 0 unused, so day + 1
        // maps back; a new schedule also starts switched on.
        assertEquals(new DateFormatSymbols().getShortWeekdays()[day + 1], text(added, R.id.tv_week));
        assertTrue(added.findViewById(R.id.image_status).isSelected());

        // Switching off must survive a fresh screen: the reopened list shows the same row at the
        // same position still off, then it is switched back on so it can run.
        added.findViewById(R.id.image_status).performClick();
        waitFor(() -> !row(rv, position).findViewById(R.id.image_status).isSelected());
        ClockingActivity again = open(ClockingActivity.class, device);
        RecyclerView rv2 = again.findViewById(R.id.rv_clock);
        assertFalse(row(rv2, position).findViewById(R.id.image_status).isSelected());
        assertEquals(hhmm, text(row(rv2, position), R.id.tv_time));
        row(rv2, position).findViewById(R.id.image_status).performClick();
        waitFor(() -> row(rv2, position).findViewById(R.id.image_status).isSelected());

        // The expected cleaning runStatus depends on the robot's mode: 6 when mode is 0, otherwise
        // 3.
        int cleaning = robot(RobotCommand.STATUS).getInt("mode") == 0 ? 6 : 3;
        // 150000 ms covers a due time up to two minutes ahead plus the robot's delay in reporting.
        waitFor(() -> robot(RobotCommand.STATUS).getInt("runStatus") == cleaning, 150000);
        // Docks the robot again so the run started by the schedule does not carry into other
        // tests.
        robot(RobotCommand.RECHARGE);
    }

    /**
     * Returns the first index in the screen's clocks with that hour and minute, or -1 while none
     * is loaded.
     */
    private static int indexOf(ClockingActivity c, int hour, int minute) {
        for (int i = 0; i < c.clocks.size(); i++) {
            if (c.clocks.get(i).getHour() == hour && c.clocks.get(i).getMinute() == minute) return i;
        }
        return -1;
    }

    @Test
    public void twoCleaningsAreListedAndTheTappedOneShowsItsMapAndEndReason() throws Exception {
        robot(RobotCommand.RECHARGE);
        robot(RobotCommand.START);
        // The pauses keep the two runs more than a second apart.
        Thread.sleep(1100);
        robot(RobotCommand.START);
        Thread.sleep(1100);
        robot(RobotCommand.RECHARGE);
        // The robot's own history is the expected data; the screen must then show exactly n
        // records.
        JSONArray records = robot(RobotCommand.HISTORY).getJSONArray("records");
        int n = records.length();
        assertTrue(n >= 2);
        HistoryActivity_x9 h = open(HistoryActivity_x9.class, device);
        waitFor(() -> h.records.size() == n);
        RecyclerView rv = h.findViewById(R.id.rv_history);
        // Only the last two rows are checked, the runs just made; duration is whole minutes by
        // integer division, so a work_time of 125 shows "2min".
        for (int i = n - 2; i < n; i++) {
            JSONObject r = records.getJSONObject(i);
            View row = row(rv, i);
            assertEquals(r.getInt("work_time") / 60 + "min", text(row, R.id.tv_duration));
            assertEquals(r.getInt("clean_area") + "㎡", text(row, R.id.tv_area));
            // Date and time are formatted through the adapter's own generateTime with the two
            // format resources, so the test compares the row against the app's formatting without
            // restating it.
            assertEquals(h.adapter.generateTime(r.getLong("start_time"), h.getString(R.string.history_adapter_month_day)), text(row, R.id.tv_date));
            assertEquals(h.adapter.generateTime(r.getLong("start_time"), h.getString(R.string.history_adapter_hour_minute)), text(row, R.id.tv_time));
        }

        row(rv, n - 2).performClick();
        // Robolectric only records the started intent, so the detail screen is built from it by
        // hand.
        Intent next = shadowOf(h).getNextStartedActivity();
        HistoryDetailActivity_x9 d = Robolectric.buildActivity(HistoryDetailActivity_x9.class, next).setup().get();
        JSONObject tapped = records.getJSONObject(n - 2);
        // end_reason is used as an index into the history_end_reasons array.
        assertEquals(d.getResources().getStringArray(R.array.history_end_reasons)[tapped.getInt("end_reason")],
                d.tv_end_reason.getText().toString());
        assertEquals(d.getString(R.string.history_detail_area, tapped.getInt("clean_area")), d.tv_lean_area.getText().toString());
        // The map view needs a layout before it can draw; Robolectric's canvas shadow records
        // draws as text, and the drawn bitmap must have the record's map_width by map_height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888));
        d.mapView.layout(0, 0, 480, 320);
        d.mapView.draw(canvas);
        assertTrue(shadowOf(canvas).getDescription().contains(
                "Bitmap (" + tapped.getInt("map_width") + " x " + tapped.getInt("map_height") + ")"));
    }

    @Test
    public void anEmptyHistoryShowsAnEmptyList() throws Exception {
        // A factory reset clears the robot's history.
        robot(RobotCommand.FACTORY_RESET);
        // Only created, not resumed, so the observer is registered before the first load can
        // report.
        ActivityController<HistoryActivity_x9> screen = screen(HistoryActivity_x9.class, device).create();
        // A one-element array lets the anonymous observer set a flag the lambda below reads.
        boolean[] answered = {false};
        screen.get().adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                answered[0] = true;
            }
        });
        screen.start().resume().visible();
        waitFor(() -> answered[0]);
        // The observer firing shows the load has answered, so a count of 0 means the history is
        // really empty and not still loading.
        assertEquals(0, ((RecyclerView) screen.get().findViewById(R.id.rv_history)).getAdapter().getItemCount());
    }
}
