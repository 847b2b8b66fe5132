/*
 * Fills an ActionUrl.Parsed with a url's decoded query parameters.
 */
package com.qd.smreader.zone.ndaction;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public final class ActionHandler {

    public static void handle(ActionUrl.Parsed parsed, String url) {
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return;
        }
        // Everything after the first ? is split on &. A pair without = or with an empty name is
        // skipped, and a repeated name keeps its last value, so ?bookid=55&x gives only bookid=55.
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                parsed.values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }
}
