/*
 * Hosts a pull-to-refresh list that shows style form data fetched for a URL, and keeps a back
 * stack of scroll positions and per-item state between pages. A load starts in loadUrlFull, which
 * flags detail pages and builds a StyleRequest tagged with the tab index. Unless the action
 * dispatcher takes the URL, the request goes to requestData, which pulls NdStyleFormData. Results
 * come back through a pull listener into handlePulled, which updates history according to the
 * request's LoadAction, rebuilds the adapter's groups, restores or resets scrolling and adds
 * floating bottom views. The adapter, the floating mock views and saved instance state share
 * per-row Bundles keyed by a packed tab/layer/position integer, alongside a layout-wide
 * stateBundle. Listeners registered in the constructor and on detail pages are removed only in
 * destroy.
 */
package com.qd.smreader.zone.style.view;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.novelbook.R;
import com.qd.netprotocol.FormEntity;
import com.qd.netprotocol.NdDataConst;
import com.qd.netprotocol.NdDataHelper;
import com.qd.netprotocol.NdStyleFormData;
import com.qd.smreader.Analytics;
import com.qd.smreader.bookshelf.book.BookIdProvider;
import com.qd.smreader.bookshelf.newbookshelf.BookshelfManager;
import com.qd.smreader.common.ToastUtil;
import com.qd.smreader.common.UrlUtils;
import com.qd.smreader.common.data.DataPuller;
import com.qd.smreader.common.data.PullListener;
import com.qd.smreader.common.view.RefreshGroup;
import com.qd.smreader.common.view.TouchInterceptor;
import com.qd.smreader.network.RequestParams;
import com.qd.smreader.util.AppUtils;
import com.qd.smreader.util.SettingUtils;
import com.qd.smreader.util.theme.ThemeUtils;
import com.qd.smreader.zone.act.ActCodeResolver;
import com.qd.smreader.zone.ndaction.ActionDispatcher;
import com.qd.smreader.zone.ndaction.ActionHandler;
import com.qd.smreader.zone.ndaction.ActionUrl;
import com.qd.smreader.zone.style.PageInfo;
import com.qd.smreader.zone.style.StyleHelper;
import com.qd.smreader.zone.style.StyleManager;
import com.qd.smreader.zone.style.StyleViewBuilder;
import com.qd.smreader.zone.style.view.form.MockDetailBottomFormView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * Frame layout built on RefreshGroup whose children are the style list, an error view and a
 * loading view, with floating mock views added later at the bottom edge.
 */
@SuppressLint("NewApi")
public class StyleLayout extends RefreshGroup {
    /**
     * Set only while a detail page's book is not yet on the shelf; it is registered with
     * BookshelfManager in showDetailBottomView and unregistered in destroy.
     */
    private BookshelfManager.BookshelfListener bookshelfListener;
    /**
     * Notified from hideLoading, which both the success path and onLoadFailed call, so it fires
     * after every finished load, failed or not.
     */
    private BookStoreReloadListener bookStoreReloadListener;

    /**
     * Stack of history states; pushed entries are keyed from 1000 upwards so they
     * do not collide with entries stored per tab index.
     */
    protected static final class HistoryStack {
        /**
         * Index of the newest pushed entry, -1 while nothing is pushed; the entry's stored key is
         * top + 1000.
         */
        private int top = -1;
        private SparseArray<HistoryState> items = new SparseArray<HistoryState>();

        public final void push(HistoryState historyState) {
            if (items != null && historyState != null) {
                // Pre-increments top, so the first push lands at key 1000 and the second at 1001;
                // a null state is ignored and leaves top where it was.
                items.put(++top + 1000, historyState);
            }
        }

        /**
         * Returns null without moving top when the stack is empty or when the key at top holds no
         * entry, which is the case after clear because clear leaves top unchanged.
         */
        public final HistoryState pop() {
            boolean isEmpty = top < 0;
            HistoryState historyState = null;
            if (items != null && !isEmpty) {
                historyState = items.get(top + 1000);
                if (historyState != null) {
                    items.delete(top + 1000);
                    top--;
                }
            }
            return historyState;
        }

        /**
         * Called with tab-derived keys such as tabIndex + 1, which stay below the pushed range of
         * 1000 and up while the tab index is under 999.
         */
        public final void put(int index, HistoryState historyState) {
            if (items != null && historyState != null) {
                items.put(index, historyState);
            }
        }

        public final HistoryState get(int index) {
            return items != null ? items.get(index) : null;
        }

        /**
         * Removes every entry, pushed and tab-keyed alike, but does not reset top.
         */
        public final void clear() {
            if (items != null) {
                items.clear();
            }
        }
    }

    /**
     * Snapshot of one page: its URL, the first visible list position, that child's top offset in
     * pixels, the layout-wide extras bundle and the per-row state bundles keyed by packed state
     * key.
     */
    public static class HistoryState implements Parcelable {
        public static final Parcelable.Creator<HistoryState> CREATOR = new HistoryStateCreator();
        public int index;
        public String url;
        public int position;
        public int y;
        public Bundle extras;
        public SparseArray<Object> itemStates;

        public HistoryState() {
        }

