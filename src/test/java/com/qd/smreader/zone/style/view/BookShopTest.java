/*
 * Exercises StyleLayout inside the book shop activity against the shop server. It covers page
 * loads and their row counts, failures, the refresh paths, back history with its list position and
 * per-page values, cached pages after state restore, and ndaction addresses. Each test gets a
 * freshly opened shop whose layout reports to one listener that appends to calls. A test can then
 * wait for the error, loaded, over and cache notes or compare their order.
 */
package com.qd.smreader.zone.style.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import com.app.novelbook.R;
import com.qd.netprotocol.NdStyleFormData;
import com.qd.smreader.ServerUrls;
import com.qd.smreader.common.data.DataPuller;
import com.qd.smreader.common.data.PullListener;
import com.qd.smreader.zone.BookShopActivity;
import com.qd.smreader.zone.style.StyleViewBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import android.support.v4.widget.SwipeRefreshLayout;

@RunWith(RobolectricTestRunner.class)
public class BookShopTest {
    private ActivityController<BookShopActivity> controller;
    private StyleLayout layout;
    private final ArrayList<String> calls = new ArrayList<String>();
    /**
     * Notes each callback as one word in calls; comparing indexes of the same word shows whether a
     * callback came again.
     */
    private final StyleLayout.DataListener listener = new StyleLayout.DataListener() {
        @Override
        public void onLoadError() {
            calls.add("error");
        }

        @Override
        public void onDataLoaded(NdStyleFormData formData) {
            calls.add("loaded");
        }
    };

    @Before
    public void openShop() throws Exception {
        controller = Shop.open();
        layout = Shop.layout(controller);
        layout.setLayoutListener(listener);
        // The note over is added when the book store reload finishes, alongside loaded.
        layout.setBookStoreReloadOver(() -> calls.add("over"));
    }

    /** A layout set up as the book shop sets up its own, with a puller that notes what it is asked. */
    private StyleLayout newLayout() {
        // This layout is built here rather than taken from the layout file, so it has only what is
        // set below. Its DataPuller notes cache before delegating, which shows whether a load went
        // through the cache path. setContentView makes it the layout attached to the window.
        StyleLayout other = new StyleLayout(controller.get());
        other.setDataPuller(new DataPuller(controller.get()) {
            @Override
            public void pullCached(Source source, int act, Class<?> cls, PullResult result, String key,
                                   boolean checkOverdue, PullListener listener) {
                calls.add("cache");
                super.pullCached(source, act, cls, result, key, checkOverdue, listener);
            }
        });
        other.setStyleViewBuilder(new StyleViewBuilder());
        controller.get().setContentView(other);
        return other;
    }

    private View errorView(StyleLayout styleLayout) {
        // The error view is taken to be the parent of the reload button.
        return (View) styleLayout.findViewById(R.id.reloadbtn).getParent();
    }

