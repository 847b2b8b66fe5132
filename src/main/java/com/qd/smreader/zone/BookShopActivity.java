/*
 * Hosts a StyleLayout wired to a DataPuller and StyleViewBuilder, opens the shop home and keeps a
 * stack of the shop urls it has loaded. A clicked href carrying act=N opens in the layout and is
 * pushed; any other href goes to ShowInfoBrowserActivity. Back pops the stack and reloads the
 * previous url, finishing at the last one. On a book detail page, the top url's bookid shows the
 * bottom bar.
 */
package com.qd.smreader.zone;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.app.novelbook.R;
import com.qd.netprotocol.NdStyleFormData;
import com.qd.smreader.AbstractActivityGroup;
import com.qd.smreader.Analytics;
import com.qd.smreader.ServerUrls;
import com.qd.smreader.common.data.DataPuller;
import com.qd.smreader.zone.act.ActCodeResolver;
import com.qd.smreader.zone.ndaction.ActionHandler;
import com.qd.smreader.zone.ndaction.ActionUrl;
import com.qd.smreader.zone.style.StyleViewBuilder;
import com.qd.smreader.zone.style.view.StyleLayout;
import com.qd.smreader.zone.style.view.SuperStyleView;
import com.qd.smreaderlib.log.Logger;

import java.util.ArrayList;

/**
 * The book shop: shop pages open in its StyleLayout, other links in the browser screen.
 */
public class BookShopActivity extends Activity implements StyleLayout.DataListener, SuperStyleView.OnStyleClickListener {
    private StyleLayout styleLayout;
    /**
     * The shop pages opened, the one shown last.
     */
    private final ArrayList<String> urls = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        styleLayout = new StyleLayout(this);
        styleLayout.setId(R.id.style_layout);
        setContentView(styleLayout);
        styleLayout.setDataPuller(new DataPuller(this));
        styleLayout.setStyleViewBuilder(new StyleViewBuilder());
        styleLayout.setOnStyleClickListener(this);
        styleLayout.setLayoutListener(this);
        open(ServerUrls.BOOK_SHOP_HOME);
    }

    private void open(String url) {
        // Pushing before loading keeps the top of urls equal to the page being loaded, which
        // onDataLoaded and onLoadError read.
        urls.add(url);
        styleLayout.loadUrl(url, false);
    }

    @Override
    public void onStyleClick(View view, String href) {
        // service?act=3001 resolves to 3001 and stays in the shop; a url without act=N resolves to
        // -1 and opens in the browser.
        if (ActCodeResolver.resolve(href) != -1) {
            open(href);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("code_visit_url", href);
            AbstractActivityGroup.Launcher.start(this, ShowInfoBrowserActivity.class, bundle, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // The stack never drops below the home entry, so get(size - 1) elsewhere always finds an
        // element.
        if (urls.size() > 1) {
            urls.remove(urls.size() - 1);
            styleLayout.loadUrlFull(-1, urls.get(urls.size() - 1), null, StyleLayout.StyleRequest.LoadAction.GO_BACK,
                    false, false, true, false, null);
        } else {
            finish();
        }
    }

    @Override
    public void onDataLoaded(NdStyleFormData formData) {
        if (styleLayout.isBookDetailPage()) {
            String url = urls.get(urls.size() - 1);
            ActionUrl.Parsed parsed = new ActionUrl.Parsed(url);
            // handle fills parsed's values from the url's query, and without it getParam returns
            // null. For a url ending ?act=3002&bookid=55, the bottom view gets 55.
            ActionHandler.handle(parsed, url);
            styleLayout.showDetailBottomView(parsed.getParam("bookid"));
        }
    }

    @Override
    public void onLoadError() {
        Logger.error("book shop page failed: " + urls.get(urls.size() - 1));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.resumeStatistics(this);
        styleLayout.resumeStyleViews();
    }

    @Override
    protected void onPause() {
        // Style views pause before statistics and super, the reverse of onResume.
        styleLayout.pauseStyleViews();
        Analytics.pauseStatistics(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        styleLayout.destroy();
        super.onDestroy();
    }
}
