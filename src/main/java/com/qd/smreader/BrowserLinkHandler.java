/*
 * Share-callback handler for a browser activity. A title change updates the activity's title view.
 * A selected url is turned into a full visit url, stored in the activity's visitUrl field and
 * opened in ShowInfoBrowserActivity.
 */
package com.qd.smreader;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qd.smreader.common.UrlUtils;
import com.qd.smreader.util.AppUtils;
import com.qd.smreader.zone.ShowInfoBrowserActivity;
import com.qd.smreader.zone.thirdpart.ShareCallbackHost;
import com.qd.smreaderlib.log.Logger;

final class BrowserLinkHandler implements ShareCallbackHost.ShareCallback {
    final BaseBrowserActivity activity;

    BrowserLinkHandler(BaseBrowserActivity browserActivity) {
        activity = browserActivity;
    }

    @Override
    public final void onTitleChanged(String title) {
        if (activity.titleView != null) {
            activity.titleView.setText(title);
        }
    }

    @Override
    public final void onUrlSelected(String url) {
        // visitUrl is overwritten on every selection, so the activity keeps only the latest one.
        activity.visitUrl = ServerUrls.VISIT_PREFIX + url;
        String token = AppUtils.getUrlToken();
        // Append the common parameters only when the url does not carry them yet
        if (!TextUtils.isEmpty(token) && !activity.visitUrl.contains(token)) {
            activity.visitUrl = UrlUtils.appendCommonParams(activity.visitUrl);
        }
        Logger.info(activity.visitUrl);
        Bundle bundle = new Bundle();
        bundle.putString("code_visit_url", activity.visitUrl);
        bundle.putBoolean("from_book_shop", true);
        // The bundle is passed along with FLAG_ACTIVITY_BROUGHT_TO_FRONT, and from_book_shop is
        // always true on this path.
        AbstractActivityGroup.Launcher
                .start(activity, ShowInfoBrowserActivity.class, bundle, Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    }

}
