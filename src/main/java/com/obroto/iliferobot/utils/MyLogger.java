/*
 * Passes info messages straight to android.util.Log.i with the given tag.
 */
package com.obroto.iliferobot.utils;

import android.util.Log;

public class MyLogger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
