/*
 * Watches drags in onInterceptTouchEvent and starts a refresh on a downward move of more than 60dp
 * from the touch-down point. The move only counts when mode and setRefreshEnable allow header
 * pulls and no list child can scroll up. doHeaderViewRefresh shows the spinner and calls the
 * listener once, and doHeaderViewRefreshComplete must run before the next refresh can start.
 */
package com.qd.smreader.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.qd.smreader.util.AppUtils;

/**
 * Pull-to-refresh: a downward drag with the list at its top shows the header spinner and calls
 * the listener.
 */
public class RefreshGroup extends FrameLayout {
    public interface OnHeaderViewRefreshListener {
        void onHeaderViewRefresh();
    }

    /**
     * Bit 1 allows the header pull.
     */
    private int mode;
    private boolean refreshEnable = true;
    private boolean headerRefreshing;
    private float downY;
    private final View headerView;
    private OnHeaderViewRefreshListener headerRefreshListener;

    public RefreshGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The spinner is added in the constructor, ahead of any inflated children, so it sits
        // first and under them until it is brought to front.
        headerView = new ProgressBar(context);
        headerView.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        addView(headerView, params);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    public void setOnHeaderViewRefreshListener(OnHeaderViewRefreshListener listener) {
        headerRefreshListener = listener;
    }

    public boolean isHeaderViewRefresh() {
        return headerRefreshing;
    }

    public void doHeaderViewRefresh() {
        // The flag stops a long drag, which fires many MOVE events, from calling the listener more
        // than once per refresh.
        if (!headerRefreshing) {
            headerRefreshing = true;
            headerView.setVisibility(View.VISIBLE);
            headerView.bringToFront();
            if (headerRefreshListener != null) {
                headerRefreshListener.onHeaderViewRefresh();
            }
        }
    }

    public void doHeaderViewRefreshComplete() {
        headerRefreshing = false;
        headerView.setVisibility(View.GONE);
    }

    /**
     * Hides the header spinner, the group's only indicator.
     */
    public void hideErrorView() {
        headerView.setVisibility(View.GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // downY is recorded at touch-down. At density 2 a move more than 120 px below it counts,
        // and mode 0, the field's default, never allows the pull.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && (mode & 1) != 0 && refreshEnable
                && event.getY() - downY > AppUtils.dpToPx(60F) && !listScrolled()) {
            doHeaderViewRefresh();
        }
        // The decision is left to FrameLayout, so starting a refresh does not take the gesture
        // away from the children.
        return super.onInterceptTouchEvent(event);
    }

    private boolean listScrolled() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // canScrollVertically(-1) is true while the list can still move up, meaning it is not
            // at its top.
            if (child instanceof AbsListView && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
