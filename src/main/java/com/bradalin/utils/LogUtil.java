/*
 * Thin gate over Android's Log: each level writes only while the shared static isDebug flag is
 * true, which it is until setDebug(false). A null message is dropped at every level.
 */
package com.bradalin.utils;

import android.util.Log;

public class LogUtil {

    private static boolean isDebug = true;

    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * The change affects all callers process-wide, since the flag is static.
     */
    public static void setDebug(boolean isDebug) {
        LogUtil.isDebug = isDebug;
    }

    public static void v(String tag, String msg) {
        if (isDebug && msg != null)
            Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug && msg != null)
            Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug && msg != null)
            Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (isDebug && msg != null)
            Log.w(tag, msg);
    }

    /**
     * The same gate applies here, so the exception is logged with its stack trace only when msg is
     * non-null.
     */
    public static void w(String tag, String msg, Exception exception) {
        if (isDebug && msg != null)
            Log.w(tag, msg, exception);
    }

    public static void e(String tag, String msg) {
        if (isDebug && msg != null)
            Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Exception exception) {
        if (isDebug && msg != null)
            Log.e(tag, msg, exception);
    }

}
