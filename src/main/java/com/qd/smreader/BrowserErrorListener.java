/*
 * Web view load callbacks for a browser activity, driven by its secondary web view. A failed load
 * shows the error display, hides the main web view and shows the secondary one. A finished load
 * clears the error and loading state.
 */
package com.qd.smreader;

import android.view.View;

import com.qd.smreader.common.view.SuperWebViewClient;

final class BrowserErrorListener implements SuperWebViewClient.WebViewClientListener {
    final BaseBrowserActivity activity;

    BrowserErrorListener(BaseBrowserActivity browserActivity) {
        activity = browserActivity;
    }

    @Override
    public final void onPageLoaded() {
        // Loads of about:blank, or calls made when there is no secondary view, leave the error and
        // loading displays as they are.
        if (activity.secondaryWebView != null && !"about:blank".equals(activity.secondaryWebView.getUrl())) {
            activity.hideLoadError();
            activity.hideLoading();
            activity.onLoadComplete();
        }
    }

    @Override
    public final void onLoadFailed() {
        activity.showLoadError();
        if (activity.webView != null) {
            activity.webView.setVisibility(View.GONE);
        }
        if (activity.secondaryWebView != null) {
            activity.secondaryWebView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onRetry() {
    }

    @Override
    public final void onLoadStarted() {
        if (activity.webView != null) {
            activity.webView.setVisibility(View.GONE);
        }
    }
}
