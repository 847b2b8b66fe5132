/*
 * Stand-in for Umeng's statistics SDK (the served 6.x lacks these calls): writes each session
 * start/stop and event to logcat under the tag "Umeng".
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    static final String TAG = "Umeng";

    public static void setDebugMode(boolean debugMode) {
        Log.i(TAG, "debug=" + debugMode);
    }

    public static void openActivityDurationTrack(boolean track) {
        Log.i(TAG, "activity duration track=" + track);
    }

    public static void updateOnlineConfig(Context context) {
        Log.i(TAG, "config key=" + AnalyticsConfig.appKey + " channel=" + AnalyticsConfig.channel);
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
