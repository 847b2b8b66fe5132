/*
 * Stand-in for Baidu's statistics SDK, which no registry serves: it keeps the app key and channel
 * and writes each session start/stop and event to logcat under the tag "BaiduStat".
 */
package com.baidu.mobstat;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class StatService {
    static final String TAG = "BaiduStat";
    private static String appKey;
    private static String channel;

    public static void setAppKey(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("empty app key");
        }
        appKey = key;
    }

    public static void setAppChannel(Context context, String appChannel, boolean saveChannel) {
        channel = appChannel;
    }

    public static void setOn(Context context, int exceptionType) {
        Log.i(TAG, "on key=" + appKey + " channel=" + channel + " exceptions=" + exceptionType);
    }

    public static void setDebugOn(boolean debugOn) {
        Log.i(TAG, "debug=" + debugOn);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "session start " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "session stop " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " " + label);
    }
}
