/*
 * Click handler that reloads the activity's main web view, shows the loading indicator and calls
 * onReload; it does nothing when there is no web view.
 */
package com.qd.smreader;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {
    final BaseBrowserActivity activity;

    ReloadClickListener(BaseBrowserActivity browserActivity) {
        activity = browserActivity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.webView != null) {
            activity.webView.reload();
            activity.showLoading();
            activity.onReload();
        }
    }
}
