/*
 * Turns one form into a view for a row: a rotating banner for banner forms, otherwise a vertical
 * block with an optional title, a body chosen by the form's style, and a change-batch button when
 * the form has a change url. Clicks go back through the row: links to performStyleClick, tab
 * choices to reportTabIndex, and the change button writes its request into the row's bundle before
 * calling refreshRows. Tab name lists are cached per form object until reset.
 */
package com.qd.smreader.zone.style;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.novelbook.R;
import com.qd.netprotocol.FormEntity;
import com.qd.netprotocol.NdDataConst;
import com.qd.netprotocol.NdDataHelper;
import com.qd.smreader.util.AppUtils;
import com.qd.smreader.zone.style.view.StyleView;
import com.qd.smreader.zone.style.view.form.MockDetailBottomFormView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the views of one form of a row.
 */
public class StyleViewBuilder {
    /**
     * The tab names of each tabbed form, in the order they first appear.
     */
    private final HashMap<FormEntity, ArrayList<String>> tabNames = new HashMap<FormEntity, ArrayList<String>>();

    /**
     * The marker that a url of this name carries.
     */
    public static String keyOf(String name) {
        // For example, keyOf("tab") gives "tab=1".
        return name + "=1";
    }

    public void reset() {
        // Clears the cached tab lists, so the next build recomputes them from the forms' items.
        tabNames.clear();
    }

