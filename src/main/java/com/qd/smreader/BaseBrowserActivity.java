/*
 * Browser screen that loads the intent's code_visit_url into the main web view. Each view's
 * SuperWebViewClient reports to a listener holding this activity, and the package-private methods
 * below drive the loading and error views, the pageHandled flag and the title. retryLoad puts the
 * same url into the secondary view, and onLoadComplete titles the screen from whichever view is
 * visible.
 */
package com.qd.smreader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.novelbook.R;
import com.qd.smreader.common.view.SuperWebViewClient;
import com.qd.smreader.zone.thirdpart.ShareCallbackHost;

/**
 * A web page with a retry view: when the main view fails, the page is loaded again into the
 * secondary view while the error view shows.
 */
public abstract class BaseBrowserActivity extends Activity {
    WebView webView;
    WebView secondaryWebView;
    TextView titleView;
    String visitUrl;
    boolean clearHistoryPending;
    boolean hideOnError = true;
    private View loadingView;
    private View errorView;
    private boolean pageHandled;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_browser);
        titleView = findViewById(R.id.title);
        webView = findViewById(R.id.webView);
        secondaryWebView = findViewById(R.id.secondaryWebView);
        loadingView = findViewById(R.id.loadingView);
        errorView = findViewById(R.id.errorView);
        // The main and secondary views report their page events back to this activity through
        // different listeners.
        webView.setWebViewClient(new SuperWebViewClient(new BrowserPageListener(this)));
        secondaryWebView.setWebViewClient(new SuperWebViewClient(new BrowserErrorListener(this)));
        findViewById(R.id.reloadbtn).setOnClickListener(new ReloadClickListener(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(true);
        // Pages in the main view can call this object under the JavaScript name ShareCallback.
        webView.addJavascriptInterface(new ShareCallbackHost(new BrowserLinkHandler(this)), "ShareCallback");
        visitUrl = getIntent().getStringExtra("code_visit_url");
        // Raised before the first load, so it is already set when that load's events arrive.
        clearHistoryPending = true;
        webView.loadUrl(visitUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.resumeStatistics(this);
    }

    @Override
    protected void onPause() {
        // Statistics pause before super.onPause, the reverse of onResume, where they start after
        // super.onResume.
        Analytics.pauseStatistics(this);
        super.onPause();
    }

    /**
     * Loads the page again into the secondary view, which the error listener watches.
     */
    void retryLoad() {
        secondaryWebView.setVisibility(View.VISIBLE);
        secondaryWebView.loadUrl(visitUrl);
    }

    void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    void showLoadError() {
        errorView.setVisibility(View.VISIBLE);
    }

    void hideLoadError() {
        errorView.setVisibility(View.GONE);
    }

    boolean isPageHandled() {
        return pageHandled;
    }

    /**
     * Marks the page as handled and shows the main view, which onLoadComplete then takes as the
     * title source.
     */
    void onPageShown() {
        pageHandled = true;
        webView.setVisibility(View.VISIBLE);
    }

    void onReload() {
        pageHandled = false;
    }

    void onLoadComplete() {
        // The main view counts as shown only when it is visible; otherwise the title comes from
        // the secondary retry view. An empty title leaves the old text in place.
        WebView shown = webView.getVisibility() == View.VISIBLE ? webView : secondaryWebView;
        if (!TextUtils.isEmpty(shown.getTitle())) {
            titleView.setText(shown.getTitle());
        }
    }
}
