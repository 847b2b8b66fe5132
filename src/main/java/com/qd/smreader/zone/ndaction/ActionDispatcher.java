/*
 * Recognises ndaction:NAME(URL) links and hands their inner url to a callback.
 */
package com.qd.smreader.zone.ndaction;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ActionDispatcher {
    public interface Callback {
        void onAction(String url);
    }

    private static final Pattern ACTION = Pattern.compile("ndaction:(\\w+)\\((.*)\\)");

    /**
     * Takes an ndaction:NAME(URL) url: the inner URL goes to the callback. Other urls are left to
     * the caller.
     */
    public static boolean dispatch(String url, Callback callback) {
        // Plain web urls are refused before the pattern runs.
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        Matcher matcher = ACTION.matcher(url);
        if (!matcher.matches()) {
            return false;
        }
        callback.onAction(matcher.group(2));
        return true;
    }
}
