/*
 * One row of the style list. A row is given its bundle, builder and listeners, and then setGroup
 * fills it with one view per form, preferring a group stored in StyleManager under the bundle's
 * state key. The bundle carries the row's position, tab index and change-batch request, while tab
 * clicks, link clicks and paging go up through the listeners held by SuperStyleView. Banner
 * rotation is stopped before views are removed, and it pauses and resumes with the row.
 */
package com.qd.smreader.zone.style.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.app.novelbook.R;
import com.qd.netprotocol.FormEntity;
import com.qd.smreader.common.data.DataPuller;
import com.qd.smreader.util.AppUtils;
import com.qd.smreader.zone.style.StyleHelper;
import com.qd.smreader.zone.style.StyleManager;
import com.qd.smreader.zone.style.StyleViewBuilder;

/**
 * One row of a style page: the views of its group's forms, and a divider when a row follows.
 */
public class StyleView extends SuperStyleView {
    public boolean isFirst;
    public boolean isLast;
    /**
     * Floating views (shown over the list) show no divider and do not page.
     */
    private final boolean floating;
    /**
     * Holds the built form views; it is hidden while a change batch loads.
     */
    private final LinearLayout shellView;
    /**
     * An 8dp strip below the content that stays gone until setDividerVisibility shows it.
     */
    private final View divider;
    private StyleViewBuilder styleViewBuilder;
    private StyleListView styleListView;
    private Bundle bundle;
    private int topPadding;
    private DataPuller dataPuller;
    private Bundle arguments;
    private String stateKey;
    private int modelCode;
    private boolean hasNext;
    private boolean onlyOne;
    private boolean viewPageDamping;

    public StyleView(Context context) {
        // A type of -1 makes a row that is not floating.
        this(context, (byte) -1);
    }

    /**
     * A type of 0 or more makes a floating view.
     */
    public StyleView(Context context, byte type) {
        super(context);
        floating = type >= 0;
        setBackgroundResource(R.color.row_background);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        shellView = new LinearLayout(context);
        shellView.setOrientation(LinearLayout.VERTICAL);
        content.addView(shellView);
        divider = new View(context);
        divider.setBackgroundResource(R.color.divider);
        divider.setVisibility(View.GONE);
        content.addView(divider, new LinearLayout.LayoutParams(-1, AppUtils.dpToPx(8F)));
        addView(content);
    }

    public boolean isReady() {
        // setGroup and the builder's click handlers need both, so a row is usable only after both
        // setters have been called.
        return styleViewBuilder != null && bundle != null;
    }

    /**
     * Builds the group's forms; a group that the row's change button brought in wins.
     */
    public void setGroup(StyleHelper.Group group) {
        // The bundle must be set before this call, since the changed group is looked up by its int
        // state key.
        StyleHelper.Group changed = StyleManager.getInstance().getChangedGroup(bundle.getInt("state_key"));
        if (changed != null) {
            group = changed;
        }
        // Banners are stopped before removal, so their posted rotation does not keep running for
        // views that are no longer shown.
        pause();
        shellView.removeAllViews();
        // Undoes the hiding done by StyleHelper.prepareChange.
        shellView.setVisibility(View.VISIBLE);
        // Only the first row gets the top padding; every other row has it reset to 0 on each call.
        setPadding(0, isFirst ? topPadding : 0, 0, 0);
        if (group == null) {
            // A null group leaves the row empty, with its padding already set.
            return;
        }
        for (FormEntity form : group.forms) {
            shellView.addView(styleViewBuilder.build(this, form));
        }
        // Floating rows never report paging, so only list rows drive the footer and next-page
        // loading.
        if (!floating && group.pageInfo != null && styleLayoutMoreListener != null) {
            styleLayoutMoreListener.onStyleLayoutMore(this, group.pageInfo);
        }
    }

    public void setDividerVisibility(StyleHelper.Group nextGroup, Bundle nextBundle) {
        // Shown only between list rows; a floating row, or a last row with no next group, has
        // none.
        divider.setVisibility(!floating && nextGroup != null ? View.VISIBLE : View.GONE);
    }

    public void setColorFilter(ColorFilter colorFilter) {
        // The constructor sets both backgrounds, so neither is null here.
        getBackground().setColorFilter(colorFilter);
        divider.getBackground().setColorFilter(colorFilter);
    }

    public void setShellViewVisibility(int visibility) {
        shellView.setVisibility(visibility);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void putBoolean(String key, boolean value) {
        bundle.putBoolean(key, value);
    }

    public void performStyleClick(View view, String href) {
        if (styleClickListener != null) {
            styleClickListener.onStyleClick(view, href);
        }
    }

    public void reportTabIndex(int tabIndex) {
        if (itemStateChangedListener != null) {
            // Only the tab index is new; the position, query flag and sub tab index are read from
            // the bundle and passed back unchanged.
            itemStateChangedListener.onItemStateChanged(bundle.getInt("item_position"), tabIndex,
                    bundle.getBoolean("item_tabindex_query"), bundle.getInt("item_sub_tab_index"));
        }
    }

    /**
     * Has the list build its rows again, so a row's new request is seen.
     */
    public void refreshRows() {
        // Does nothing until setStyleListView has been called.
        if (styleListView != null) {
            styleListView.invalidateViews();
        }
    }

    public void pause() {
        setBannersRunning(false);
    }

    public void resume() {
        setBannersRunning(true);
    }

    private void setBannersRunning(boolean running) {
        for (int i = 0; i < shellView.getChildCount(); i++) {
            // Only direct children are checked, which is where build places banner views.
            if (shellView.getChildAt(i) instanceof StyleViewBuilder.BannerView) {
                StyleViewBuilder.BannerView banner = (StyleViewBuilder.BannerView) shellView.getChildAt(i);
                if (running) {
                    banner.start();
                } else {
                    banner.stop();
                }
            }
        }
    }

    public void destroy() {
        // Destroying a row only stops its banners.
        pause();
    }

    public void setTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }

    public void setStyleListView(StyleListView styleListView) {
        this.styleListView = styleListView;
    }

    public void setStyleViewBuilder(StyleViewBuilder styleViewBuilder) {
        this.styleViewBuilder = styleViewBuilder;
    }

    public void setDataPuller(DataPuller dataPuller) {
        this.dataPuller = dataPuller;
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void setStateKey(String stateKey) {
        this.stateKey = stateKey;
    }

    public void setModelCode(int modelCode) {
        this.modelCode = modelCode;
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setOnlyOne(boolean onlyOne) {
        this.onlyOne = onlyOne;
    }

    public void setViewPageDampingSupport(boolean viewPageDamping) {
        this.viewPageDamping = viewPageDamping;
    }
}
