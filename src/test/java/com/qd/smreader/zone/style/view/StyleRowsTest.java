/*
 * Checks the behaviour of single rows in the book shop's StyleLayout. It covers the floating
 * detail and comment bars, the row chosen under model code 1, batch changes, tab choices kept per
 * row, and paging. It also covers searches and their statistics, clicks that open pages or the
 * browser, and the pause, resume, destroy, colour filter and touch hooks. Each test opens the shop
 * afresh and waits through Shop for every page change.
 */
package com.qd.smreader.zone.style.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qd.netprotocol.NdDataHelper;
import com.qd.smreader.ServerUrls;
import com.qd.smreader.bookshelf.newbookshelf.BookshelfManager;
import com.qd.smreader.zone.BookShopActivity;
import com.qd.smreader.zone.ShowInfoBrowserActivity;
import com.qd.smreader.zone.style.view.form.MockDetailBottomFormView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StyleRowsTest {
    private ActivityController<BookShopActivity> controller;
    private StyleLayout layout;

    @Before
    public void openShop() throws Exception {
        controller = Shop.open();
        layout = Shop.layout(controller);
    }

    private void open(String url) throws InterruptedException {
        // Opens an address the way a row click does, then waits until the new page is shown.
        Shop.load(layout, () -> controller.get().onStyleClick(null, url));
    }

    /** The buttons a row shows, in order. */
    private static ArrayList<Button> buttons(View view, ArrayList<Button> found) {
        // Only visible buttons are collected, depth first, so index 0 is the first visible button
        // inside the row.
        if (view instanceof Button && view.getVisibility() == View.VISIBLE) {
            found.add((Button) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            buttons(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given time, which includes delayed
        // ones such as scroll handling and timed row updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void detailPageFloatsAddToShelfUntilAdded() throws Exception {
        // A bottom padding is set first so the test can later see it removed when the detail bar
        // goes.
        layout.listView.setPadding(0, 0, 0, 50);
        open(Shop.DETAIL);
        View bottom = layout.getDetailBottomView();
        assertEquals(View.VISIBLE, bottom.findViewById(MockDetailBottomFormView.ID_ADD_SHELF).getVisibility());
        // Adding to the shelf swaps the add button for the in-shelf one at once. Going back then
        // removes the bar and resets the list's bottom padding to 0.
        bottom.findViewById(MockDetailBottomFormView.ID_ADD_SHELF).performClick();
        assertTrue(BookshelfManager.getInstance().isInBookshelf("1002", false));
        assertEquals(View.GONE, bottom.findViewById(MockDetailBottomFormView.ID_ADD_SHELF).getVisibility());
        assertEquals(View.VISIBLE, bottom.findViewById(MockDetailBottomFormView.ID_IN_SHELF).getVisibility());
        Shop.load(layout, controller.get()::onBackPressed);
        assertNull(layout.getDetailBottomView());
        assertEquals(0, layout.listView.getPaddingBottom());
    }

    @Test
    public void commentBarFloatsAtBottomAndIsRebuilt() throws Exception {
        open(Shop.DETAIL);
        // The comment bar is found by its tag, and a refresh must build a new bar instead of
        // reusing the old one.
        View bar = layout.findViewWithTag("isMock16FloatView");
        assertTrue(Shop.text(bar).contains("Comments"));
        assertEquals(3, layout.styleAdapter.getCount());
        Shop.load(layout, () -> layout.refresh(true, true));
        assertNotSame(bar, layout.findViewWithTag("isMock16FloatView"));
    }

    @Test
    public void modelCode1JumpsToSignInThenRewardOnce() throws Exception {
        // With model code 1, the detail page selects row 2 and stores a flower count of 5 and no
        // egg. After sign-in, a refresh selects row 0 instead.
        layout.setModelCode(1);
        open(Shop.DETAIL);
        assertEquals(2, layout.listView.getSelectedItemPosition());
        assertEquals(5, layout.getInt("data_num_flower"));
        assertFalse(layout.getBoolean("data_has_egg"));
        NdDataHelper.signIn();
        Shop.load(layout, () -> layout.refresh(true, true));
        assertEquals("no second jump, to the reward", 0, layout.listView.getSelectedItemPosition());

        // In a newly opened shop, with sign-in already done, the detail page selects row 1.
        layout.destroy();
        controller = Shop.open();
        layout = Shop.layout(controller);
        layout.setModelCode(1);
        open(Shop.DETAIL);
        assertEquals(1, layout.listView.getSelectedItemPosition());
    }

    @Test
    public void changeBatchShowsNextBatchAndKeepsIt() throws Exception {
        assertTrue(Shop.text(Shop.row(layout, 1)).contains("The Silent River"));
        // The row's first visible button shows the next batch. Scrolling the row away and back
        // must keep that batch, and only a full refresh brings the first batch back.
        buttons(Shop.row(layout, 1), new ArrayList<Button>()).get(0).performClick();
        Shop.await(() -> Shop.text(Shop.row(layout, 1)).contains("Night Train"));
        layout.listView.setSelection(3);
        idle(100);
        layout.listView.setSelection(0);
        idle(100);
        assertTrue(Shop.text(Shop.row(layout, 1)).contains("Night Train"));
        Shop.load(layout, () -> layout.refresh(true, false));
        assertTrue(Shop.text(Shop.row(layout, 1)).contains("The Silent River"));
    }

    @Test
    public void tabChoiceIsKeptAcrossPages() throws Exception {
        // The second button of row 2 picks tab 1 and stores it under tabIndexKey(2). The row then
        // shows that tab's books, and still does after a visit to the detail page and back.
        buttons(Shop.row(layout, 2), new ArrayList<Button>()).get(1).performClick();
        idle(100);
        assertEquals(1, layout.getInt(StyleLayout.tabIndexKey(2)));
        assertTrue(Shop.text(Shop.row(layout, 2)).contains("Iron Sword"));
        assertFalse(Shop.text(Shop.row(layout, 2)).contains("Mountain Song"));
        open(Shop.DETAIL);
        Shop.load(layout, controller.get()::onBackPressed);
        assertTrue(Shop.text(Shop.row(layout, 2)).contains("Iron Sword"));
    }

    @Test
    public void pagingAppendsPagesUntilAllAreLoaded() throws Exception {
        // There is no footer while only the first page is shown. Reaching row 3, the end of the
        // list, adds a footer and starts pulling page 2.
        assertEquals(0, layout.footerContainer.getChildCount());
        layout.listView.setSelection(3);
        idle(100);
        assertEquals(1, layout.footerContainer.getChildCount());
        assertTrue("the list's end pulls page 2", layout.pendingRefresh);
        // At most three more scrolls to the last item pull the remaining pages until the footer
        // goes. By then pageInfo's form holds 12 items.
        for (int i = 0; i < 3 && layout.footerContainer.getChildCount() > 0; i++) {
            layout.listView.setSelection(layout.listView.getCount() - 1);
            Shop.await(() -> !layout.pendingRefresh);
        }
        assertEquals(12, layout.pageInfo.data.dataItemList.size());
        assertEquals(0, layout.footerContainer.getChildCount());
        assertTrue(Shop.text(layout.listView).contains("Deep Signal"));
    }

    @Test
    public void searchesReportAndPostTheirBodies() throws Exception {
        // The search with no results must be logged before the one with results; both are event
        // 40010, each with its own label.
        Shop.load(layout, () -> layout.loadUrl(ServerUrls.SERVER + "service?act=5001&searchurl=1&KeyWord=zzz", false));
        Shop.load(layout, () -> layout.loadUrl(ServerUrls.SERVER + "service?act=5001&searchurl=1&KeyWord=moon", false));
        String log = ShadowLog.getLogsForTag("Umeng").toString();
        assertTrue(log.indexOf("event 40010 搜索中_搜索无结果") < log.indexOf("event 40010 搜索中_搜索有结果"));
        // With these books on the shelf, the recommend search gives 10 items and the shown list
        // lacks The Silent River.
        BookshelfManager.getInstance().add("1001");
        BookshelfManager.getInstance().add("1003");
        Shop.load(layout, () -> layout.loadUrl(ServerUrls.SERVER + "service?act=5001&searchurl=1&searchtype=recommend", false));
        assertEquals(10, layout.getFormData().formList.get(0).dataItemList.size());
        assertFalse(Shop.text(layout.listView).contains("The Silent River"));
        // With the filter bytes in the layout's arguments, the formtype 68 page reports 4 records
        // and sets toVipMonth to 1 in the userNav preferences.
        Bundle arguments = new Bundle();
        arguments.putByteArray("filter", "category=Wuxia".getBytes());
        layout.setArguments(arguments);
        Shop.load(layout, () -> layout.loadUrl(ServerUrls.BOOK_SHOP_HOME + "&formtype=68", false));
        assertEquals(4, layout.getFormData().recordNum);
        assertEquals(1, controller.get().getSharedPreferences("userNav", Context.MODE_PRIVATE).getInt("toVipMonth", 0));
    }

    @Test
    public void clicksOpenShopPagesInLayoutAndLinksInBrowser() throws Exception {
        // The banner's text changes as time passes; after 6.1 s of idling it shows the entry
        // asserted here.
        idle(6100);
        TextView banner = (TextView) ((ViewGroup) ((ViewGroup) Shop.row(layout, 0).getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals("Glass Garden - Cara Wu", banner.getText().toString());
        // A banner click opens the browser activity, while the first book in row 3 opens its
        // detail page inside the layout.
        banner.performClick();
        assertEquals(ShowInfoBrowserActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        layout.listView.setSelection(3);
        idle(100);
        View firstBook = ((ViewGroup) ((ViewGroup) ((ViewGroup) Shop.row(layout, 3).getChildAt(0)).getChildAt(0)).getChildAt(0)).getChildAt(1);
        Shop.load(layout, firstBook::performClick);
        assertTrue(layout.isBookDetailPage());
    }

    @Test
    public void rowsPauseResumeDestroyFilterAndTouch() throws Exception {
        TextView banner = (TextView) ((ViewGroup) ((ViewGroup) Shop.row(layout, 0).getChildAt(0)).getChildAt(0)).getChildAt(0);
        CharSequence first = banner.getText();
        // While paused, the banner keeps its text over 3.5 s. After resume the text changes, and
        // after destroy it stops changing again.
        layout.pauseStyleViews();
        idle(3500);
        assertEquals(first, banner.getText());
        layout.resumeStyleViews();
        idle(3500);
        assertNotSame(first, banner.getText());
        layout.destroy();
        CharSequence shown = banner.getText();
        idle(3500);
        assertEquals(shown, banner.getText());

        ColorFilter filter = new PorterDuffColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP);
        // The filter reaches the row backgrounds once the posted tasks have run.
        layout.setColorFilter(filter);
        idle(100);
        assertEquals(filter, Shop.row(layout, 0).getBackground().getColorFilter());
        ArrayList<MotionEvent> touches = new ArrayList<MotionEvent>();
        // The listener receives the down event that the layout dispatches.
        layout.setOnInterceptTouchListener(touches::add);
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(1, touches.size());

        open(Shop.DETAIL);
        // After destroy the detail bar remains but no longer follows the shelf, so the in-shelf
        // button stays hidden when the book is added.
        layout.destroy();
        BookshelfManager.getInstance().add("1002");
        assertEquals(View.GONE, layout.getDetailBottomView().findViewById(MockDetailBottomFormView.ID_IN_SHELF).getVisibility());
        assertNotNull(layout.getDetailBottomView());
    }
}