    public View build(StyleView row, FormEntity form) {
        Context context = row.getContext();
        if (form.style == NdDataConst.FormStyle.BANNER) {
            // Banners get no title, no padding and no change button.
            return new BannerView(row, form.dataItemList);
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = AppUtils.dpToPx(8F);
        layout.setPadding(padding, padding, padding, padding);
        if (!TextUtils.isEmpty(form.title)) {
            TextView title = new TextView(context);
            title.setText(form.title);
            title.setTextSize(17F);
            layout.addView(title);
        }
        switch (form.style) {
            case TAB:
                buildTabs(row, form, layout);
                break;
            case SIGN_IN:
                Button signIn = new Button(context);
                // The label and enabled state come from NdDataHelper.needSignIn at build time; a
                // click then shows the signed-in state once signIn returns.
                signIn.setText(NdDataHelper.needSignIn() ? R.string.sign_in : R.string.signed_in);
                signIn.setEnabled(NdDataHelper.needSignIn());
                signIn.setOnClickListener(v -> {
                    NdDataHelper.signIn();
                    signIn.setText(R.string.signed_in);
                    signIn.setEnabled(false);
                });
                layout.addView(signIn);
                break;
            case DETAIL_WEB:
                for (FormEntity.StyleForm item : form.dataItemList) {
                    // Every item of this style is cast to StyleForm8 and shown as one line of its
                    // flower and egg counts.
                    FormEntity.StyleForm8 form8 = (FormEntity.StyleForm8) item;
                    addText(layout, context.getString(R.string.detail_counts, form8.flowerNum, form8.eggNum));
                }
                break;
            case OPT_WIDGET_BUTTON:
                for (FormEntity.StyleForm item : form.dataItemList) {
                    // Every item of this style is cast to StyleForm7; the detail bottom mock type
                    // becomes the shelf bar for its book, and any other type becomes a button
                    // linked to the item's href.
                    if (((FormEntity.StyleForm7) item).mockType == NdDataConst.MockType.DETAIL_BOTTOM_BTN) {
                        layout.addView(new MockDetailBottomFormView(context, item.bookId));
                    } else {
                        Button button = new Button(context);
                        button.setText(item.title);
                        setLink(row, button, item.href);
                        layout.addView(button);
                    }
                }
                break;
            default:
                addItems(row, layout, form.dataItemList);
                break;
        }
        if (!TextUtils.isEmpty(form.changeUrl)) {
            Button change = new Button(context);
            change.setText(R.string.change_batch);
            // The flag and url are written into the row's bundle before the list rebuilds its
            // rows, so the rebuild finds the request; StyleHelper.prepareChange later sets the
            // flag back to 0.
            change.setOnClickListener(v -> {
                Bundle bundle = row.getBundle();
                bundle.putInt("data_chang", 1);
                bundle.putString("url_data_chang", form.changeUrl);
                row.refreshRows();
            });
            layout.addView(change);
        }
        return layout;
    }

    /**
     * A bar of the form's tabs, then the items of the selected one; a tab click reports the row's
     * new tab.
     */
    private void buildTabs(StyleView row, FormEntity form, LinearLayout layout) {
        ArrayList<String> tabs = tabNames.get(form);
        // Tab names are collected once per form, without duplicates and in the order they first
        // appear; items with tabs A, B, A give the tabs A and B.
        if (tabs == null) {
            tabs = new ArrayList<String>();
            for (FormEntity.StyleForm item : form.dataItemList) {
                if (!tabs.contains(item.tab)) {
                    tabs.add(item.tab);
                }
            }
            tabNames.put(form, tabs);
        }
        // Clamps the stored index into range: with two tabs, a stored 5 becomes 1 and -3 becomes
        // 0. With no tabs, min gives -1 and max lifts it to 0, which is why the filter below
        // checks for an empty list.
        int selected = Math.max(0, Math.min(row.getBundle().getInt("item_tabindex"), tabs.size() - 1));
        LinearLayout bar = new LinearLayout(row.getContext());
        for (int i = 0; i < tabs.size(); i++) {
            Button tab = new Button(row.getContext());
            tab.setText(tabs.get(i));
            // The selected tab is disabled, so only the other tabs can report a change.
            tab.setEnabled(i != selected);
            int tabIndex = i;
            tab.setOnClickListener(v -> row.reportTabIndex(tabIndex));
            bar.addView(tab);
        }
        layout.addView(bar);
        ArrayList<FormEntity.StyleForm> items = new ArrayList<FormEntity.StyleForm>();
        for (FormEntity.StyleForm item : form.dataItemList) {
            // Only items whose tab equals the selected name are shown.
            if (!tabs.isEmpty() && tabs.get(selected).equals(item.tab)) {
                items.add(item);
            }
        }
        addItems(row, layout, items);
    }

    private static void addItems(StyleView row, LinearLayout layout, ArrayList<FormEntity.StyleForm> items) {
        for (FormEntity.StyleForm item : items) {
            // Each item becomes a text line of its title, clickable only when it has an href.
            setLink(row, addText(layout, item.title), item.href);
        }
    }

    private static TextView addText(LinearLayout layout, String text) {
        TextView view = new TextView(layout.getContext());
        view.setText(text);
        view.setPadding(0, AppUtils.dpToPx(6F), 0, AppUtils.dpToPx(6F));
        layout.addView(view);
        return view;
    }

    private static void setLink(StyleView row, View view, String href) {
        // An empty or null href leaves the view without a click listener.
        if (!TextUtils.isEmpty(href)) {
            view.setOnClickListener(v -> row.performStyleClick(v, href));
        }
    }

    /**
     * Shows one banner item at a time and moves to the next every few seconds while started.
     */
    public static final class BannerView extends TextView implements Runnable {
        static final long INTERVAL_MILLIS = 3000L;
        private final ArrayList<FormEntity.StyleForm> items;
        private int index;

        BannerView(StyleView row, ArrayList<FormEntity.StyleForm> items) {
            super(row.getContext());
            this.items = items;
            setTextSize(20F);
            setHeight(AppUtils.dpToPx(96F));
            setGravity(android.view.Gravity.CENTER);
            setBackgroundResource(R.color.load_frame_b);
            setTextColor(0xFFFFFFFF);
            setOnClickListener(v -> {
                // The click opens the href of the item shown at that moment.
                if (!this.items.isEmpty()) {
                    row.performStyleClick(v, this.items.get(index).href);
                }
            });
            show();
            // Rotation starts as soon as the banner is created; StyleView.pause and resume stop
            // and restart it.
            start();
        }

        private void show() {
            if (!items.isEmpty()) {
                setText(items.get(index).title);
            }
        }

        @Override
        public void run() {
            // Wraps to the first item after the last: with three items, index 2 becomes 0. start
            // posts this only when there are at least two items.
            index = (index + 1) % items.size();
            show();
            // Each run schedules the next one, so rotation continues until stop removes the
            // pending callback.
            postDelayed(this, INTERVAL_MILLIS);
        }

        public void start() {
            // Removing first keeps repeated starts from queueing a second chain, which would
            // double the speed.
            removeCallbacks(this);
            if (items.size() > 1) {
                postDelayed(this, INTERVAL_MILLIS);
            }
        }

        public void stop() {
            removeCallbacks(this);
        }
    }
}
