/*
 * Lists the share targets, each with its display name in the name field; the order of the
 * constants sets ordinal().
 */
package com.qd.smreader.share;

public enum SharePlatform {
    QQ("QQ"), QZONE("QQ空间"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), SINA("新浪微博"), TWITTER("Twitter"),
    FACEBOOK("Facebook");

    /**
     * The name shown to the user.
     */
    public final String name;

    SharePlatform(String name) {
        this.name = name;
    }
}
