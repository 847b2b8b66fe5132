/*
 * The page info comes from the layout, which stores it when the paged row is built. A
 * pendingRefresh flag keeps at most one request in flight.
 */
package com.qd.smreader.zone.style.view;

import android.widget.AbsListView;

import com.qd.netprotocol.NdStyleFormData;
import com.qd.smreader.common.UrlUtils;
import com.qd.smreader.common.data.DataPuller;
import com.qd.smreader.common.data.PullListener;
import com.qd.smreader.zone.act.ActCodeResolver;
import com.qd.smreader.zone.style.PageInfo;

/**
 * At the list's end, pulls the paged list's next page once and appends its items.
 */
final class ListScrollListener extends FloatScrollListener implements PullListener {

    ListScrollListener(StyleLayout styleLayout) {
        super(styleLayout);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Fires when the last item is visible and more pages exist; an empty list never fires.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                && StyleLayout.hasMorePages(layout.pageInfo) && !layout.pendingRefresh && layout.dataPuller != null) {
            // Set before pulling, so later scroll events do not start a second request; onPulled
            // and onError clear it.
            layout.pendingRefresh = true;
            // Any pageindex parameter is dropped and the next one is appended:
            // list?a=1&pageindex=2 at page 2 becomes list?a=1&pageindex=3.
            String url = layout.createHistoryState().url.replaceAll("[?&]pageindex=\\d+", "");
            url += (url.contains("?") ? "&" : "?") + "pageindex=" + (layout.pageInfo.pageIndex + 1);
            int actCode = ActCodeResolver.resolve(url);
            layout.dataPuller.pull(DataPuller.Source.ACT, actCode, UrlUtils.normalize(url), NdStyleFormData.class,
                    new DataPuller.PullResult(actCode), url, this, false, null);
        }
    }

    @Override
    public final void onPulled(int actCode, Object data, DataPuller.PullResult result) {
        NdStyleFormData formData = (NdStyleFormData) data;
        PageInfo pageInfo = layout.pageInfo;
        // An empty reply leaves the page unchanged but still clears the flag below.
        if (pageInfo != null && !formData.formList.isEmpty()) {
            // The last form of the reply is the paged list, as in StyleHelper.buildGroups, and its
            // items are added to the list form the page already holds, so that form grows in
            // place.
            pageInfo.data.dataItemList.addAll(formData.formList.get(formData.formList.size() - 1).dataItemList);
            pageInfo.pageIndex = formData.pageIndex;
            layout.updateFooter(pageInfo);
            layout.refreshAdapter();
        }
        layout.pendingRefresh = false;
    }

    @Override
    public final void onError(int actCode, int errorCode, DataPuller.PullResult result) {
        layout.pendingRefresh = false;
    }
}
