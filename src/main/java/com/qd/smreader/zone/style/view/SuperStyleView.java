/*
 * Base for style rows, holding one listener of each kind: link clicks, paged list info and tab
 * changes. Each setter replaces the previous listener. The fields are package-private so StyleView
 * reads them directly, and it drops an event when the matching listener is null.
 */
package com.qd.smreader.zone.style.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qd.smreader.zone.style.PageInfo;

public abstract class SuperStyleView extends FrameLayout {
    public interface OnStyleClickListener {
        void onStyleClick(View view, String href);
    }

    public interface OnStyleLayoutMoreListener {
        void onStyleLayoutMore(View view, PageInfo pageInfo);
    }

    public interface OnItemStateChangedListener {
        /**
         * The position, the flag and the sub tab index come from the row's bundle, and tabIndex is
         * the chosen tab.
         */
        void onItemStateChanged(int position, int tabIndex, boolean isQuery, int subTabIndex);
    }

    OnStyleClickListener styleClickListener;
    OnStyleLayoutMoreListener styleLayoutMoreListener;
    OnItemStateChangedListener itemStateChangedListener;

    public SuperStyleView(Context context) {
        super(context);
    }

    public void setOnStyleClickListener(OnStyleClickListener listener) {
        styleClickListener = listener;
    }

    public void setOnStyleLayoutMoreListener(OnStyleLayoutMoreListener listener) {
        styleLayoutMoreListener = listener;
    }

    public void setOnItemStateChangedListener(OnItemStateChangedListener listener) {
        itemStateChangedListener = listener;
    }
}
