/*
 * Lists every name in voice_languages with its index as the code, asks the robot for its status,
 * and ticks the language the reply reports. A tap only moves the tick and selectedCode locally.
 * The confirm button sends selectedCode as a SETTINGS command, and the screen closes once the
 * robot answers. Both replies pass through send, which takes the ticked code from the reply.
 */
package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.obroto.iliferobot.R;
import com.obroto.iliferobot.able.RobotCommand;
import com.obroto.iliferobot.adapter.VoiceLanguageAdapter;
import com.obroto.iliferobot.base.BackBaseActivity;
import com.obroto.iliferobot.base.BaseQuickAdapter;
import com.obroto.iliferobot.model.bean.VoiceLanguageBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The robot's voice prompt languages; the chosen one is ticked and confirm sends it to the robot.
 */
public class VoiceLanguageActivity extends BackBaseActivity {

    @BindView(R.id.rv_voice_language)
    RecyclerView rv_voice_language;
    @BindView(R.id.tv_top_title)
    TextView tv_title;
    @BindView(R.id.fl_confirm_language)
    FrameLayout fl_confirm_language;

    List<VoiceLanguageBean> languages = new ArrayList<>();
    VoiceLanguageAdapter adapter;
    /**
     * Until the status reply or a tap arrives this stays 0, so an early confirm sends the first
     * language.
     */
    int selectedCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_voice_language;
    }

    @Override
    public void initView() {
        tv_title.setText(R.string.title_voice_language);
        adapter = new VoiceLanguageAdapter(R.layout.item_voice_language, languages);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter a, View view, int position) {
                // languages was built in code order, so position i gives code i.
                selectedCode = languages.get(position).getLanguageCode();
                adapter.setDefaultLanguage(selectedCode);
                adapter.notifyDataSetChanged();
            }
        });
        rv_voice_language.setLayoutManager(new LinearLayoutManager(this));
        rv_voice_language.setAdapter(adapter);
        loadLanguages();
    }

    @OnClick(R.id.fl_confirm_language)
    public void onClick(View view) {
        sendLanguage(selectedCode);
    }

    /**
     * Fills languages with the robot's languages (the index in R.array.voice_languages is the
     * code) and ticks its current one.
     */
    void loadLanguages() {
        String[] names = getResources().getStringArray(R.array.voice_languages);
        // Adds without clearing, so this runs once per screen; a second call would list every
        // language twice.
        for (int i = 0; i < names.length; i++) {
            languages.add(new VoiceLanguageBean(names[i], i));
        }
        // close is false here, so the status reply only ticks the robot's current language.
        send(RobotCommand.STATUS, null, false);
    }

    /**
     * Sets the robot's voice language and closes the screen once the robot takes it.
     */
    void sendLanguage(int languageCode) {
        send(RobotCommand.SETTINGS, new JSONObject(Collections.singletonMap("language", languageCode)), true);
    }

    private void send(int code, JSONObject args, final boolean close) {
        RobotCommand.send(this, code, args, new PayloadCallback<JSONObject>() {
            @Override
            public void success(JSONObject state) {
                // Ticks what the robot reports, not what was tapped; a missing language key counts
                // as 0.
                selectedCode = state.optInt("language");
                adapter.setDefaultLanguage(selectedCode);
                adapter.notifyDataSetChanged();
                // Only a setting reply closes the screen. On error the toast shows and the screen
                // stays open for another try.
                if (close) finish();
            }

            @Override
            public void error(ACException e) {
                Toast.makeText(VoiceLanguageActivity.this, String.valueOf(e.getMessage()), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