    @Test
    public void openPageShowsRowsAndEndsLoading() throws Exception {
        // The home page opens with 4 rows and the detail page has 3. Loading stays visible until
        // loaded is noted, and over has been reported by then.
        assertEquals(4, layout.styleAdapter.getCount());
        assertTrue(Shop.text(Shop.row(layout, 1)).contains("Hot"));
        layout.loadUrl(Shop.DETAIL, false);
        assertTrue(layout.isLoadingVisible());
        Shop.await(() -> calls.contains("loaded"));
        assertEquals(3, layout.styleAdapter.getCount());
        assertFalse(layout.isLoadingVisible());
        assertTrue(calls.contains("over"));
        // A down at y=0 followed by a move to y=400 is a downward drag, which is expected to start
        // a header refresh.
        layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        layout.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 400, 0));
        assertTrue("pull-to-refresh enabled", layout.isHeaderViewRefresh());
    }

    @Test
    public void failureShowsErrorOrToast() throws Exception {
        // For the shop's own layout, this failing request gives a toast and no error callback. For
        // the layout built by newLayout it gives the callback and shows the error view.
        layout.loadUrl(ServerUrls.SERVER + "service?act=8001&bookid=9", false);
        Shop.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(controller.get().getString(R.string.tip_net_process), ShadowToast.getTextOfLatestToast());
        assertFalse(calls.contains("error"));
        StyleLayout other = newLayout();
        other.setLayoutListener(listener);
        other.loadUrl(ServerUrls.SERVER + "service?act=8001&bookid=9", false);
        Shop.await(() -> calls.contains("error"));
        assertEquals(View.VISIBLE, errorView(other).getVisibility());
        other.findViewById(R.id.reloadbtn).performClick();
        assertTrue(other.isLoadingVisible());
        // lastIndexOf passes indexOf only once error has been noted twice, which proves the reload
        // click made another request that failed again.
        Shop.await(() -> calls.lastIndexOf("error") > calls.indexOf("error"));
    }

    @Test
    public void refreshesReloadAndStopSpinners() throws Exception {
        // Page 2 of the home list has 1 row. refreshRemovingParams drops pageindex=2 from the
        // current address, which brings page 1 back with 4 rows.
        Shop.load(layout, () -> layout.loadUrl(ServerUrls.SERVER + "service?act=3001&pageindex=2", false));
        assertEquals(1, layout.styleAdapter.getCount());
        Shop.load(layout, () -> layout.refreshRemovingParams("pageindex=2"));
        assertEquals(4, layout.styleAdapter.getCount());
        // Because this swipe layout is already refreshing, the test can show that finishing the
        // header refresh also stops the swipe spinner.
        SwipeRefreshLayout swipe = new SwipeRefreshLayout(controller.get(), null);
        swipe.setRefreshing(true);
        layout.setSwipeRefreshLayout(swipe);
        Shop.load(layout, () -> {
            layout.doHeaderViewRefresh();
            assertTrue(layout.isHeaderViewRefresh());
        });
        assertFalse(layout.isHeaderViewRefresh());
        assertFalse(swipe.isRefreshing());
        // handlePulled with an empty forms list is expected to leave the 4 rows already shown in
        // place.
        layout.handlePulled(3001, new NdStyleFormData("{\"forms\":[]}".getBytes()), new StyleLayout.StyleRequest(5));
        assertEquals(4, layout.styleAdapter.getCount());
    }

    @Test
    public void backShowsFirstPageAtItsPositionWithItsState() throws Exception {
        // Position 2 and mark=7 belong to the home page. The detail page starts with its own
        // values, so mark reads 0 there.
        layout.listView.setSelection(2);
        Shop.await(() -> layout.listView.getFirstVisiblePosition() == 2);
        layout.putInt("mark", 7);
        Shop.load(layout, () -> controller.get().onStyleClick(null, Shop.DETAIL));
        assertEquals(3, layout.styleAdapter.getCount());
        assertEquals(0, layout.getInt("mark"));
        layout.putInt("mark", 3);
        // Back restores the home page's mark and list position in place of the detail page's 3. A
        // second back finds no history left and finishes the activity.
        Shop.load(layout, controller.get()::onBackPressed);
        assertEquals(7, layout.getInt("mark"));
        assertEquals(2, layout.listView.getFirstVisiblePosition());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());

        // Each tab keeps its own values: mark=1 set on tab 0 reads 0 on tab 1 and returns when tab
        // 0 is shown again.
        Shop.load(layout, () -> layout.loadUrlWithTab(0, ServerUrls.BOOK_SHOP_HOME, false));
        layout.putInt("mark", 1);
        Shop.load(layout, () -> layout.loadUrlWithTab(1, Shop.DETAIL, false));
        assertEquals(0, layout.getInt("mark"));
        Shop.load(layout, () -> layout.loadUrlWithTab(0, ServerUrls.BOOK_SHOP_HOME, false));
        assertEquals(1, layout.getInt("mark"));
    }

    @Test
    public void savedStateReadsCacheAtSavedPosition() throws Exception {
        // The home page is loaded again and scrolled to position 2, so the saved state holds that
        // position.
        Shop.load(layout, () -> layout.refresh(true, false));
        layout.listView.setSelection(2);
        Shop.await(() -> layout.listView.getFirstVisiblePosition() == 2);
        Parcelable state = layout.onSaveInstanceState();
        StyleLayout restored = newLayout();
        // Restoring the state makes the next load read from the cache and scroll to the saved
        // position. The form data is present after a single idle, without waiting for the server.
        restored.onRestoreInstanceState(state);
        restored.loadUrl(ServerUrls.BOOK_SHOP_HOME, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("read from the cache, not the server", restored.getFormData());
        assertTrue(calls.contains("cache"));
        Shop.await(() -> restored.listView.getChildCount() > 0);
        assertEquals(2, restored.listView.getFirstVisiblePosition());

        // Setting every cache file's time back to 1000 ms makes the cache overdue. The restored
        // load must then fetch again, which rewrites a file and moves its time forward.
        File cache = new File(controller.get().getCacheDir(), "pull");
        for (File file : cache.listFiles()) {
            file.setLastModified(1000L);
        }
        StyleLayout overdue = newLayout();
        overdue.onRestoreInstanceState(state);
        overdue.loadUrl(ServerUrls.BOOK_SHOP_HOME, false);
        Shop.await(() -> cache.listFiles()[0].lastModified() > 1000L);
        // With the cache emptied, the restored load falls back to the server and still shows 4
        // rows.
        for (File file : cache.listFiles()) {
            assertTrue(file.delete());
        }
        StyleLayout missing = newLayout();
        missing.onRestoreInstanceState(state);
        missing.loadUrl(ServerUrls.BOOK_SHOP_HOME, false);
        Shop.await(() -> missing.getFormData() != null);
        assertEquals(4, missing.styleAdapter.getCount());
    }

    @Test
    public void actionUrlLoadsItsInnerUrl() throws Exception {
        // An ndaction address is unwrapped and its inner address is loaded, here the detail page.
        Shop.load(layout, () -> layout.loadUrl("ndaction:readdetail(" + Shop.DETAIL + ")", false));
        assertEquals(3, layout.styleAdapter.getCount());
    }
}
