package com.braletor.engine_common.utils;

import android.util.Log;

/**
 * Writes the plug-in's log lines under one tag.
 */
public class LogUtils {
    public static final String TAG = "LogUtils";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }
}
