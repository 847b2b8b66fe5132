/*
 * Stores a row's tab, query flag and sub tab under keys derived from its position, then refreshes
 * the adapter.
 */
package com.qd.smreader.zone.style.view;

/**
 * Keeps a row's tab choice in the layout's state bundle and shows it.
 */
final class ItemStateHandler implements SuperStyleView.OnItemStateChangedListener {
    final StyleLayout layout;

    ItemStateHandler(StyleLayout styleLayout) {
        layout = styleLayout;
    }

    @Override
    public final void onItemStateChanged(int position, int tabIndex, boolean isQuery, int subTabIndex) {
        layout.putInt(StyleLayout.tabIndexKey(position), tabIndex);
        layout.putBoolean(StyleLayout.tabIndexQueryKey(position), isQuery);
        layout.putInt(StyleLayout.subTabIndexKey(position), subTabIndex);
        // The values are stored before the refresh, so the rows built by it read the new choice.
        layout.refreshAdapter();
    }
}
