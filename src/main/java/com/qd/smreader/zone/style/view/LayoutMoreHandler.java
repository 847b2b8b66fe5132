/*
 * Takes the paged list info that a row reports when it is built, keeps it on the layout for
 * ListScrollListener's next-page check and index, and updates the footer from it.
 */
package com.qd.smreader.zone.style.view;

import android.view.View;

import com.qd.smreader.zone.style.PageInfo;

final class LayoutMoreHandler implements SuperStyleView.OnStyleLayoutMoreListener {
    final StyleLayout layout;

    LayoutMoreHandler(StyleLayout styleLayout) {
        layout = styleLayout;
    }

    @Override
    public final void onStyleLayoutMore(View view, PageInfo pageInfo) {
        layout.pageInfo = pageInfo;
        layout.updateFooter(pageInfo);
    }
}
