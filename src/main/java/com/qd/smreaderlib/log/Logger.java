/*
 * Static helpers that send debug, info and error lines and exception traces to Android's log under
 * one tag.
 */
package com.qd.smreaderlib.log;

import android.util.Log;

public final class Logger {
    private static final String TAG = "smreader";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void logException(Throwable e) {
        // String.valueOf turns a null message into the text null, so Log.e always gets a string.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
