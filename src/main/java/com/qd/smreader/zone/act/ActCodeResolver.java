/*
 * Finds a url's act code.
 */
package com.qd.smreader.zone.act;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ActCodeResolver {
    private static final Pattern ACT = Pattern.compile("[?&]act=(\\d+)");

    /**
     * The number after act=, -1 when the url has none.
     */
    public static int resolve(String url) {
        // Null reads as empty. act must follow ? or &, so x?act=7 gives 7 and x?pact=7 gives -1.
        // Digits beyond int range throw NumberFormatException.
        Matcher matcher = ACT.matcher(url == null ? "" : url);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
    }
}
