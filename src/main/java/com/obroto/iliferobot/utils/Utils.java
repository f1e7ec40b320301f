package com.obroto.iliferobot.utils;

import androidx.annotation.StringRes;

import com.obroto.iliferobot.BuildConfig;
import com.obroto.iliferobot.app.MyApplication;

public class Utils {

    public static String getString(@StringRes int resId) {
        // Needs MyApplication.onCreate to have run, since it uses the stored instance.
        return MyApplication.getInstance().getString(resId);
    }

    /**
     * True when the app is built for the ILIFE brand, false for ZACO.
     */
    public static boolean isIlife() {
        // Exact, case-sensitive match. Every other BRAND value gives false.
        return "ILIFE".equals(BuildConfig.BRAND);
    }
}
