/*
 * Static helpers over one private SharedPreferences file. Every read and write reopens the file
 * from the given Context. When a key is absent, reads return the caller's default, or 0 for the
 * two-argument getLong and null for getString.
 */
package com.bradalin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's private preferences (account tokens, cached devices).
 */
public class PreferencesUtils {
    /**
     * Every helper uses this name, so changing it points them all at a new, empty file and the
     * values already stored are lost to them.
     */
    public static final String PREFERENCE_NAME = "galbetia_private";

    private static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return get(context).getLong(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return get(context).getInt(key, defaultValue);
    }

    public static String getString(Context context, String key) {
        return get(context).getString(key, null);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded, so the calling thread
     * blocks until the write finishes.
     */
    public static boolean putInt(Context context, String key, int value) {
        return get(context).edit().putInt(key, value).commit();
    }

    public static boolean putLong(Context context, String key, long value) {
        return get(context).edit().putLong(key, value).commit();
    }

    public static boolean putString(Context context, String key, String value) {
        return get(context).edit().putString(key, value).commit();
    }
}
