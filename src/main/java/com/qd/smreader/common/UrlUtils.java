/*
 * Builds request urls against the shop's server and the saved token.
 */
package com.qd.smreader.common;

import com.qd.smreader.ServerUrls;
import com.qd.smreader.util.AppUtils;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlUtils {

    public static String appendCommonParams(String url) {
        // Adds the token with & when the url already has a query and with ? otherwise, so a?x=1
        // becomes a?x=1&token=T.
        return url + (url.contains("?") ? "&" : "?") + "token=" + AppUtils.getUrlToken();
    }

    /**
     * Resolves a url relative to the shop's server; absolute urls stay as they are.
     */
    public static String normalize(String url) {
        try {
            // A relative path such as book/1 is joined onto SERVER. A malformed url surfaces as
            // IllegalArgumentException whose message is that url.
            return new URL(new URL(ServerUrls.SERVER), url).toString();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(url, e);
        }
    }
}