        @Override
        public String toString() {
            return "index: " + index + ", url: " + url + ", position: " + position + ", y: " + y;
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them: index, url, position, y,
         * extras, itemStates; changing one side without the other shifts every later field.
         */
        public HistoryState(Parcel parcel) {
            index = parcel.readInt();
            url = parcel.readString();
            position = parcel.readInt();
            y = parcel.readInt();
            extras = parcel.readBundle();
            // The class's own loader is used to resolve the values held in the sparse array.
            ClassLoader loader = getClass().getClassLoader();
            itemStates = parcel.readSparseArray(loader);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(index);
            dest.writeString(url);
            dest.writeInt(position);
            dest.writeInt(y);
            dest.writeBundle(extras);
            dest.writeSparseArray(itemStates);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Returns null for a null or empty URL, so callers must cope with a missing state; extras
         * and itemStates are left for the caller to fill.
         */
        public static HistoryState create(int index, String url, int position, int y) {
            HistoryState state = null;
            if (!TextUtils.isEmpty(url)) {
                state = new HistoryState();
                state.url = url;
                state.index = index;
                state.position = position;
                state.y = y;
            }
            return state;
        }
    }

    /**
     * Pull result passed through DataPuller and back to handlePulled; its flag holds the tab index
     * of the request, and a response is applied only when that flag still equals the layout's
     * current tabIndex.
     */
    public static final class StyleRequest extends DataPuller.PullResult {
        public Bundle bundle;
        public LoadAction action;
        /**
         * When true, handlePulled scrolls to the saved history position; when false it jumps to
         * the top, and a RESET also swaps in a fresh adapter.
         */
        public boolean restoreScroll;
        /**
         * When true, handlePulled clears stateBundle after restoring history, dropping the counts
         * and tab selections kept for the page.
         */
        public boolean clearFormData;
        /**
         * A ready state to apply instead of popping the stack; loadUrlFull always sets it to null.
         */
        public HistoryState historyState;

        public StyleRequest(int flag) {
            super(flag);
        }

        /**
         * PUSH saves the current page and moves forward, RESET saves the page and then clears all
         * history, and any other action uses the supplied historyState or else pops one.
         */
        public enum LoadAction {
            NONE, PUSH, RESET, GO_BACK
        }

        @Override
        public final String toString() {
            return "";
        }
    }

    /**
     * Tab index of the current load, -1 for plain URL loads; a negative value selects push/pop
     * stack mode in the history code, and the value is packed into every row state key.
     */
    private int tabIndex;
    /**
     * Last delivered data; onLoadFailed uses its presence to choose between a toast and the full
     * error view.
     */
    private NdStyleFormData formData;
    /**
     * URL of the page on screen before the current response is applied; createHistoryState saves
     * nothing while it is empty, so the very first load records no history.
     */
    private String lastUrl;
    /**
     * URL of the most recent load request; loadUrlFull overwrites it before the response arrives
     * and refreshInternal reloads from it.
     */
    private String url;

    StyleListView listView;
    FrameLayout.LayoutParams footerParams;
    FrameLayout footerContainer;
    View footerView;
    private HistoryStack historyStack = new HistoryStack();
    /**
     * Tab index of the page currently shown; it starts at 0, so even the first PUSH response goes
     * through popHistory.
     */
    private int historyIndex;
    DataPuller dataPuller;
    /**
     * Cleared on a RESET response; within this class it is otherwise only stored.
     */
    boolean pendingRefresh = false;
    /**
     * Navigation depth packed into row state keys; PUSH responses add one and popHistory subtracts
     * one, so each level of history gets its own row bundles.
     */
    private int layer;

    private View loadingView;
    private ImageView loadBar;
    private ProgressBar progressBar;
    private View loadView;

    public void setModelCode(int modelCode) {
        this.modelCode = modelCode;
    }

    /**
     * Passed on to every style view; the value 1 also enables the one-time jump in handleFormList.
     */
    private int modelCode = 0;

    /**
     * 下拉刷新功能
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * 是否此页是详情页
     */
    private boolean bookDetailPage;

    public void setViewPageDampingSupport(boolean viewPageDampingSupport) {
        this.viewPageDamping = viewPageDampingSupport;
    }

    private boolean viewPageDamping = true;
    /**
     * Set by onRestoreInstanceState; while non-null, requestData reads only the cache and
     * handlePulled takes its history state over any other.
     */
    private SavedState pendingSavedState;
    /**
     * Read and written only through getHistoryState and setmHistoryState; the load path does not
     * use it.
     */
    private HistoryState historyState;

    /**
     * Set to null when a non-detail URL is loaded; nothing in this class assigns it a view.
     */
    private StyleView lastStyleView;
    StyleView detailBottomView;
    private StyleView commentBottomView;
    View bottomButtonView;
    private View errorView;
    /**
     * Makes the jump in handleFormList happen at most once per layout instance.
     */
    private boolean initialized = false;
    /**
     * Chooses the large loading view for the first load and only the progress bar after that;
     * hideLoading clears it.
     */
    private boolean firstLoad = true;
    /**
     * Starts true and is set by refreshInternal from its isCache argument; requestData shows the
     * loading view only while it is true.
     */
    private boolean resetRequested = true;
    private SuperStyleView.OnStyleClickListener styleClickListener;
    StyleAdapter styleAdapter;
    AbsListView.OnScrollListener innerScrollListener;
    private DataListener layoutListener;
    private int firstStyleTopPadding;
    /**
     * Layout-wide values for the current page, such as per-row tab selections and detail counts;
     * PUSH hands the old instance to the saved history entry and starts a new one, and restoring
     * history replaces it with the entry's extras.
     */
    private Bundle stateBundle = new Bundle();
    private ColorFilter colorFilter;
    private StyleViewBuilder styleViewBuilder;
    PageInfo pageInfo;
    private TouchInterceptor touchInterceptor;
    private int tag = -1;
    StyleManager styleManager = StyleManager.getInstance();
    Bundle arguments;
    private Handler handler = new Handler();
    /**
     * Listeners are created once per layout, each constructed with this layout, and handed to
     * every style view or to the list.
     */
    private SuperStyleView.OnStyleLayoutMoreListener onLoadMoreListener = new LayoutMoreHandler(this);
    private AbsListView.OnScrollListener scrollListener = new ListScrollListener(this);
    private AbsListView.OnScrollListener floatScrollListener = new FloatScrollListener(this);
    StyleManager.StyleChangeListener styleChangeListener = new StyleChangeHandler(this);
    private RefreshGroup.OnHeaderViewRefreshListener headerRefreshListener = new HeaderRefreshHandler(this);
    private SuperStyleView.OnItemStateChangedListener itemStateListener = new ItemStateHandler(this);
    private DefaultPullListener defaultPullListener = new DefaultPullListener();

    /**
     * The list, the error view and the loading view are added in that order, so the loading view,
     * added last, draws above the other two in this frame.
     */
    public StyleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Hides the parent's own error view; this layout shows its separate errorView instead.
        super.hideErrorView();
        super.setMode(3);
        super.setOnHeaderViewRefreshListener(this.headerRefreshListener);

        this.footerContainer = new FrameLayout(getContext());
        this.footerParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.footerView = View.inflate(getContext(), R.layout.meta_footer, null);
        this.styleAdapter = new StyleAdapter();

        // Uses the inflated layout only when its root is a StyleListView, otherwise builds a plain
        // one in code.
        View view = View.inflate(getContext(), R.layout.layout_stylelistview, null);
        if (view != null && (view instanceof StyleListView)) {
            this.listView = (StyleListView) view;
        } else {
            this.listView = new StyleListView(context);
        }

        addView(this.listView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        this.listView.setCacheColorHint(Color.TRANSPARENT);
        this.listView.setDivider(null);
        // The footer container is added before setAdapter, as ListView on older platforms
        // requires; footerView itself is attached later by updateFooter, only while more pages
        // remain.
        this.listView.addFooterView(this.footerContainer);
        this.listView.setAdapter(this.styleAdapter);
        this.listView.setScrollingCacheEnabled(false);
        this.listView.setFadingEdgeLength(0);
        this.listView.setOnScrollListener(this.scrollListener);
        ThemeUtils.applyBackground(getContext(), view, R.color.local_background);

        this.errorView = View.inflate(getContext(), R.layout.layout_error, null);
        this.errorView.setClickable(true);

        // Reload handling for the error view's button is delegated to ReloadClickListener,
        // constructed with this layout.
        this.errorView.findViewById(R.id.reloadbtn).setOnClickListener(new ReloadClickListener(this));

        this.errorView.setVisibility(View.GONE);
        addView(this.errorView);

        this.loadingView = View.inflate(getContext(), R.layout.layout_page_loading, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The loading view sits 180dp below the top instead of covering the whole layout.
        params.topMargin = AppUtils.dpToPx(180.0F);
        addView(this.loadingView, params);
        if (this.loadingView != null) {
            this.loadView = this.loadingView.findViewById(R.id.loadView);
            this.loadBar = this.loadingView.findViewById(R.id.loadBar);
            ((AnimationDrawable) this.loadBar.getBackground()).start();
            this.progressBar = this.loadingView.findViewById(R.id.progressBar);
        }
        // Pull-to-refresh stays off until the first hideLoading.
        setRefreshEnable(false);
        // Paired with removeListener in destroy.
        styleManager.addListener(styleChangeListener);
    }

    public StyleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StyleLayout(Context context) {
        this(context, null);
    }

    public interface BookStoreReloadListener {
        void onReloadOver();
    }

    /**
     * Listener for the normal path of requestData: a result goes straight to handlePulled and any
     * error to onLoadFailed, both synchronized on this listener instance.
     */
    private final class DefaultPullListener implements PullListener {
        @Override
        public final void onPulled(int actCode, Object data, DataPuller.PullResult pullResult) {
            deliver(actCode, (NdStyleFormData) data, pullResult);
        }

        private synchronized void deliver(int actCode, NdStyleFormData formData, DataPuller.PullResult pullResult) {
            handlePulled(actCode, formData, pullResult);
        }

        @Override
        public final synchronized void onError(int actCode, int errorCode, DataPuller.PullResult result) {
            onLoadFailed();
        }
    }

    /**
     * Acts only for modelCode 1 and only once, scanning the groups for a target row and selecting
     * it; returns true only when that scan ran, which tells handlePulled to skip its own scroll
     * restore.
     */
    private boolean handleFormList(ArrayList<StyleHelper.Group> groups) {
        boolean handled = true;
        switch (this.modelCode) {
            case 1:
                if (groups != null && !groups.isEmpty() && listView != null && !initialized) {
                    initialized = true;
                    int size = groups.size();
                    int position = 0;
                    boolean isFind = false;
                    // The outer loop stops only on a sign-in match; a reward button ends the scan
                    // of its own group, but later groups can still overwrite position. Example:
                    // with a reward button in group 1 and a needed sign-in in group 2, position
                    // ends at 2; with neither, position stays 0 and the list goes to the top.
                    for (int i = 0; i < size && !isFind; i++) {
                        StyleHelper.Group group = groups.get(i);
                        if (group != null) {
                            ArrayList<FormEntity> formList = group.forms;
                            if (formList != null && !formList.isEmpty()) {
                                int formCount = formList.size();
                                boolean isFound = false;
                                for (int k = 0; k < formCount && !isFound; k++) {
                                    FormEntity formEntity = formList.get(k);
                                    if (formEntity != null) {
                                        switch (formEntity.style) {
                                            case OPT_WIDGET_BUTTON: {
                                                ArrayList<FormEntity.StyleForm> dataItemList = formEntity.dataItemList;
                                                boolean isReward = false;
                                                if (dataItemList != null && !dataItemList.isEmpty()) {
                                                    FormEntity.StyleForm form = dataItemList.get(0);
                                                    if (form != null && (form instanceof FormEntity.StyleForm7)) {
                                                        FormEntity.StyleForm7 form7 = (FormEntity.StyleForm7) form;
                                                        if (form7.mockType == NdDataConst.MockType.DETAIL_COMMENT_REWARD) {
                                                            isReward = true;
                                                        }
                                                    }
                                                }
                                                if (isReward) {
                                                    isFound = true;
                                                    position = i;
                                                }
                                                break;
                                            }
                                            case DETAIL_WEB: {
                                                ArrayList<FormEntity.StyleForm> dataItemList = formEntity.dataItemList;
                                                if (dataItemList != null && !dataItemList.isEmpty()) {
                                                    FormEntity.StyleForm form = dataItemList.get(0);
                                                    if (form != null && (form instanceof FormEntity.StyleForm8)) {
                                                        FormEntity.StyleForm8 form8 = (FormEntity.StyleForm8) form;
                                                        // Detail web counts are copied into stateBundle
                                                        // along the way, whether or not a target row is
                                                        // found.
                                                        putInt("data_num_flower", form8.flowerNum);
                                                        putInt("data_num_egg", form8.eggNum);
                                                        putBoolean("data_has_flower", form8.hasFlower);
                                                        putBoolean("data_has_egg", form8.hasEgg);
                                                        if (this.stateBundle != null) {
                                                            this.stateBundle.putSerializable("data_old_panda_restype", form8.oldPandaResType);
                                                        }
                                                    }
                                                }
                                                break;
                                            }
                                            case SIGN_IN:
                                                if (NdDataHelper.needSignIn()) {
                                                    isFind = true;
                                                    isFound = true;
                                                    position = i;
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // position is a group index, which equals the adapter position because the
                    // adapter shows one group per row.
                    listView.setSelection(position);
                    break;
                }
                // nothing handled: fall through
            default:
                handled = false;
                break;
        }
        return handled;
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    /**
     * Plain load with tab index -1, which puts history into push/pop stack mode and restores the
     * saved scroll position on arrival.
     */
    public final void loadUrl(String url, boolean isQuery) {
        loadUrlWithTab(-1, url, isQuery);
    }

    /**
     * Forward navigation that restores the saved scroll position when the page arrives.
     */
    public final void loadUrlWithTab(int tabIndex, String url, boolean isQuery) {
        loadUrlInternal(tabIndex, url, StyleRequest.LoadAction.PUSH, false, isQuery, true, null);
    }

    /**
     * Like loadUrl with isQuery true, but without restoring scroll, so the new page opens at the
     * top.
     */
    public final void loadUrlDefault(String url) {
        loadUrlInternal(-1, url, StyleRequest.LoadAction.PUSH, false, true, false, null);
    }

    /**
     * Passes no argument bundle and leaves stateBundle uncleared.
     */
    private void loadUrlInternal(int tabIndex, String url, StyleRequest.LoadAction action, boolean isCache, boolean isQuery, boolean restoreScroll, CountDownLatch countDownLatch) {
        loadUrlFull(tabIndex, url, null, action, isCache, isQuery, restoreScroll, false, countDownLatch);
    }

    public final void loadUrlFull(int tabIndex, String url, Bundle args, StyleRequest.LoadAction action, boolean isCache, boolean isQuery, boolean restoreScroll, boolean clearStateBundle, CountDownLatch countDownLatch) {
        // URLs containing act=8001 or detailurl mark a detail page; any other URL drops the detail
        // bottom view, sets the list's bottom padding back to 0 and forgets lastStyleView.
        if (TextUtils.isEmpty(url) || !(url.contains("act=8001") || url.contains("detailurl"))) {
            bookDetailPage = false;
            if (this.detailBottomView != null) {
                removeView(this.detailBottomView);
                this.detailBottomView = null;
                if (this.listView != null) {
                    this.listView.setPadding(this.listView.getPaddingLeft(), this.listView.getPaddingTop(), this.listView.getPaddingRight(), 0);
                }
            }
            this.lastStyleView = null;
        } else {
            bookDetailPage = true;
        }
        // tabIndex and url change before the response arrives, so a late response for an earlier
        // tab is discarded in handlePulled by its flag.
        this.tabIndex = tabIndex;
        this.url = url;
        StyleRequest request = new StyleRequest(this.tabIndex);
        request.bundle = args;
        request.action = action;
        request.historyState = null;
        request.restoreScroll = restoreScroll;
        request.clearFormData = clearStateBundle;
        // When the dispatcher accepts the URL, LoadActionCallback receives the request and flags;
        // only otherwise is the act code resolved here and the data requested directly.
        if (!ActionDispatcher.dispatch(this.url, new LoadActionCallback(this, request, isCache, isQuery, countDownLatch))) {
            ActionUrl.Parsed parsed = new ActionUrl.Parsed(this.url);
            ActionHandler.handle(parsed, this.url);
            // A resolved code of -1 makes requestData return without loading.
            int actCode = ActCodeResolver.resolve(this.url);
            ContentValues params = parsed.getContentValues();
            requestData(actCode, this.url, request, params, isCache, isQuery, countDownLatch);
        }
    }

    @Override
    public void doHeaderViewRefresh() {
        // Does nothing while a header refresh is already running; otherwise scrolls to the very
        // top first.
        if (!isHeaderViewRefresh()) {
            if (listView != null) {
                listView.setSelectionFromTop(0, 0);
            }
            super.doHeaderViewRefresh();
        }
    }

    public final void refresh(boolean isCache, boolean isQuery) {
        refreshWithLatch(isCache, isQuery, null);
    }

    /**
     * Passes one empty parameter, which the removal loop skips, so the URL is reloaded unchanged.
     */
    public final void refreshWithLatch(boolean isCache, boolean isQuery, CountDownLatch latch) {
        refreshInternal(isCache, isQuery, latch, "");
    }

    /**
     * Reloads after removing each given name=value fragment from the current URL.
     */
    public final void refreshRemovingParams(String... urlParams) {
        refreshInternal(true, false, null, urlParams);
    }

    /**
     * loadUrlInternal always receives isCache true and isQuery false, and the caller's isQuery
     * goes into its restoreScroll slot; the caller's isCache only decides whether loading shows at
     * once and what resetRequested becomes.
     */
    private void refreshInternal(boolean isCache, boolean isQuery, CountDownLatch countDownLatch, String... urlParams) {
        if (isCache) {
            this.showLoading(false);
        }
        this.resetRequested = isCache;
        String url = this.url;
        if (!TextUtils.isEmpty(url) && urlParams != null && urlParams.length > 0) {
            for (String param : urlParams) {
                if (!TextUtils.isEmpty(param)) {
                    // Example: with url a?x=1&y=2, param x=1 takes the first branch and removes
                    // "x=1&", giving a?y=2; param y=2 takes the second and removes "&y=2", giving
                    // a?x=1. In a?x=1 alone the text "x=1&" is absent, so nothing is removed.
                    if (url.indexOf("?" + param) != -1) {
                        url = url.replace(param + "&", "");
                    } else if (url.indexOf("&" + param) != -1) {
                        url = url.replace("&" + param, "");
                    }
                }
            }
        }

        this.loadUrlInternal(this.tabIndex, url, StyleRequest.LoadAction.RESET, true, false, isQuery, countDownLatch);
    }

    /**
     * Reaches only the rows the list currently holds as children.
     */
    public final void pauseStyleViews() {
        if (this.listView != null && this.listView.getChildCount() > 0) {
            int childCount = this.listView.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View view = this.listView.getChildAt(i);

                if (view != null && view instanceof StyleView) {
                    StyleView styleView = (StyleView) view;
                    styleView.pause();
                }
            }
        }
    }

    public final void resumeStyleViews() {
        if (this.listView != null && this.listView.getChildCount() > 0) {
            int childCount = this.listView.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View view = this.listView.getChildAt(i);

                if (view != null && view instanceof StyleView) {
                    StyleView styleView = (StyleView) view;
                    styleView.resume();
                }
            }
        }
    }

    /**
     * Resets the shared StyleManager, removes this layout's style listener, destroys the attached
     * style views and unregisters the bookshelf listener added for a detail page.
     */
    public final void destroy() {
        if (styleManager != null) {
            styleManager.reset();
            styleManager.removeListener(styleChangeListener);
        }
        if (listView != null && listView.getChildCount() > 0) {
            int childCount = listView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = listView.getChildAt(i);
                if (view != null && (view instanceof StyleView)) {
                    StyleView styleView = (StyleView) view;
                    styleView.destroy();
                }
            }
        }

        innerScrollListener = null;
        if (bookshelfListener != null) {
            BookshelfManager.getInstance().removeListener(bookshelfListener);
            bookshelfListener = null;
        }
    }

    public void setOnStyleClickListener(SuperStyleView.OnStyleClickListener styleClickListener) {
        // The caller's listener is wrapped in StyleClickCallback; getView reads the field only
        // when it creates a row, so rows built before this call keep the old value.
        this.styleClickListener = new StyleClickCallback(this, styleClickListener);
    }

    public void setHistoryState(HistoryState historyState) {
        // A null state scrolls to the top; otherwise position is the adapter row and y the pixel
        // offset of its top edge.
        if (historyState != null && listView != null) {
            listView.setSelectionFromTop(historyState.position, historyState.y);

        } else
            listView.setSelectionFromTop(0, 0);
    }

    void requestData(int actCode, String url, StyleRequest request,
                     ContentValues params, boolean isCache, boolean isQuery, CountDownLatch countDownLatch) {
        // Returns silently without an act code, a URL or a DataPuller, leaving any loading view as
        // it was.
        if (actCode == -1 || TextUtils.isEmpty(url) || dataPuller == null) {
            return;
        }
        // The cache key depends only on the act code and parsed parameters, so a restore read and
        // a normal pull for the same page share one entry.
        String key = DataPuller.buildRequestKey(DataPuller.Source.ACT, actCode, null, params, NdStyleFormData.class);
        // After state restore only cached data is read, through LatchPullListener, which then
        // clears pendingSavedState and refreshes from the network when the cache is overdue or the
        // read fails.
        if (this.pendingSavedState != null) {
            dataPuller.pullCached(DataPuller.Source.ACT, actCode, NdStyleFormData.class, request, key, true, new LatchPullListener(countDownLatch));
        } else {
            if (resetRequested) {
                showLoading(isQuery);
            }
            // These two URL markers cause a user setting to be written before any data arrives.
            if (url.contains("act=3001") && url.contains("formtype=68")) {
                SettingUtils.putValue("userNav", "toVipMonth", 1, int.class);
            }
            ActionUrl.Parsed parsed = new ActionUrl.Parsed(url);
            ActionHandler.handle(parsed, url);
            // A recommendation search with no KeyWord posts the shelf's book ids as a body
            // parameter; an exception while building or sending it is only printed.
            if (url.contains(StyleViewBuilder.keyOf("searchurl")) && url.contains("searchtype=recommend")
                    && TextUtils.isEmpty(parsed.getParam("KeyWord"))) {
                try {
                    dataPuller.pullWithBody(DataPuller.Source.ACT, actCode, UrlUtils.normalize(url), NdStyleFormData.class, request, key, defaultPullListener,
                            RequestParams.build(new RequestParams.Param[]{new RequestParams.Param("bookids",
                                    BookIdProvider.getInstance().getBookIds())}));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } else if (arguments != null && arguments.getByteArray("filter") != null) {
                dataPuller.pullWithBody(DataPuller.Source.ACT, actCode, UrlUtils.normalize(url), NdStyleFormData.class, request, key, defaultPullListener, arguments.getByteArray("filter"));
            } else {
                // Only this path passes isCache and the latch on to the puller.
                dataPuller.pull(DataPuller.Source.ACT, actCode, UrlUtils.normalize(url), NdStyleFormData.class, request, key, defaultPullListener, isCache, countDownLatch);
            }
        }
    }

    public final void handlePulled(int actCode, NdStyleFormData formData, DataPuller.PullResult pullResult) {
        // For act 5001, one of two search events is reported, depending on whether the first form
        // is the no-result form.
        if (actCode == 5001 && formData != null && formData.formList != null && formData.formList.size() > 0) {
            FormEntity firstEntity = formData.formList.get(0);
            if (firstEntity != null && firstEntity.style == NdDataConst.FormStyle.NO_RESULT) {
                Analytics.recordEvent(getContext(), 40010, "\u641c\u7d22\u4e2d_\u641c\u7d22\u65e0\u7ed3\u679c");
            } else {
                Analytics.recordEvent(getContext(), 40010, "\u641c\u7d22\u4e2d_\u641c\u7d22\u6709\u7ed3\u679c");
            }
        }

        // Ends any header refresh first, whether or not this response is applied.
        doHeaderViewRefreshComplete();

        // A response without a result, or whose flag no longer matches tabIndex, changes nothing
        // here except hiding the loading and error views below.
        if (pullResult != null && pullResult.flag == tabIndex) {
            HistoryState newHistoryState = null;
            boolean scrollTo = true;
            boolean removeForm = false;
            if (pullResult instanceof StyleRequest) {
                StyleRequest request = (StyleRequest) pullResult;
                removeForm = request.clearFormData;
                scrollTo = request.restoreScroll;
                if (request.action == StyleRequest.LoadAction.PUSH) {
                    // popHistory looks up the new page's saved state: with tab index -1 it pops
                    // the stack, otherwise it reads the entry stored for that tab, and it lowers
                    // layer either way.
                    if (historyIndex >= 0) {
                        newHistoryState = popHistory();
                    }

                    // The page that was showing is saved: pushed in stack mode, or stored under
                    // its own key historyIndex + 1 so returning to that tab can find it.
                    if (historyStack != null && !TextUtils.isEmpty(lastUrl)) {
                        HistoryState oldHistoryState = createHistoryState();
                        if (historyIndex < 0) {
                            historyStack.push(oldHistoryState);
                        } else {
                            historyStack.put(historyIndex + 1, oldHistoryState);
                        }
                        // The saved entry keeps the old page's bundle; the new page gets its own.
                        stateBundle = new Bundle();
                    }

                    // Example: from historyIndex -1 at layer 0, a push raises layer to 1, so the
                    // new page's rows get new state keys; from historyIndex 0, the decrement in
                    // popHistory cancels the increment and layer stays the same.
                    historyIndex = tabIndex;
                    lastUrl = url;
                    layer++;
                } else if (request.action == StyleRequest.LoadAction.RESET) {
                    // Saves the current page so its scroll position can be reapplied, then wipes
                    // history, style state and the footer.
                    scrollTo = request.restoreScroll;
                    if (this.historyStack != null && (!TextUtils.isEmpty(this.url))) {
                        newHistoryState = this.createHistoryState();
                        // In stack mode the saved state is kept for scrolling; in tab mode it is
                        // stored under tabIndex + 1 and not used for scrolling.
                        if (this.tabIndex < 0) {
                            this.historyStack.clear();
                            this.historyStack.push(newHistoryState);
                        } else {
                            this.historyStack.put(this.tabIndex + 1, newHistoryState);
                            newHistoryState = null;
                        }
                    } else {
                        newHistoryState = null;
                    }
                    if (styleManager != null) {
                        this.styleManager.reset();
                    }

                    pendingRefresh = false;
                    this.pageInfo = null;
                    this.setListenerEnabled(false);
                    if (footerContainer.getChildCount() > 0) {
                        footerContainer.removeView(footerView);
                    }
                    // Without restoreScroll a new adapter replaces the old one, so no recycled
                    // rows or bundles carry over; the old adapter's cache is emptied first.
                    if (!scrollTo && listView != null) {
                        if (styleAdapter != null) {
                            styleAdapter.clearCache();
                        }
                        styleAdapter = new StyleAdapter();
                        listView.setAdapter(styleAdapter);
                    }

                    // Clears the stack even after the push above, so only the local
                    // newHistoryState carries the saved position forward.
                    if (historyStack != null) {
                        historyStack.clear();
                    }

                    if (styleViewBuilder != null) {
                        styleViewBuilder.reset();
                    }
                    if (styleAdapter != null) {
                        styleAdapter.clearCache();
                    }
                } else if (request.historyState != null) {
                    newHistoryState = request.historyState;
                    historyIndex = tabIndex;
                    lastUrl = url;
                } else {
                    newHistoryState = popHistory();
                    historyIndex = tabIndex;
                    lastUrl = url;
                }
            }
            // A restored instance state overrides whatever the action chose, and is consumed here.
            if (pendingSavedState != null && pendingSavedState.historyState != null) {
                newHistoryState = pendingSavedState.historyState;
                pendingSavedState = null;
            }
            this.formData = formData;
            SparseArray<Bundle> itemBundles = null;
            if (newHistoryState != null) {
                // The layout-wide stateBundle becomes the saved extras, which may be null; the put
                // and get helpers then write nothing and return defaults.
                stateBundle = newHistoryState.extras;
                SparseArray<Object> itemStates = newHistoryState.itemStates;
                // Only Bundle values are carried into itemBundles; other objects in itemStates are
                // dropped.
                if (itemStates != null && itemStates.size() > 0) {
                    itemBundles = new SparseArray<Bundle>();
                    int size = itemStates.size();
                    for (int i = 0; i < size; i++) {
                        int key = itemStates.keyAt(i);
                        Object obj = itemStates.get(key);

                        if (obj != null && (obj instanceof Bundle)) {
                            Bundle value = (Bundle) obj;
                            itemBundles.put(key, value);
                        }
                    }
                }
            }

            if (removeForm) {
                stateBundle.clear();
            }
            boolean handled;
            if (styleAdapter != null) {
                // Without saved row bundles the adapter starts from an empty map, so each row
                // builds a fresh bundle on first display.
                styleAdapter.itemBundles = ((itemBundles == null) ? new SparseArray<Bundle>() : itemBundles);
                // setData filters this same list in place, so handleFormList sees it without the
                // floating-view and title bar groups.
                ArrayList<StyleHelper.Group> groups = StyleHelper.buildGroups(this.formData, 1);
                styleAdapter.setData(groups);
                styleAdapter.notifyDataSetChanged();
                handled = handleFormList(groups);
            } else {
                handled = false;
            }

            // Scroll is applied only when handleFormList has not already selected a row.
            if (!handled && listView != null) {
                if (scrollTo) {
                    setHistoryState(newHistoryState);
                } else {
                    listView.setSelectionFromTop(0, 0);
                }
            }

            // The comment bottom view is rebuilt from each response and added only when the data
            // contains that mock group.
            if (this.commentBottomView != null) {
                this.removeView(this.commentBottomView);
                this.commentBottomView = null;
            }

            this.commentBottomView = createMockView("isMock16FloatView", NdDataConst.MockType.COMMENT_BOTTOM_BTN);

            if (this.commentBottomView != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM;
                addView(this.commentBottomView, params);
            }
            // The listener receives the full formData, including the groups the adapter dropped.
            if (layoutListener != null) {
                layoutListener.onDataLoaded(this.formData);
            }
        }
        // Runs for every delivered response, which also re-enables pull-to-refresh and notifies
        // the reload listener.
        this.hideLoading();
        if (this.errorView != null) {
            this.errorView.setVisibility(View.INVISIBLE);
        }
    }

    public final void onLoadFailed() {
        // With data already shown, a toast keeps the current page visible; with none, the error
        // view appears and the layout listener is told.
        doHeaderViewRefreshComplete();
        hideLoading();
        if (formData != null) {
            ToastUtil.show(R.string.tip_net_process);
        } else {
            showError();
            if (layoutListener != null) {
                layoutListener.onLoadError();
            }
        }
    }

    /**
     * layer is lowered on every call, even when no entry is found; in tab mode the entry is only
     * read and stays stored.
     */
    private HistoryState popHistory() {
        HistoryState historyState = null;
        if (this.historyStack != null) {
            if (this.tabIndex < 0) {
                historyState = this.historyStack.pop();
            } else {
                historyState = this.historyStack.get(this.tabIndex + 1);
            }
        }
        layer--;
        return historyState;
    }

    /**
     * Describes the page at lastUrl, which changes only when a response is applied, so it still
     * names the page on screen while a new load is pending; returns null until a page has been
     * delivered. Example: first visible row 3 with its top at -40 px gives position 3, y -40.
     */
    public final HistoryState createHistoryState() {
        HistoryState state = null;
        if (!TextUtils.isEmpty(this.lastUrl)) {
            int position = 0;
            int top = 0;
            if (this.listView != null && this.listView.getChildCount() > 0) {
                position = this.listView.getFirstVisiblePosition();

                View firstChild = this.listView.getChildAt(0);
                // A first child that is not visible leaves y at 0.
                if (firstChild != null && firstChild.getVisibility() == View.VISIBLE) {
                    top = firstChild.getTop();
                }
            }
            state = HistoryState.create(historyIndex, lastUrl, position, top);
            state.extras = stateBundle;
        }

        return state;
    }

    public void setColorFilter(ColorFilter colorFilter) {
        // Rebinds the rows through notifyDataSetChanged so getView passes the new filter to each
        // one.
        this.colorFilter = colorFilter;
        refreshAdapter();
    }

    public void setFirstStyleViewTopPadding(int topPadding) {
        // Takes effect only for style views created afterwards.
        this.firstStyleTopPadding = topPadding;
    }

    public final void putInt(String key, int value) {
        // Writes are ignored while stateBundle is null; the getters below then return 0, false or
        // null.
        if (this.stateBundle != null) {
            stateBundle.putInt(key, value);
        }
    }

    public final int getInt(String key) {
        return this.stateBundle != null ? this.stateBundle.getInt(key, 0) : 0;
    }

    public final void putBoolean(String key, boolean value) {
        if (this.stateBundle != null) {
            this.stateBundle.putBoolean(key, value);
        }
    }

    public final boolean getBoolean(String key) {
        return this.stateBundle != null ? this.stateBundle.getBoolean(key, false) : false;
    }

    public final Serializable getSerializable(String key) {
        return this.stateBundle != null ? this.stateBundle.getSerializable(key) : null;
    }

    /**
     * 判断数据是否完全加载
     *
     * @param pageInfo
     * @return true 需要加载更多
     */
    static boolean hasMorePages(PageInfo pageInfo) {
        // Example: pageIndex 2 and pageSize 20 with recordNum 45 give 40 < 45, so more pages
        // remain; at pageIndex 3, 60 is not below 45. A null data field also ends paging.
        return pageInfo != null && (pageInfo.pageIndex * pageInfo.pageSize < pageInfo.recordNum) && pageInfo.data != null;
    }

    /**
     * Shows the loading footer while more pages remain, removes it otherwise.
     */
    void updateFooter(PageInfo info) {
        // The child count check keeps the footer from being added twice.
        if (footerContainer != null && footerView != null && footerParams != null) {
            if (hasMorePages(info)) {
                if (footerContainer.getChildCount() <= 0) {
                    footerContainer.addView(footerView, footerParams);
                }
            } else if (footerContainer.getChildCount() > 0) {
                footerContainer.removeView(footerView);
            }
        }
    }

    public void setOnInterceptTouchListener(TouchInterceptor touchInterceptor) {
        this.touchInterceptor = touchInterceptor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        // The interceptor only observes the event; the intercept decision stays with RefreshGroup.
        if (this.touchInterceptor != null) {
            this.touchInterceptor.onIntercept(motionEvent);
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    public final void refreshAdapter() {
        if (styleAdapter != null) {
            styleAdapter.notifyDataSetChanged();
        }
    }

    public final void setLayoutListener(DataListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    /**
     * onDataLoaded is called for each response applied to the current tab; onLoadError only when a
     * load fails while no data has ever been delivered.
     */
    public interface DataListener {
        void onLoadError();

        void onDataLoaded(NdStyleFormData formData);
    }

    public void setStyleViewBuilder(StyleViewBuilder styleViewBuilder) {
        this.styleViewBuilder = styleViewBuilder;
    }

    public void setDataPuller(DataPuller dataPuller) {
        this.dataPuller = dataPuller;
    }

    /**
     * Builds one floating StyleView outside the list for the group with the given mock type, set
     * up like a list row but with fixed position 9999, no next row and the only-one flag; returns
     * null when the data has no such group.
     */
    private StyleView createMockView(String flag, NdDataConst.MockType mockType) {
        StyleHelper.Group viewGroup = StyleHelper.findGroup(formData, mockType);
        if (viewGroup == null) {
            return null;
        }

        StyleView mockView = new StyleView(getContext(), (byte) 0);
        mockView.setShellViewVisibility(View.GONE);
        mockView.setTag(flag);
        mockView.setViewPageDampingSupport(viewPageDamping);
        mockView.setStateKey(buildStateKey(0));
        mockView.setTopPadding(firstStyleTopPadding);
        mockView.setStyleListView(listView);
        mockView.setStyleViewBuilder(styleViewBuilder);
        mockView.setDataPuller(dataPuller);
        mockView.setOnStyleClickListener(styleClickListener);
        mockView.setOnItemStateChangedListener(itemStateListener);
        mockView.setOnStyleLayoutMoreListener(onLoadMoreListener);

        // The bundle is new on every call and is not kept in itemBundles or saved with instance
        // state.
        int stateKey = buildStateKeyInt(9999);
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_view_init", true);
        bundle.putBoolean("is_styleview_frist", true);
        bundle.putInt("item_tabindex", getInt(tabIndexKey(9999)));
        bundle.putBoolean("item_tabindex_query", getBoolean(tabIndexQueryKey(9999)));
        bundle.putInt("item_sub_tab_index", this.getInt(subTabIndexKey(9999)));
        bundle.putInt("item_position", 9999);
        bundle.putInt("layout_tab_index", this.tabIndex);
        bundle.putInt("state_key", stateKey);
        mockView.setArguments(arguments);
        mockView.setBundle(bundle);
        mockView.setHasNext(false);
        mockView.setModelCode(this.modelCode);
        mockView.setOnlyOne(true);
        // The group is bound and the shell shown only when the view reports itself ready.
        if (mockView.isReady() && viewGroup != null) {
            mockView.setGroup(viewGroup);
            mockView.setShellViewVisibility(View.VISIBLE);
        }
        mockView.setColorFilter(this.colorFilter);
        if (bundle.getInt("data_chang", 0) == 1) {
            mockView.putBoolean("is_request_layout", true);
            StyleHelper.prepareChange(mockView, bundle);
            StyleHelper.loadChange(bundle.getString("url_data_chang"), mockView, bundle, dataPuller, false);
        }

        return mockView;
    }

    /**
     * Replaces any earlier detail bottom view with a floating one anchored bottom-right, 70dp up
     * and 15dp in, and shows the add-to-shelf button only while the book is not on the shelf.
     */
    public final void showDetailBottomView(String bookId) {
        if (this.detailBottomView != null) {
            this.removeView(this.detailBottomView);
            this.detailBottomView = null;
        }

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.bottomMargin = AppUtils.dpToPx(70.0F);
        lp.rightMargin = AppUtils.dpToPx(15.0F);
        this.detailBottomView = createMockView("isMock13FloatView", NdDataConst.MockType.DETAIL_BOTTOM_BTN);
        if (this.detailBottomView != null) {
            this.detailBottomView.setBackgroundResource(R.color.transparent);
            this.detailBottomView.setPadding(0, AppUtils.dpToPx(11.0F), 0, 0);
            addView(this.detailBottomView, lp);
            // The bookshelf listener is added at most once per layout, and only while the book is
            // missing from the shelf; destroy unregisters it.
            if (!BookshelfManager.getInstance().isInBookshelf(bookId, false) && this.bookshelfListener == null) {
                this.bookshelfListener = new BookshelfCallback(this, bookId);
                BookshelfManager.getInstance().addListener(this.bookshelfListener);
            }

            this.bottomButtonView = this.detailBottomView.findViewById(MockDetailBottomFormView.ID_ADD_SHELF);
            if (!BookshelfManager.getInstance().isInBookshelf(bookId, false)) {
                if (this.bottomButtonView != null) {
                    this.bottomButtonView.setVisibility(View.VISIBLE);
                }
            } else if (this.bottomButtonView != null) {
                this.bottomButtonView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Switches the detail bottom view to its "already on the shelf" state.
     */
    void showInShelfState() {
        // Does nothing until showDetailBottomView has created the detail bottom view.
        if (this.detailBottomView != null) {
            View inShelfView = this.detailBottomView.findViewById(MockDetailBottomFormView.ID_IN_SHELF);
            this.bottomButtonView = this.detailBottomView.findViewById(MockDetailBottomFormView.ID_ADD_SHELF);
            if (this.bottomButtonView != null) {
                this.bottomButtonView.setVisibility(View.GONE);
            }
            if (inShelfView != null) {
                inShelfView.setVisibility(View.VISIBLE);
            }
        }
    }

    void setListenerEnabled(boolean isFloat) {
        if (this.listView != null) {
            // true installs floatScrollListener, false the normal scrollListener; every RESET
            // response switches back to the normal one.
            this.listView.setOnScrollListener(isFloat ? this.floatScrollListener : this.scrollListener);
        }
    }

    /**
     * Packs tab index, layer and item position into one state key.
     */
    private int buildStateKeyInt(int position) {
        // Example: tabIndex 2, layer 1, position 5 give 0x20000 | 0x100 | 5 = 131333. The fields
        // stay apart only while layer and position are below 256, and a negative tabIndex sets all
        // the high bits.
        return tabIndex << 16 | layer << 8 | position;
    }

    public final String buildStateKey(int position) {
        // Readable counterpart of buildStateKeyInt, given to each style view as its state key
        // string.
        return "cIndex=" + tabIndex + ", layer=" + layer + ", position=" + position;
    }

    static String tabIndexKey(int position) {
        // Keys into stateBundle for per-row tab selections; buildBundle copies their values into
        // the row bundle on every bind.
        return "item_tabindex_" + position;
    }

    static String tabIndexQueryKey(int position) {
        return "item_tabindex_query_" + position;
    }

    static String subTabIndexKey(int position) {
        return "item_sub_tab_index_" + position;
    }

    public final boolean isLoadingVisible() {
        return this.loadingView != null && this.loadingView.getVisibility() == View.VISIBLE;
    }

    private void showLoading(boolean isFast) {
        // Does nothing during a header refresh; otherwise it also turns pull-to-refresh off until
        // hideLoading.
        if (!isHeaderViewRefresh()) {
            setRefreshEnable(false);
            if (this.loadingView != null) {
                this.loadingView.setVisibility(View.VISIBLE);
            }
            if (this.loadView != null) {
                // The first load shows the full loadView; later loads show only the progress bar,
                // and the list stays visible.
                if (!firstLoad) {
                    this.loadView.setVisibility(View.INVISIBLE);
                    if (this.progressBar != null) {
                        this.progressBar.setVisibility(View.VISIBLE);
                    }
                } else {
                    this.loadView.setVisibility(View.VISIBLE);
                    if (this.progressBar != null) {
                        this.progressBar.setVisibility(View.GONE);
                    }
                }
            }
            // isFast hides the list and forces the full loadView whatever firstLoad says.
            if (isFast) {
                if (this.listView != null) {
                    this.listView.setVisibility(View.GONE);
                }
                if (this.loadView != null) {
                    this.loadView.setVisibility(View.VISIBLE);
                    if (this.progressBar != null) {
                        this.progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public final void hideLoading() {
        // Also makes the list visible again after an isFast load hid it.
        setRefreshEnable(true);
        firstLoad = false;
        if (this.loadingView != null) {
            this.loadingView.setVisibility(View.INVISIBLE);
        }

        if (this.listView != null) {
            this.listView.setVisibility(View.VISIBLE);
        }

        if (bookStoreReloadListener != null) {
            bookStoreReloadListener.onReloadOver();
        }
    }

    public final void showError() {
        if (this.errorView != null) {
            this.errorView.setVisibility(View.VISIBLE);
        }
    }

    public void setFirstLoad(boolean isFirstLoad) {
        firstLoad = isFirstLoad;
    }

    public final StyleListView getListView() {
        return this.listView;
    }

    public final NdStyleFormData getFormData() {
        return this.formData;
    }

    public final HistoryState getHistoryState() {
        return this.historyState;
    }

    public void setmHistoryState(HistoryState state) {
        historyState = state;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Saves only the current page together with all row bundles from the adapter; the history
        // stack itself is not saved.
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        HistoryState historyState = createHistoryState();
        if (historyState != null) {
            if (this.styleAdapter != null) {
                SparseArray<Bundle> itemBundles = this.styleAdapter.itemBundles;
                SparseArray<Object> states = null;

                // Copied into a SparseArray of Object because HistoryState keeps item states that
                // way; null bundles are skipped.
                if (itemBundles != null && itemBundles.size() > 0) {
                    states = new SparseArray<Object>();
                    int size = itemBundles.size();
                    for (int i = 0; i < size; i++) {
                        int key = itemBundles.keyAt(i);
                        Bundle bundle = itemBundles.get(key);

                        if (bundle != null) {
                            states.put(key, bundle);
                        }
                    }
                }
                historyState.itemStates = states;
            }
        }
        savedState.historyState = historyState;

        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast requires the SavedState made by onSaveInstanceState; the state is held until
        // requestData and handlePulled consume it.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.pendingSavedState = savedState;
    }

    public void setInnerOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
        // destroy sets this back to null.
        this.innerScrollListener = onScrollListener;
    }

    public void setTag(int tag) {
        // Mirrors the int tag onto the list view; this overload is separate from
        // View.setTag(Object).
        this.tag = tag;
        if (this.listView != null) {
            this.listView.setTag(this.tag);
        }
    }

    public final boolean isBookDetailPage() {
        return this.bookDetailPage;
    }

    public void setIsBookDetailPage(boolean isBookDetailPage) {
        this.bookDetailPage = isBookDetailPage;
    }

    public final StyleView getCurrentStyleView() {
        return this.lastStyleView;
    }

    public final StyleView getDetailBottomView() {
        return this.detailBottomView;
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    public void doHeaderViewRefreshComplete() {
        // Stops the external SwipeRefreshLayout's spinner along with this layout's own header.
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setRefreshing(false);
        }
        super.doHeaderViewRefreshComplete();
    }

    public void setBookStoreReloadOver(BookStoreReloadListener listener) {
        bookStoreReloadListener = listener;
    }

    /**
     * Carries one HistoryState through the view-state Parcel, written and read after the base
     * class's state.
     */
    public static class SavedState extends View.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
        HistoryState historyState;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);
            historyState = source.readParcelable(getClass().getClassLoader());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(historyState, flags);
        }
    }

    /**
     * Used only for cache reads after a state restore; a result is applied and then refreshed from
     * the network when overdue, while an error goes straight to that refresh instead of
     * onLoadFailed, passing the latch along.
     */
    private final class LatchPullListener implements PullListener {
        private CountDownLatch countDownLatch;

        @Override
        public final void onPulled(int actCode, Object data, DataPuller.PullResult pullResult) {
            deliver(actCode, (NdStyleFormData) data, pullResult);
        }

        public LatchPullListener(CountDownLatch countDownLatch) {
            this.countDownLatch = countDownLatch;
        }

        private synchronized void deliver(int actCode, NdStyleFormData formData, DataPuller.PullResult pullResult) {
            StyleLayout.this.handlePulled(actCode, formData, pullResult);
            // Cleared after handlePulled so the restored history state is applied only once.
            StyleLayout.this.pendingSavedState = null;

            if (pullResult != null && pullResult.isOverdue) {
                StyleLayout.this.refreshWithLatch(true, false, countDownLatch);
            }
        }

        @Override
        public final synchronized void onError(int actCode, int errorCode, DataPuller.PullResult pullResult) {
            StyleLayout.this.pendingSavedState = null;
            StyleLayout.this.refreshWithLatch(true, false, this.countDownLatch);
        }
    }

    /**
     * One row per group; each row is a StyleView whose per-position bundle lives in itemBundles,
     * keyed by buildStateKeyInt so different tabs and layers keep separate state.
     */
    final class StyleAdapter extends BaseAdapter {
        private ArrayList<StyleHelper.Group> data;
        private SparseArray<Bundle> itemBundles = new SparseArray<Bundle>();

        @Override
        public final Object getItem(int position) {
            return getGroup(position);
        }

        /**
         * Drops the groups that are shown as floating views or in the title bar.
         */
        public final void setData(ArrayList<StyleHelper.Group> groups) {
            // Filters the caller's list in place and keeps a reference to it, so clearCache later
            // empties that same list.
            Iterator<StyleHelper.Group> iterator = groups.iterator();
            while (iterator.hasNext()) {
                for (FormEntity formEntity : iterator.next().forms) {
                    if (StyleHelper.hasMockType(formEntity, NdDataConst.MockType.DETAIL_BOTTOM_BTN)) {
                        iterator.remove();
                        break;
                    }
                    if (StyleHelper.hasStyle(formEntity, NdDataConst.FormStyle.TITLEBAR_NAV)) {
                        iterator.remove();
                        break;
                    }
                    if (StyleHelper.hasMockType(formEntity, NdDataConst.MockType.COMMENT_BOTTOM_BTN)) {
                        iterator.remove();
                        break;
                    }
                }
            }
            data = groups;
        }

        public final ArrayList<StyleHelper.Group> getData() {
            return data;
        }

        @Override
        public final int getCount() {
            return data == null ? 0 : data.size();
        }

        private StyleHelper.Group getGroup(int position) {
            return data != null && position < data.size() ? data.get(position) : null;
        }

        @Override
        public final long getItemId(int position) {
            // Every row reports id 0.
            return 0L;
        }

        @Override
        public final void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // New StyleViews get the listeners, builder and puller only when created; recycled
            // ones keep theirs, while every bind resets arguments, bundle, neighbour info and
            // first/last flags.
            StyleView styleView;
            if (convertView == null) {
                styleView = new StyleView(StyleLayout.this.getContext());
                styleView.setViewPageDampingSupport(viewPageDamping);
                styleView.setStateKey(buildStateKey(position));
                styleView.setTopPadding(firstStyleTopPadding);
                styleView.setStyleListView(listView);
                styleView.setStyleViewBuilder(styleViewBuilder);
                styleView.setDataPuller(dataPuller);
                styleView.setOnStyleClickListener(styleClickListener);
                styleView.setOnItemStateChangedListener(itemStateListener);
                styleView.setOnStyleLayoutMoreListener(onLoadMoreListener);
            } else {
                styleView = (StyleView) convertView;
            }
            StyleHelper.Group group = getGroup(position);
            Bundle bundle = buildBundle(position);
            styleView.setArguments(arguments);
            styleView.setBundle(bundle);
            // Example: with 3 rows, rows 0 and 1 have a next row and row 2 does not.
            styleView.setHasNext(position < getCount() - 1);
            styleView.setModelCode(modelCode);
            styleView.setOnlyOne(getCount() == 1);
            // The next row's bundle comes from buildBundle, which also creates and stores one for
            // that position if none exists.
            styleView.setDividerVisibility(getGroup(position + 1), buildBundle(position + 1));
            styleView.isFirst = false;
            styleView.isLast = false;
            // The branches exclude each other, so a single row is marked first but not last; with
            // three rows, row 0 is first, row 2 last and row 1 neither.
            if (position == 0) {
                styleView.isFirst = true;
            } else if (position == getCount() - 1) {
                styleView.isLast = true;
            }
            if (styleView.isReady()) {
                styleView.setGroup(group);
            }
            styleView.setColorFilter(colorFilter);
            // A data_chang value of 1 in the row bundle hands the row to StyleHelper to load a
            // change from url_data_chang.
            if (bundle.getInt("data_chang", 0) == 1) {
                styleView.putBoolean("is_request_layout", true);
                StyleHelper.prepareChange(styleView, bundle);
                StyleHelper.loadChange(bundle.getString("url_data_chang"), styleView, bundle, dataPuller, false);
            }
            return styleView;
        }

        /**
         * A bundle is created once per state key and then reused, so whatever is stored in it
         * stays across rebinds and saved instance state; the tab values are overwritten from
         * stateBundle on every call.
         */
        private Bundle buildBundle(int position) {
            Bundle bundle = null;
            int stateKey = buildStateKeyInt(position);
            if (itemBundles != null) {
                bundle = itemBundles.get(stateKey);
            }
            if (bundle == null) {
                bundle = new Bundle();
                bundle.putBoolean("is_view_init", true);
                bundle.putBoolean("is_styleview_frist", true);
                if (itemBundles != null) {
                    itemBundles.put(stateKey, bundle);
                }
            }
            bundle.putInt("item_tabindex", getInt(tabIndexKey(position)));
            bundle.putBoolean("item_tabindex_query", getBoolean(tabIndexQueryKey(position)));
            bundle.putInt("item_sub_tab_index", getInt(subTabIndexKey(position)));
            bundle.putInt("item_position", position);
            bundle.putInt("layout_tab_index", tabIndex);
            bundle.putInt("state_key", stateKey);
            return bundle;
        }

        /**
         * Drops all row bundles and empties the group list in place, which is the list setData
         * received.
         */
        public final void clearCache() {
            if (itemBundles != null) {
                itemBundles.clear();
            }
            if (data != null) {
                data.clear();
            }
        }
    }
}
