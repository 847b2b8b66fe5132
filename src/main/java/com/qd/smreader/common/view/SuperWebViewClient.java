/*
 * Turns WebView callbacks into the listener's four events. Each page start clears the failed flag.
 * An error sets the flag and reports onLoadFailed, then onRetry. onPageLoaded fires at finish only
 * if no error has come since the start.
 */
package com.qd.smreader.common.view;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SuperWebViewClient extends WebViewClient {
    public interface WebViewClientListener {
        void onPageLoaded();

        void onLoadFailed();

        void onRetry();

        void onLoadStarted();
    }

    private final WebViewClientListener listener;
    private boolean failed;

    public SuperWebViewClient(WebViewClientListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        failed = false;
        listener.onLoadStarted();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!failed) {
            listener.onPageLoaded();
        }
    }

    /**
     * The engine calls this form for main-frame errors only.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Set before the calls so that an onPageFinished following the error skips onPageLoaded.
        failed = true;
        listener.onLoadFailed();
        listener.onRetry();
    }
}
