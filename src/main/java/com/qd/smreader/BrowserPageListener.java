/*
 * Load callbacks for the activity's main web view. A finished load hides the loading indicator and
 * re-enables network images. It then either completes the page display or only makes the view
 * visible, when the activity reports the page already handled. clearHistoryPending is a one-shot
 * flag: whichever of load start or load end sees it first clears the history and resets it.
 */
package com.qd.smreader;

import android.view.View;

import com.qd.smreader.common.view.SuperWebViewClient;
import com.qd.smreaderlib.log.Logger;

final class BrowserPageListener implements SuperWebViewClient.WebViewClientListener {
    final BaseBrowserActivity activity;

    BrowserPageListener(BaseBrowserActivity browserActivity) {
        activity = browserActivity;
    }

    @Override
    public final void onPageLoaded() {
        if (activity.webView != null) {
            activity.hideLoading();
            activity.webView.getSettings().setBlockNetworkImage(false);
            if (!activity.isPageHandled()) {
                activity.hideLoadError();
                activity.hideLoading();
                activity.onPageShown();
                if (activity.clearHistoryPending) {
                    activity.webView.clearHistory();
                    activity.clearHistoryPending = false;
                }
                activity.onLoadComplete();
            } else {
                activity.webView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onLoadFailed() {
        Logger.debug("Current Url : " + activity.webView.getUrl());
        activity.showLoadError();
        // When hideOnError is false, the failed page stays visible alongside the error display.
        if (activity.hideOnError && activity.webView != null) {
            activity.webView.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onLoadStarted() {
        if (activity.clearHistoryPending) {
            activity.webView.clearHistory();
            activity.clearHistoryPending = false;
        }
    }

    @Override
    public final void onRetry() {
        activity.retryLoad();
    }
}
