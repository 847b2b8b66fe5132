/*
 * Drives ShowInfoBrowserActivity by calling its WebViewClient callbacks directly, because the
 * shadow WebView fetches nothing itself. The activity holds a main WebView and a secondary one
 * that retries after a load error. The tests check which of these views, the loading view and the
 * error view are shown after each callback. They also cover the reload button, the JavaScript
 * bridge named ShareCallback and the statistics sessions that follow the activity lifecycle.
 */
package com.qd.smreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;

import com.app.novelbook.R;
import com.qd.smreader.util.SettingUtils;
import com.qd.smreader.zone.ShowInfoBrowserActivity;
import com.qd.smreader.zone.thirdpart.ShareCallbackHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private static final String URL = "http://localhost:18089/about";
    private ActivityController<ShowInfoBrowserActivity> controller;
    private BaseBrowserActivity activity;

    @Before
    public void open() {
        // The page address travels in the code_visit_url extra. setup() runs create, start and
        // resume, so the first load and the session start happen before any test body runs.
        Intent intent = new Intent(ApplicationInit.appContext, ShowInfoBrowserActivity.class).putExtra("code_visit_url", URL);
        controller = Robolectric.buildActivity(ShowInfoBrowserActivity.class, intent).setup();
        activity = controller.get();
    }

    private WebViewClient client(boolean secondary) {
        // Each WebView has its own client, so a callback must go to the client of the view it
        // names.
        return shadowOf(secondary ? activity.secondaryWebView : activity.webView).getWebViewClient();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void mainViewLifecycle() {
        assertEquals(URL, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, visibility(R.id.loadingView));
        // The first onPageStarted on the main view is expected to clear history and drop the
        // clearHistoryPending flag.
        client(false).onPageStarted(activity.webView, URL, null);
        assertTrue(shadowOf(activity.webView).wasClearHistoryCalled());
        assertFalse(activity.clearHistoryPending);
        client(false).onPageFinished(activity.webView, URL);
        assertEquals(View.GONE, visibility(R.id.loadingView));
        assertEquals(View.GONE, visibility(R.id.errorView));
        assertTrue(activity.isPageHandled());
        // A finished page must unblock network images, and a repeated finish must make a hidden
        // main view visible again.
        assertFalse(activity.webView.getSettings().getBlockNetworkImage());
        activity.webView.setVisibility(View.GONE);
        client(false).onPageFinished(activity.webView, URL);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        // An error swaps the views: the error view is shown and the main view is hidden.
        client(false).onReceivedError(activity.webView, -2, "down", URL);
        assertEquals(View.VISIBLE, visibility(R.id.errorView));
        assertEquals(View.GONE, activity.webView.getVisibility());
    }

    @Test
    public void retryViewAfterFailure() {
        client(false).onReceivedError(activity.webView, -2, "down", URL);
        // After an error in the main view, the same address is loaded into the secondary view as a
        // retry.
        assertEquals(URL, shadowOf(activity.secondaryWebView).getLastLoadedUrl());
        activity.webView.setVisibility(View.VISIBLE);
        // Once the retry starts, the main view is hidden again even if something made it visible
        // in the meantime.
        client(true).onPageStarted(activity.secondaryWebView, URL, null);
        assertEquals(View.GONE, activity.webView.getVisibility());
        client(true).onPageFinished(activity.secondaryWebView, URL);
        assertEquals(View.GONE, visibility(R.id.errorView));
        assertEquals(View.GONE, visibility(R.id.loadingView));
        // A finish for about:blank must not clear an error shown before it. An error during the
        // retry shows the error view yet keeps the secondary view visible.
        activity.showLoadError();
        activity.secondaryWebView.loadUrl("about:blank");
        client(true).onPageFinished(activity.secondaryWebView, "about:blank");
        assertEquals(View.VISIBLE, visibility(R.id.errorView));
        activity.secondaryWebView.setVisibility(View.GONE);
        client(true).onReceivedError(activity.secondaryWebView, -2, "down", URL);
        assertEquals(View.VISIBLE, visibility(R.id.errorView));
        assertEquals(View.VISIBLE, activity.secondaryWebView.getVisibility());
    }

    @Test
    public void reloadButton() {
        client(false).onPageFinished(activity.webView, URL);
        // With a page handled, the reload button calls reload once on the main view, shows loading
        // and clears the handled flag.
        activity.findViewById(R.id.reloadbtn).performClick();
        assertEquals(1, shadowOf(activity.webView).getReloadInvocations());
        assertEquals(View.VISIBLE, visibility(R.id.loadingView));
        assertFalse(activity.isPageHandled());
        activity.hideLoading();
        // With no main view, the click must not throw and must leave loading hidden.
        activity.webView = null;
        activity.findViewById(R.id.reloadbtn).performClick();
        assertEquals(View.GONE, visibility(R.id.loadingView));
    }

    @Test
    public void pageBridgeSetsTitleAndOpensLinks() {
        ShareCallbackHost host = (ShareCallbackHost) shadowOf(activity.webView).getJavascriptInterface("ShareCallback");
        host.setTitle("书城");
        host.openUrl("http://a/b");
        // Bridge calls post to the main looper, so the looper must be idled before the title and
        // the started activity can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("书城", activity.titleView.getText().toString());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowInfoBrowserActivity.class.getName(), next.getComponent().getClassName());
        // A link opens another browser activity, with VISIT_PREFIX put before the link and
        // from_book_shop set.
        assertEquals(ServerUrls.VISIT_PREFIX + "http://a/b", next.getStringExtra("code_visit_url"));
        assertTrue(next.getBooleanExtra("from_book_shop", false));
        // Once a user token is stored, a link without it gets the token appended, and a link
        // already carrying it is passed on unchanged. The assertions expect the intent from the
        // later openUrl to be returned first.
        SettingUtils.putValue("user", "token", "tk", String.class);
        host.openUrl("http://a/c?token=tk");
        host.openUrl("http://a/c");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ServerUrls.VISIT_PREFIX + "http://a/c&token=tk",
                shadowOf(activity).getNextStartedActivity().getStringExtra("code_visit_url"));
        assertEquals(ServerUrls.VISIT_PREFIX + "http://a/c?token=tk",
                shadowOf(activity).getNextStartedActivity().getStringExtra("code_visit_url"));
    }

    @Test
    public void statisticsFollowTheActivity() {
        String start = "session start ShowInfoBrowserActivity";
        // Resuming the activity is expected to start a session named after it, and pausing through
        // the controller stops that session.
        assertTrue(ShadowLog.getLogsForTag("Umeng").stream().anyMatch(item -> item.msg.equals(start)));
        controller.pause();
        assertTrue(ShadowLog.getLogsForTag("BaiduStat").stream()
                .anyMatch(item -> item.msg.equals("session stop ShowInfoBrowserActivity")));
    }
}
