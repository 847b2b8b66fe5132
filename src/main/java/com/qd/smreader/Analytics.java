/*
 * Starts the Umeng and Baidu statistics services, forwards activity resume and pause to whichever
 * ones started, and sends events to both. Each service has its own started flag, which is set only
 * after its setup finishes without throwing. A failed setup therefore leaves the flag false, and
 * the next initStatistics or recordEvent tries again. Every call into either service sits in its
 * own try block, so a failure in one never stops the other. recordEvent starts and resumes the
 * services on first use when neither is running.
 */
package com.qd.smreader;

import android.content.Context;
import android.text.TextUtils;

import com.app.novelbook.R;
import com.baidu.mobstat.StatService;
import com.qd.smreader.share.SharePlatform;
import com.qd.smreader.share.ShareHelper.ShareResult;
import com.qd.smreader.util.AppUtils;
import com.qd.smreaderlib.log.Logger;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public final class Analytics {

    private static boolean analyticsEnabled = false;
    private static boolean baiduStarted = false;
    private static boolean umengStarted = false;

    public static void initStatistics(Context context) {
        try {
            if (!umengStarted) {
                // The entry is created in the static block of SharePlatformConfigs. Its appKey and
                // channel hold whatever setStatisticConfig stored, or null if that was never
                // called.
                SharePlatformConfigs.StatisticConfig config = SharePlatformConfigs
                        .getStatisticConfig("platform_statistic_umeng");
                AnalyticsConfig.setAppkey(config.appKey);
                AnalyticsConfig.setChannel(config.channel);
                MobclickAgent.setDebugMode(true);
                MobclickAgent.openActivityDurationTrack(false);
                MobclickAgent.updateOnlineConfig(context);
                umengStarted = true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            // Baidu statistics are skipped for channels starting with "99"
            if (!baiduStarted && (TextUtils.isEmpty(ApplicationInit.channelId) || !ApplicationInit.channelId
                    .startsWith("99"))) {
                SharePlatformConfigs.StatisticConfig config = SharePlatformConfigs
                        .getStatisticConfig("platform_statistic_baidu");
                StatService.setAppKey(config.appKey);
                StatService.setAppChannel(context, config.channel, true);
                StatService.setOn(context, 1);
                StatService.setDebugOn(false);
                baiduStarted = true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Clears only the flags and stops neither service, so the next initStatistics sets both up
     * again.
     */
    public static void resetStatistics() {
        baiduStarted = false;
        umengStarted = false;
    }

    public static void resumeStatistics(Context context) {
        if (baiduStarted || umengStarted) {
            try {
                if (baiduStarted) {
                    StatService.onResume(context);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                if (umengStarted) {
                    MobclickAgent.onResume(context);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public static void pauseStatistics(Context context) {
        if (baiduStarted || umengStarted) {
            try {
                if (baiduStarted) {
                    StatService.onPause(context);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            try {
                if (umengStarted) {
                    MobclickAgent.onPause(context);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public static void recordEvent(Context context, int eventId, String eventLabel) {
        AppUtils.checkInit();
        // With neither service running, both are set up and resumed so the event below has
        // somewhere to go; if both setups fail, the event is dropped without notice.
        if (!baiduStarted && !umengStarted) {
            initStatistics(context);
            resumeStatistics(context);
        }
        try {
            if (baiduStarted) {
                // The numeric id is sent as its decimal string, e.g. 1203 becomes "1203".
                StatService.onEvent(context, String.valueOf(eventId), eventLabel);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            if (umengStarted) {
                MobclickAgent.onEvent(context, String.valueOf(eventId), eventLabel);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void recordShareResult(SharePlatform platform, ShareResult shareResult) {
        // An eventId of -1 marks a share result that records nothing.
        if (shareResult.eventId != -1) {
            // The label joins the result label, the platform name and the localized success text
            // with no separators, e.g. label "Book" and platform name "QQ" give "BookQQ" followed
            // by that text.
            String eventLabel = shareResult.label + platform.name
                    + ApplicationInit.appContext.getString(R.string.share_success);
            Logger.error("eventId = " + shareResult.eventId + " , eventLabel = " + eventLabel);
            recordEvent(ApplicationInit.appContext, shareResult.eventId, eventLabel);
        }
    }

}
