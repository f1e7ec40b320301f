/*
 * Lists, adds, edits and switches the device's scheduled cleanings through the cloud timer
 * manager. loadClocks fetches the tasks and rebuilds the clocks list for display in the same
 * order, so a row position indexes both lists. Editing is a chain of time dialog, then days
 * dialog, then save, which encodes the choice into timeCycle and timePoint. Every successful
 * change reloads the whole list.
 */
package com.obroto.iliferobot.activity;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACDeviceTask;
import com.bradalin.service.ACDeviceTimerMgr;
import com.bradalin.service.ACException;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.DeviceUtils;
import com.obroto.iliferobot.able.RobotCommand;
import com.obroto.iliferobot.adapter.ClockAdapter;
import com.obroto.iliferobot.base.BackBaseActivity;
import com.obroto.iliferobot.entity.NewClockInfo;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The robot's cleaning schedules, each with its time, days and on/off switch. They are cloud
 * timers of the device whose command is START; timeCycle is "day" or "week[d,...]" (0 = Sunday),
 * timePoint "yyyy-MM-dd HH:mm:ss" of which only the time counts.
 */
public class ClockingActivity extends BackBaseActivity {

    @BindView(R.id.tv_top_title)
    TextView tv_title;

    /**
     * Display entries that match tasks index for index. Both are rebuilt together in loadClocks.
     */
    List<NewClockInfo> clocks = new ArrayList<>();
    List<ACDeviceTask> tasks = new ArrayList<>();
    ClockAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_clocking;
    }

    @Override
    public void initView() {
        tv_title.setText(R.string.title_clocking);
        adapter = new ClockAdapter(R.layout.item_clock, clocks);
        // A child-view click toggles the schedule on or off, while a row click opens the editor
        // with its current time.
        adapter.setOnItemChildClickListener((a, view, position) -> toggle(tasks.get(position)));
        adapter.setOnItemClickListener((a, view, position) -> edit(tasks.get(position), clocks.get(position)));
        // A fresh task is edited with no clock, so the dialogs start at the current time and with
        // every day checked.
        findViewById(R.id.bt_add_clock).setOnClickListener(v -> edit(new ACDeviceTask(), null));
        RecyclerView rv_clock = findViewById(R.id.rv_clock);
        rv_clock.setLayoutManager(new LinearLayoutManager(this));
        rv_clock.setAdapter(adapter);
        loadClocks();
    }

    /**
     * Fetches the schedules into clocks and refreshes the list; a single every-day schedule shows
     * in the adapter's every-day mode.
     */
    void loadClocks() {
        timers().listTasks(new PayloadCallback<List<ACDeviceTask>>() {
            @Override
            public void success(List<ACDeviceTask> list) {
                tasks = list;
                clocks.clear();
                // The short weekday array has an empty index 0 and Sunday at index 1, hence
                // names[i + 1] for day index i.
                String[] names = new DateFormatSymbols().getShortWeekdays();
                for (ACDeviceTask task : list) {
                    boolean[] days = days(task.getTimeCycle());
                    StringBuilder week = new StringBuilder();
                    for (int i = 0; i < 7; i++) {
                        if (days[i]) week.append(week.length() > 0 ? " " : "").append(names[i + 1]);
                    }
                    String point = task.getTimePoint();
                    // Reads the hour at positions 11–12 and the minute at 14–15 of timePoint. A
                    // time part of 08:30:00 gives hour 8 and minute 30.
                    clocks.add(new NewClockInfo(task.getStatus(), Integer.parseInt(point.substring(11, 13)),
                            Integer.parseInt(point.substring(14, 16)), week.toString()));
                }
                // The every-day mode is used only when there is exactly one task and its cycle is
                // "day".
                adapter.setEveryDaya(list.size() == 1 && "day".equals(list.get(0).getTimeCycle()));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void error(ACException e) {
                toast(e);
            }
        });
    }

    private ACDeviceTimerMgr timers() {
        return AC.deviceTimerMgr(DeviceUtils.getDeviceId(this));
    }

    /** Days of a timeCycle, index 0 = Sunday; a new schedule (no cycle) runs every day. */
    private static boolean[] days(String cycle) {
        boolean[] days = new boolean[7];
        if (cycle == null || cycle.equals("day")) {
            Arrays.fill(days, true);
        } else if (cycle.startsWith("week[")) {
            // Strips "week[" and the final "]". "week[1,3]" becomes "1,3" and marks Monday and
            // Wednesday. "week[]" splits into one empty item, which the isEmpty check skips.
            for (String day : cycle.substring(5, cycle.length() - 1).split(",")) {
                if (!day.trim().isEmpty()) days[Integer.parseInt(day.trim())] = true;
            }
        }
        return days;
    }

    private void toggle(ACDeviceTask task) {
        // Status 1 is treated as on, so it is closed; any other status is opened.
        if (task.getStatus() == 1) {
            timers().closeTask(task.getTaskId(), reload);
        } else {
            timers().openTask(task.getTaskId(), reload);
        }
    }

    /** Asks the time, then the days, then saves the schedule (a new one when it has no id). */
    private void edit(final ACDeviceTask task, NewClockInfo clock) {
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(this, (picker, hour, minute) -> {
            // The checkboxes start from the task's current days. The listener writes into this
            // same array, and save reads it.
            final boolean[] days = days(task.getTimeCycle());
            new AlertDialog.Builder(this)
                    .setTitle(R.string.clock_days)
                    .setMultiChoiceItems(Arrays.copyOfRange(new DateFormatSymbols().getWeekdays(), 1, 8), days,
                            (dialog, which, checked) -> days[which] = checked)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> save(task, hour, minute, days))
                    .show();
        }, clock == null ? now.get(Calendar.HOUR_OF_DAY) : clock.getHour(),
                clock == null ? now.get(Calendar.MINUTE) : clock.getMinute(), true).show();
    }

    private void save(ACDeviceTask task, int hour, int minute, boolean[] days) {
        StringBuilder week = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (days[i]) week.append(week.length() > 0 ? "," : "").append(i);
        }
        // If no day is checked, nothing is saved and the list is left unchanged.
        if (week.length() == 0) return;
        task.setName("clean");
        // All seven days join to "0,1,2,3,4,5,6", which is 7 digits and 6 commas, 13 characters in
        // all, and is stored as "day". Any subset becomes, for example, "week[1,3]".
        task.setTimeCycle(week.length() == 13 ? "day" : "week[" + week + "]");
        // Today's date in yyyy-MM-dd form plus the chosen time with seconds 00. Locale.US keeps
        // the digits ASCII so loadClocks can parse them back.
        task.setTimePoint(String.format(Locale.US, "%tF %02d:%02d:00", new Date(), hour, minute));
        task.setDeviceMsg(new ACDeviceMsg(RobotCommand.START, new byte[0]));
        // A non-zero id means an existing task, which is modified. Otherwise it is added.
        if (task.getTaskId() != 0) {
            timers().modifyTask(task, reload);
            return;
        }
        timers().addTask(task, new PayloadCallback<ACDeviceTask>() {
            @Override
            public void success(ACDeviceTask added) {
                loadClocks();
            }

            @Override
            public void error(ACException e) {
                toast(e);
            }
        });
    }

    /**
     * Shared by toggle and modify. Success reloads the list; failure only shows a toast.
     */
    private final VoidCallback reload = new VoidCallback() {
        @Override
        public void success() {
            loadClocks();
        }

        @Override
        public void error(ACException e) {
            toast(e);
        }
    };

    private void toast(ACException e) {
        Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
    }
}
