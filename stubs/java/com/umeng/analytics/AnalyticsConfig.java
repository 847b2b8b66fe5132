/*
 * Stand-in for Umeng's statistics SDK (the served 6.x lacks these calls): keeps the app key and
 * channel; an empty key is refused.
 */
package com.umeng.analytics;

import android.text.TextUtils;

public class AnalyticsConfig {
    static String appKey;
    static String channel;

    public static void setAppkey(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("empty app key");
        }
        appKey = key;
    }

    public static void setChannel(String appChannel) {
        channel = appChannel;
    }
}
