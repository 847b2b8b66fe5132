/*
 * Forwards list scroll events to the layout's inner scroll listener. The listener is read on every
 * event, so it can be set or cleared at any time, and nothing happens while it is null.
 * ListScrollListener builds its paging on top of this.
 */
package com.qd.smreader.zone.style.view;

import android.widget.AbsListView;

class FloatScrollListener implements AbsListView.OnScrollListener {
    final StyleLayout layout;

    FloatScrollListener(StyleLayout styleLayout) {
        layout = styleLayout;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (layout.innerScrollListener != null) {
            layout.innerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (layout.innerScrollListener != null) {
            layout.innerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
