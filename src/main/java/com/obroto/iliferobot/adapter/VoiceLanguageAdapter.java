/*
 * Lists voice languages by name and shows the check icon only on rows whose language code equals
 * defaultLanguage, which stays 0 until setDefaultLanguage is called.
 */
package com.obroto.iliferobot.adapter;

import androidx.annotation.NonNull;

import com.obroto.iliferobot.R;
import com.obroto.iliferobot.base.BaseQuickAdapter;
import com.obroto.iliferobot.base.BaseViewHolder;
import com.obroto.iliferobot.model.bean.VoiceLanguageBean;

import java.util.List;

public class VoiceLanguageAdapter extends BaseQuickAdapter<VoiceLanguageBean, BaseViewHolder> {

    private int defaultLanguage;

    public VoiceLanguageAdapter(int layoutId, @NonNull List<VoiceLanguageBean> data) {
        super(layoutId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, int position) {
        VoiceLanguageBean voiceLanguageBean = data.get(position);
        helper.setText(R.id.tv_voice_language, voiceLanguageBean.getLanguage());
        helper.setVisible(R.id.iv_voice_language, voiceLanguageBean.getLanguageCode() == defaultLanguage);
    }

    /**
     * Only stores the code; rows update on their next bind, so callers must notify the adapter to
     * move the check mark.
     */
    public void setDefaultLanguage(int defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }
}
