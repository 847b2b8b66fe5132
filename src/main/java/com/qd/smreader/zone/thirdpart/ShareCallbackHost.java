/*
 * Relays calls that page JavaScript makes on this bridge to a ShareCallback. Each exposed method
 * posts its argument to the main looper, so the callback runs on the main thread in the order the
 * page called.
 */
package com.qd.smreader.zone.thirdpart;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * The page's JavaScript bridge: hands title and url to the callback on the main thread.
 */
public final class ShareCallbackHost {
    public interface ShareCallback {
        void onTitleChanged(String title);

        void onUrlSelected(String url);
    }

    private final ShareCallback callback;
    /**
     * Bound to the main looper when the host is built, so posted callbacks run on the UI thread
     * whichever thread created the host.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ShareCallbackHost(ShareCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void setTitle(String title) {
        handler.post(() -> callback.onTitleChanged(title));
    }

    @JavascriptInterface
    public void openUrl(String url) {
        handler.post(() -> callback.onUrlSelected(url));
    }
}
