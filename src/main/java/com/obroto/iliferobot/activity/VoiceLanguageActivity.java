package com.obroto.iliferobot.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.adapter.VoiceLanguageAdapter;
import com.obroto.iliferobot.base.BackBaseActivity;
import com.obroto.iliferobot.base.BaseQuickAdapter;
import com.obroto.iliferobot.model.bean.VoiceLanguageBean;

import java.util.ArrayList;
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
     * Fills languages with the robot's languages and ticks its current one; added with the robot
     * commands.
     */
    void loadLanguages() {
    }

    /**
     * Sets the robot's voice language; added with the robot commands.
     */
    void sendLanguage(int languageCode) {
    }
}
