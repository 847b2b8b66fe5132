/*
 * Shared set-up for the book shop tests. open starts the shop server on the port of
 * ServerUrls.SERVER and opens the activity. await and load advance the main looper while
 * background loads finish, so tests can wait on conditions instead of fixed sleeps.
 */
package com.qd.smreader.zone.style.view;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.novelbook.R;
import com.qd.smreader.ServerUrls;
import com.qd.smreader.zone.BookShopActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the shop's server stand-in once on the port of ServerUrls, opens the book shop and waits
 * for its pages.
 */
final class Shop {
    static final String DETAIL = ServerUrls.SERVER + "service?act=8001&detailurl=1&bookid=1002";

    static ActivityController<BookShopActivity> open() throws Exception {
        try {
            // The server class is looked up by name and started by reflection. A BindException
            // means the port is already served, so only other failures are rethrown.
            Class.forName("BookStoreServer").getMethod("start", int.class).invoke(null, new URL(ServerUrls.SERVER).getPort());
        } catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof BindException)) {
                throw e;
            }
        }
        ActivityController<BookShopActivity> controller = Robolectric.buildActivity(BookShopActivity.class).setup();
        StyleLayout layout = layout(controller);
        // open returns only after the first page has arrived, so every test starts with the home
        // page's rows.
        await(() -> layout.getFormData() != null);
        return controller;
    }

    static StyleLayout layout(ActivityController<BookShopActivity> controller) {
        return controller.get().findViewById(R.id.style_layout);
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 10 ms for background threads and then runs main-looper tasks due
        // within the next 10 ms. After 500 rounds, about 5 s of sleep, the test fails with timed
        // out.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // A final 50 ms runs the layout work and callbacks that were posted just after the
        // condition became true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Starts a load and waits until a new page is shown. */
    static void load(StyleLayout layout, Runnable load) throws InterruptedException {
        // The page is compared by identity, so a page with the same content still counts as new.
        Object old = layout.getFormData();
        load.run();
        await(() -> layout.getFormData() != old);
    }

    /** The texts a view shows, one line each. */
    static String text(View view) {
        // Hidden views add nothing, and neither do any children they have.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            sb.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The row at an adapter position, as the list shows it now. */
    static StyleView row(StyleLayout layout, int position) {
        // getChildAt counts from the first visible row, so the position is made relative to it. A
        // row scrolled off screen gives null.
        return (StyleView) layout.listView.getChildAt(position - layout.listView.getFirstVisiblePosition());
    }
}
