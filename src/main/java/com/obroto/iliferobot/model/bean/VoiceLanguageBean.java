package com.obroto.iliferobot.model.bean;

/**
 * A voice prompt language: the name shown and the code the robot uses.
 */
public class VoiceLanguageBean {

    private String language;
    /**
     * Index of language in R.array.voice_languages, as sent in the robot's "language" setting.
     */
    private int languageCode;

    public VoiceLanguageBean(String language, int languageCode) {
        this.language = language;
        this.languageCode = languageCode;
    }

    public String getLanguage() {
        return language;
    }

    public int getLanguageCode() {
        return languageCode;
    }
}
