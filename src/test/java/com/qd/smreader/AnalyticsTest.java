/*
 * Checks the Analytics facade against two statistics services whose output is read back from
 * logcat by tag. Events and sessions should reach both once they are initialised, channel and
 * empty-key rules keep one off, and reset forces set-up again on the next event. Share results
 * become labelled events, and SharePlatformConfigs shares credentials between related platforms.
 * Every test starts after a reset, with both services keyed, channel 1001 set and logcat cleared,
 * so output from earlier tests can't satisfy an assertion.
 */
package com.qd.smreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qd.smreader.share.ShareHelper;
import com.qd.smreader.share.SharePlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /** What one statistics stand-in wrote to logcat, one line each. */
    private static String log(String tag) {
        // Joins every message logged under the tag with newlines, so the result is empty when the
        // service logged nothing and tests can use that to show it stayed silent.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.joining("\n"));
    }

    @Before
    public void restart() {
        // Reset runs before the keys and channel are set so that they apply to a fresh set-up, and
        // the log is cleared last so nothing logged while preparing is counted.
        Analytics.resetStatistics();
        ApplicationInit.channelId = "1001";
        SharePlatformConfigs.setStatisticConfig("platform_statistic_baidu", "bk", "1001");
        SharePlatformConfigs.setStatisticConfig("platform_statistic_umeng", "uk", "1001");
        ShadowLog.clear();
    }

    @Test
    public void startedAppRecordsEventsAndSessionsInBothServices() {
        Analytics.initStatistics(ApplicationInit.appContext);
        Analytics.recordEvent(ApplicationInit.appContext, 40010, "label");
        Analytics.resumeStatistics(ApplicationInit.appContext);
        Analytics.pauseStatistics(ApplicationInit.appContext);
        for (String tag : new String[]{"BaiduStat", "Umeng"}) {
            assertTrue(log(tag), log(tag).contains("event 40010 label"));
            assertTrue(log(tag).contains("session start ApplicationInit"));
            assertTrue(log(tag).contains("session stop ApplicationInit"));
        }
        // Only the Baidu service is expected to log its key together with the channel id.
        assertTrue(log("BaiduStat").contains("key=bk channel=1001"));
    }

    @Test
    public void channel99LeavesBaiduOff() {
        // A channel id beginning with 99 is expected to stop the Baidu service from recording
        // anything, while the other service still records the event.
        ApplicationInit.channelId = "99abc";
        Analytics.recordEvent(ApplicationInit.appContext, 1, "x");
        assertEquals("", log("BaiduStat"));
        assertTrue(log("Umeng").contains("event 1 x"));
    }

    @Test
    public void emptyKeyLeavesServiceOffUntilInitWithKey() {
        // With an empty key, init leaves that service silent. A later init with a real key turns
        // it on without needing a reset.
        SharePlatformConfigs.setStatisticConfig("platform_statistic_umeng", "", "1001");
        Analytics.initStatistics(ApplicationInit.appContext);
        Analytics.recordEvent(ApplicationInit.appContext, 2, "x");
        assertFalse(log("Umeng").contains("event"));
        SharePlatformConfigs.setStatisticConfig("platform_statistic_umeng", "uk", "1001");
        Analytics.initStatistics(ApplicationInit.appContext);
        Analytics.recordEvent(ApplicationInit.appContext, 3, "y");
        assertTrue(log("Umeng").contains("event 3 y"));
    }

    @Test
    public void resetMakesNextEventSetUpAgain() {
        Analytics.initStatistics(ApplicationInit.appContext);
        // After a reset, recordEvent alone is expected to redo the set-up: the config line and a
        // session start appear without another initStatistics call.
        Analytics.resetStatistics();
        ShadowLog.clear();
        Analytics.recordEvent(ApplicationInit.appContext, 4, "z");
        assertTrue(log("Umeng").contains("config key=uk"));
        assertTrue(log("BaiduStat").contains("session start"));
    }

    @Test
    public void shareResultLabelAndNoEvent() {
        // A result code of 7 becomes one event whose label is the result's text followed by a
        // platform-specific suffix. A code of -1 produces no event in either service.
        Analytics.recordShareResult(SharePlatform.WEIXIN, new ShareHelper.ShareResult(7, "书_"));
        assertTrue(log("Umeng").contains("event 7 书_微信分享成功"));
        ShadowLog.clear();
        Analytics.recordShareResult(SharePlatform.QQ, new ShareHelper.ShareResult(-1, "x"));
        assertEquals("", log("Umeng") + log("BaiduStat"));
    }

    /**
     * The expected NullPointerException may come only from the final line, the unknown statistic
     * name. Every assertion before it must pass first, or the test fails with an AssertionError
     * instead.
     */
    @Test(expected = NullPointerException.class)
    public void platformConfigsShareCredentialsAndRefuseUnknownStatistic() {
        SharePlatformConfigs.setQqConfig("qid", "qkey");
        SharePlatformConfigs.setWeixinConfig("wid", "wkey");
        SharePlatformConfigs.setSinaConfig("sid", "skey", "http://redirect");
        // QQ credentials also serve QZONE and Weixin's serve WEIXIN_CIRCLE. The key set for QQ is
        // read back as appSecret, while Weixin's is read back as appKey.
        assertEquals("qkey", SharePlatformConfigs.getPlatformConfig(SharePlatform.QZONE).appSecret);
        assertEquals("qid", SharePlatformConfigs.getPlatformConfig(SharePlatform.QQ).appId);
        assertEquals("wkey", SharePlatformConfigs.getPlatformConfig(SharePlatform.WEIXIN_CIRCLE).appKey);
        SharePlatformConfigs.SinaPlatformConfig sina =
                (SharePlatformConfigs.SinaPlatformConfig) SharePlatformConfigs.getPlatformConfig(SharePlatform.SINA);
        assertEquals("http://redirect", sina.redirectUrl);
        // getPlatformConfig hands back the very object held in platformConfigs.
        assertSame(sina, SharePlatformConfigs.platformConfigs.get(SharePlatform.SINA));
        SharePlatformConfigs.setStatisticConfig("platform_statistic_other", "k", "c");
    }
}
