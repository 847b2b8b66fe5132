/*
 * Receives the url of an action: it parses the url, lets ActionHandler handle it, then has the
 * layout request data with the act code resolved from the url and the parsed content values. The
 * request, the cache and query flags and the latch are captured at construction and passed through
 * unchanged.
 */
package com.qd.smreader.zone.style.view;

import com.qd.smreader.zone.act.ActCodeResolver;
import com.qd.smreader.zone.ndaction.ActionDispatcher;
import com.qd.smreader.zone.ndaction.ActionHandler;
import com.qd.smreader.zone.ndaction.ActionUrl;

import java.util.concurrent.CountDownLatch;

/**
 * Loads the url inside an action url into the layout.
 */
final class LoadActionCallback implements ActionDispatcher.Callback {
    final StyleLayout layout;
    final StyleLayout.StyleRequest request;
    final boolean isCache;
    final boolean isQuery;
    final CountDownLatch latch;

    LoadActionCallback(StyleLayout styleLayout, StyleLayout.StyleRequest styleRequest, boolean cache, boolean query,
                       CountDownLatch countDownLatch) {
        layout = styleLayout;
        request = styleRequest;
        isCache = cache;
        isQuery = query;
        latch = countDownLatch;
    }

    @Override
    public final void onAction(String url) {
        ActionUrl.Parsed parsed = new ActionUrl.Parsed(url);
        ActionHandler.handle(parsed, url);
        layout.requestData(ActCodeResolver.resolve(url), url, request, parsed.getContentValues(), isCache, isQuery,
                latch);
    }
}
