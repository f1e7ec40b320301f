/*
 * Binds the settings rows, fills the name, model and picture from DeviceUtils, and asks the robot
 * for its status on every resume. Every command (status, a setting, find or factory reset) goes
 * through send. Its success callback passes the robot's reply to showState, so the marks, language
 * and firmware text follow the last reply rather than the tap. Sub-screens are opened with this
 * screen's intent extras, and a rename writes the new stored name into that intent and the result.
 */
package com.obroto.iliferobot.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.DeviceUtils;
import com.obroto.iliferobot.able.RobotCommand;
import com.obroto.iliferobot.base.BackBaseActivity;
import com.obroto.iliferobot.listener.ReNameListener;

import org.json.JSONObject;

import java.util.Collections;

/**
 * The robot's settings: name, water level, suction, cleaning mode, voice, and the ways to its
 * schedules, history, consumables, voice language and firmware update.
 */
public class SettingActivity extends BackBaseActivity {

    @BindView(R.id.image_soft)
    ImageView image_soft;
    @BindView(R.id.image_standard)
    ImageView image_standard;
    @BindView(R.id.image_strong)
    ImageView image_strong;
    @BindView(R.id.image_max)
    ImageView image_max;
    @BindView(R.id.image_voice)
    ImageView image_voice;
    @BindView(R.id.image_plan)
    ImageView image_plan;
    @BindView(R.id.image_random)
    ImageView image_random;
    @BindView(R.id.image_product)
    ImageView image_product;
    @BindView(R.id.tv_name)
    TextView tv_name;
    @BindView(R.id.tv_type)
    TextView tv_type;
    @BindView(R.id.tv_soft)
    TextView tv_soft;
    @BindView(R.id.tv_standard)
    TextView tv_standard;
    @BindView(R.id.tv_strong)
    TextView tv_strong;
    @BindView(R.id.tv_water)
    TextView tv_water;
    @BindView(R.id.tv_plan)
    TextView tv_plan;
    @BindView(R.id.tv_random)
    TextView tv_random;
    @BindView(R.id.tv_mode)
    TextView tv_mode;
    @BindView(R.id.tv_top_title)
    TextView tv_top_title;
    @BindView(R.id.tv_ota_ver)
    TextView tv_ota_ver;
    @BindView(R.id.image_down_1)
    ImageView image_down_1;
    @BindView(R.id.image_down_2)
    ImageView image_down_2;
    @BindView(R.id.rl_water)
    RelativeLayout rl_water;
    @BindView(R.id.rl_clock)
    RelativeLayout rl_clock;
    @BindView(R.id.rl_record)
    RelativeLayout rl_record;
    @BindView(R.id.rl_consume)
    RelativeLayout rl_consume;
    @BindView(R.id.rl_mode)
    RelativeLayout rl_mode;
    @BindView(R.id.rl_robot_voice)
    RelativeLayout rl_robot_voice;
    @BindView(R.id.rl_suction)
    RelativeLayout rl_suction;
    @BindView(R.id.rl_find)
    RelativeLayout rl_find;
    @BindView(R.id.rl_soft)
    RelativeLayout rl_soft;
    @BindView(R.id.rl_standard)
    RelativeLayout rl_standard;
    @BindView(R.id.rl_strong)
    RelativeLayout rl_strong;
    @BindView(R.id.rl_plan)
    RelativeLayout rl_plan;
    @BindView(R.id.rl_random)
    RelativeLayout rl_random;
    @BindView(R.id.rl_facReset)
    RelativeLayout rl_facReset;
    @BindView(R.id.rl_voice)
    RelativeLayout rl_voice;
    @BindView(R.id.rl_update)
    RelativeLayout rl_update;
    @BindView(R.id.ll_water)
    LinearLayout ll_water;
    @BindView(R.id.ll_mode)
    LinearLayout ll_mode;
    @BindView(R.id.imageView)
    ImageView imageView;
    @BindView(R.id.iv_find_robot)
    ImageView iv_find_robot;
    @BindView(R.id.tv_robot_voice)
    TextView tv_robot_voice;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView() {
        tv_top_title.setText(R.string.title_setting);
        String name = DeviceUtils.getDevName(this);
        // The stored name may carry the marker string. It is stripped for display only, and rename
        // adds it back.
        tv_name.setText(name == null ? "" : name.replace("#0XFFFFFF", ""));
        String subdomain = DeviceUtils.getSubdomain(this);
        tv_type.setText(subdomain == null ? "" : DeviceUtils.getRobotType(subdomain));
        // Reads the model text just set on tv_type, so this line must stay after that setText.
        image_product.setImageResource(DeviceUtils.getRechargeImageSrc(tv_type.getText().toString(), false));
        // The binding gives these rows no listener.
        for (View row : new View[]{rl_soft, rl_standard, rl_strong, rl_suction}) {
            // These rows reach onClick through its else branch, which hands the id to sendSetting.
            row.setOnClickListener(this::onClick);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every return, so a language chosen in VoiceLanguageActivity shows when the
        // user comes back.
        send(RobotCommand.STATUS, null);
    }

    @OnClick({R.id.tv_name, R.id.rl_water, R.id.rl_clock, R.id.rl_record, R.id.rl_consume, R.id.rl_mode,
            R.id.rl_robot_voice, R.id.rl_find, R.id.rl_plan, R.id.rl_random, R.id.rl_facReset, R.id.rl_voice,
            R.id.rl_update})
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_name) {
            // Non-owners get the toast from isOwner and no dialog.
            if (isOwner()) rename();
        } else if (id == R.id.rl_water) {
            toggle(ll_water, image_down_1);
        } else if (id == R.id.rl_mode) {
            toggle(ll_mode, image_down_2);
        } else if (id == R.id.rl_clock) {
            openWithDevice(ClockingActivity.class);
        } else if (id == R.id.rl_record) {
            openWithDevice(HistoryActivity_x9.class);
        } else if (id == R.id.rl_consume) {
            openWithDevice(ConsumesActivity.class);
        } else if (id == R.id.rl_robot_voice) {
            openWithDevice(VoiceLanguageActivity.class);
        } else if (id == R.id.rl_update) {
            openWithDevice(OtaUpdateActivity.class);
        } else {
            // Every id not matched above lands here, including the rows bound in initView.
            sendSetting(id);
        }
    }

    /**
     * Sends the robot the setting of a water, suction, mode, voice, find or factory-reset row; the
     * rows show the robot's answer, so a refused setting leaves them as they were.
     */
    void sendSetting(int viewId) {
        // Water maps soft, standard and strong to 0, 1 and 2, the values showState reads back.
        // Suction and voice flip what is shown: a selected image_max sends suction 0, otherwise 1,
        // and voice sends the opposite of image_voice's selection. Mode sends 0 for plan and 1 for
        // random.
        if (viewId == R.id.rl_soft || viewId == R.id.rl_standard || viewId == R.id.rl_strong) {
            set("water", viewId == R.id.rl_soft ? 0 : viewId == R.id.rl_standard ? 1 : 2);
        } else if (viewId == R.id.rl_suction) {
            set("suction", image_max.isSelected() ? 0 : 1);
        } else if (viewId == R.id.rl_plan || viewId == R.id.rl_random) {
            set("mode", viewId == R.id.rl_plan ? 0 : 1);
        } else if (viewId == R.id.rl_voice) {
            set("voice", !image_voice.isSelected());
        } else if (viewId == R.id.rl_find) {
            // Find carries no arguments; iv_find_robot follows the finding flag of the reply.
            send(RobotCommand.FIND, null);
        } else if (viewId == R.id.rl_facReset && isOwner()) {
            // Factory reset needs ownership and a confirming OK; cancel sends nothing.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.setting_fac_reset_confirm)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> send(RobotCommand.FACTORY_RESET, null))
                    .show();
        }
    }

    private void set(String key, Object value) {
        // Wraps one key and value into a JSONObject. For example, set("water", 2) sends
        // {"water":2} with the SETTINGS code, and Boolean values stay JSON booleans.
        send(RobotCommand.SETTINGS, new JSONObject(Collections.singletonMap(key, value)));
    }

    private void send(int code, JSONObject args) {
        // On error only the toast below appears, and no row changes.
        RobotCommand.send(this, code, args, new PayloadCallback<JSONObject>() {
            @Override
            public void success(JSONObject state) {
                showState(state);
            }

            @Override
            public void error(ACException e) {
                // String.valueOf turns a null message into the text "null" instead of throwing.
                Toast.makeText(SettingActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showState(JSONObject state) {
        // optInt and optBoolean give 0 and false for absent keys. A reply without water therefore
        // selects soft, one without mode selects plan, and one without voice or finding clears
        // those marks.
        int water = state.optInt("water");
        image_soft.setSelected(water == 0);
        image_standard.setSelected(water == 1);
        image_strong.setSelected(water == 2);
        // Only suction 1 marks max; any other value leaves it unmarked.
        image_max.setSelected(state.optInt("suction") == 1);
        image_plan.setSelected(state.optInt("mode") == 0);
        image_random.setSelected(state.optInt("mode") == 1);
        image_voice.setSelected(state.optBoolean("voice"));
        iv_find_robot.setSelected(state.optBoolean("finding"));
        String[] languages = getResources().getStringArray(R.array.voice_languages);
        int language = state.optInt("language");
        // The language code indexes voice_languages, so 1 shows the second name. A negative or
        // too-large code shows empty text.
        tv_robot_voice.setText(language >= 0 && language < languages.length ? languages[language] : "");
        tv_ota_ver.setText(state.optString("firmware"));
    }

    private boolean isOwner() {
        // Returns true at once for an owner. Otherwise the toast is the refusal, and callers
        // simply skip their action.
        if (DeviceUtils.getCanChange(this)) return true;
        Toast.makeText(this, R.string.setting_owner_only, Toast.LENGTH_SHORT).show();
        return false;
    }

    private void toggle(View group, ImageView arrow) {
        // Anything not VISIBLE counts as closed, so a GONE or INVISIBLE group opens. The arrow
        // sits at 0 degrees when open and at 180 when closed.
        boolean open = group.getVisibility() != View.VISIBLE;
        group.setVisibility(open ? View.VISIBLE : View.GONE);
        arrow.setRotation(open ? 0 : 180);
    }

    private void rename() {
        final EditText input = new EditText(this);
        // Starts from the shown name, which already has the marker removed.
        input.setText(tv_name.getText());
        new AlertDialog.Builder(this)
                .setTitle(R.string.setting_rename)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String name = input.getText().toString().trim();
                        // An empty or all-space name closes the dialog without renaming.
                        if (TextUtils.isEmpty(name)) return;
                        // Example: a stored "Kitchen#0XFFFFFF" with input "Hall" sends
                        // "Hall#0XFFFFFF", while tv_name shows "Hall".
                        String stored = DeviceUtils.getDevName(SettingActivity.this);
                        // A white robot keeps its marker in the stored name (see RobotListAdapter).
                        String newName = stored != null && stored.contains("#0XFFFFFF") ? name + "#0XFFFFFF" : name;
                        DeviceUtils.renameDevice(DeviceUtils.getDeviceId(SettingActivity.this), newName,
                                DeviceUtils.getSubdomain(SettingActivity.this), new ReNameListener() {
                                    @Override
                                    public void onSuccess() {
                                        // tv_name gets the plain input while the extra gets
                                        // newName. putExtra changes this screen's own intent,
                                        // which openWithDevice later copies.
                                        tv_name.setText(name);
                                        // The robot screen and the screens opened from here show the new name.
                                        setResult(RESULT_OK, getIntent().putExtra("devName", newName));
                                    }

                                    @Override
                                    public void onError(ACException error) {
                                        Toast.makeText(SettingActivity.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                })
                .show();
    }

    private void openWithDevice(Class<?> screen) {
        Intent intent = new Intent(this, screen);
        // Copies every extra this screen was started with, including a devName set by a rename, so
        // the opened screen sees the same values.
        intent.putExtras(getIntent());
        startActivity(intent);
    }
}
