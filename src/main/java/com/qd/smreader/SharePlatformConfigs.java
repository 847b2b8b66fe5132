/*
 * Process-wide registry of credentials for the share platforms, the two statistics services and
 * the push service, held in three public static maps. The static block creates one empty config
 * object per key. The setters then fill in fields of those objects in place, so a config returned
 * by a getter sees later changes. Setters look entries up by key and write to the result directly,
 * so a key the static block did not create gives null from the map and a NullPointerException in
 * the setter.
 */
package com.qd.smreader;

import com.qd.smreader.share.SharePlatform;

import java.util.HashMap;
import java.util.Map;

public final class SharePlatformConfigs {

    /**
     * Holds the credential fields a platform may need; which ones get filled depends on that
     * platform's setter.
     */
    public static class PlatformConfig {
        protected SharePlatform platform;
        public String appId;
        public String appSecret;
        public String appKey;

        public PlatformConfig(SharePlatform platform) {
            this.platform = platform;
        }
    }

    /**
     * The Sina entry adds a redirect url and a default scope string, which is a comma-separated
     * list with no spaces.
     */
    public static final class SinaPlatformConfig extends PlatformConfig {

        public String redirectUrl = null;

        /**
         * 默认权限
         */
        public String defaultScope =
            "email," +
                "direct_messages_read," +
                "direct_messages_write," +
                "friendships_groups_read," +
                "friendships_groups_write," +
                "statuses_to_me_read," +
                "follow_app_official_microblog," +
                "invitation_write";

        public SinaPlatformConfig(SharePlatform platform) {
            super(platform);
        }

    }

    public static final class StatisticConfig {
        public String appKey;

        public String channel;
    }

    public static final class PushConfig {

        public String apiKey;

    }

    /**
     * Keyed by platform, with entries for QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, TWITTER and
     * FACEBOOK made in the static block.
     */
    public static Map<SharePlatform, PlatformConfig> platformConfigs =
        new HashMap<SharePlatform, PlatformConfig>();

    /**
     * Keys are platform_statistic_baidu and platform_statistic_umeng, which Analytics reads.
     */
    public static Map<String, StatisticConfig> statisticConfigs = new HashMap<String, StatisticConfig>();

    /**
     * Sized for its one entry, platform_push_baidu.
     */
    public static Map<String, PushConfig> pushConfigs = new HashMap<String, PushConfig>(1);

    static {
        final PlatformConfig qqPlatformConfig = new PlatformConfig(SharePlatform.QQ);
        platformConfigs.put(SharePlatform.QQ, qqPlatformConfig);
        final PlatformConfig qzonePlatformConfig = new PlatformConfig(SharePlatform.QZONE);
        platformConfigs.put(SharePlatform.QZONE, qzonePlatformConfig);
        final PlatformConfig weixinPlatformConfig = new PlatformConfig(SharePlatform.WEIXIN);
        platformConfigs.put(SharePlatform.WEIXIN, weixinPlatformConfig);
        final PlatformConfig weixinCirclePlatformConfig = new PlatformConfig(SharePlatform.WEIXIN_CIRCLE);
        platformConfigs.put(SharePlatform.WEIXIN_CIRCLE, weixinCirclePlatformConfig);
        // SINA gets the subclass so that setSinaConfig can cast the looked-up entry to it.
        final SinaPlatformConfig sinaPlatformConfig = new SinaPlatformConfig(SharePlatform.SINA);
        platformConfigs.put(SharePlatform.SINA, sinaPlatformConfig);
        final PlatformConfig twitterPlatformConfig = new PlatformConfig(SharePlatform.TWITTER);
        platformConfigs.put(SharePlatform.TWITTER, twitterPlatformConfig);
        final PlatformConfig facebookPlatformConfig = new PlatformConfig(SharePlatform.FACEBOOK);
        platformConfigs.put(SharePlatform.FACEBOOK, facebookPlatformConfig);
        final StatisticConfig baiduStatisticConfig = new StatisticConfig();
        statisticConfigs.put("platform_statistic_baidu", baiduStatisticConfig);
        final StatisticConfig umengStatisticConfig = new StatisticConfig();
        statisticConfigs.put("platform_statistic_umeng", umengStatisticConfig);
        final PushConfig baiduPushConfig = new PushConfig();
        pushConfigs.put("platform_push_baidu", baiduPushConfig);
    }

    /**
     * QQ and QZONE receive the same credentials, and the appKey argument is stored in appSecret,
     * not appKey.
     */
    public static void setQqConfig(String appId, String appKey) {
        final PlatformConfig qzonePlatformConfig = platformConfigs.get(SharePlatform.QZONE);
        qzonePlatformConfig.appId = appId;
        qzonePlatformConfig.appSecret = appKey;
        final PlatformConfig qqPlatformConfig = platformConfigs.get(SharePlatform.QQ);
        qqPlatformConfig.appId = appId;
        qqPlatformConfig.appSecret = appKey;
    }

    /**
     * The cast succeeds because the static block stores a SinaPlatformConfig under SINA, unless
     * that map entry is later replaced. The appId argument goes into appSecret and appKey into
     * appKey.
     */
    public static void setSinaConfig(String appId, String appKey, String redirectUrl) {
        final SinaPlatformConfig sinaPlatformConfig =
            (SinaPlatformConfig) platformConfigs.get(SharePlatform.SINA);
        sinaPlatformConfig.appSecret = appId;
        sinaPlatformConfig.appKey = appKey;
        sinaPlatformConfig.redirectUrl = redirectUrl;
    }

    /**
     * WEIXIN and WEIXIN_CIRCLE get the same appId and appKey, and appSecret is left untouched.
     */
    public static void setWeixinConfig(String appId, String appKey) {
        final PlatformConfig weixinPlatformConfig = platformConfigs.get(SharePlatform.WEIXIN);
        weixinPlatformConfig.appId = appId;
        weixinPlatformConfig.appKey = appKey;
        final PlatformConfig weixinCirclePlatformConfig =
            platformConfigs.get(SharePlatform.WEIXIN_CIRCLE);
        weixinCirclePlatformConfig.appId = appId;
        weixinCirclePlatformConfig.appKey = appKey;
    }

    /**
     * As with Sina, the appId argument is stored in appSecret.
     */
    public static void setTwitterConfig(String appId, String appKey) {
        final PlatformConfig twitterPlatformConfig = platformConfigs.get(SharePlatform.TWITTER);
        twitterPlatformConfig.appSecret = appId;
        twitterPlatformConfig.appKey = appKey;
    }

    public static void setFacebookConfig(String appId) {
        final PlatformConfig facebookPlatformConfig = platformConfigs.get(SharePlatform.FACEBOOK);
        facebookPlatformConfig.appId = appId;
    }

    /**
     * Returns the shared object itself, or null for a platform with no entry.
     */
    public static PlatformConfig getPlatformConfig(SharePlatform platform) {
        return platformConfigs.get(platform);
    }

    /**
     * The appId argument becomes appKey, the field Analytics passes to each statistics service; id
     * must be one of the two keys made in the static block.
     */
    public static void setStatisticConfig(String id, String appId, String channel) {
        final StatisticConfig statisticConfig = statisticConfigs.get(id);
        statisticConfig.appKey = appId;
        statisticConfig.channel = channel;
    }

    public static StatisticConfig getStatisticConfig(String id) {
        return statisticConfigs.get(id);
    }

    public static void setPushConfig(String id, String apiKey) {
        final PushConfig pushConfig = pushConfigs.get(id);
        pushConfig.apiKey = apiKey;
    }

}
