/*
 * Runs at process start and publishes the application context that SettingUtils, ToastUtil and
 * AppUtils.checkInit read. It then reads the channel id and gives both statistics platforms their
 * key and channel before Analytics.initStatistics runs.
 */
package com.qd.smreader;

import android.app.Application;
import android.content.Context;

import com.app.novelbook.R;

public class ApplicationInit extends Application {
    public static Context appContext;
    public static String channelId;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        channelId = getString(R.string.channel_id);
        SharePlatformConfigs.setStatisticConfig("platform_statistic_baidu", getString(R.string.statistic_key_baidu), channelId);
        SharePlatformConfigs.setStatisticConfig("platform_statistic_umeng", getString(R.string.statistic_key_umeng), channelId);
        Analytics.initStatistics(this);
    }
}
