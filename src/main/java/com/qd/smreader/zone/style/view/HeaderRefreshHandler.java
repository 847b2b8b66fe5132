/*
 * Ties the refresh group's header pull to StyleLayout.refresh, passing false for both flags, where
 * the error view's reload button passes true for the first.
 */
package com.qd.smreader.zone.style.view;

import com.qd.smreader.common.view.RefreshGroup;

/**
 * A header pull reloads the page; the header spinner stands in for the loading view.
 */
final class HeaderRefreshHandler implements RefreshGroup.OnHeaderViewRefreshListener {
    final StyleLayout layout;

    HeaderRefreshHandler(StyleLayout styleLayout) {
        layout = styleLayout;
    }

    @Override
    public final void onHeaderViewRefresh() {
        layout.refresh(false, false);
    }
}
