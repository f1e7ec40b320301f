package com.obroto.iliferobot.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in the app's private preferences.
 */
public class SpUtils {

    private static final String NAME = "iliferobot_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns -1 when the key was never saved.
     */
    public static long getLong(Context context, String key) {
        // A stored -1 cannot be told apart from a missing key.
        return sp(context).getLong(key, -1L);
    }

    public static void saveLong(Context context, String key, long value) {
        // apply writes in the background, but the new value reads back at once.
        sp(context).edit().putLong(key, value).apply();
    }
}
