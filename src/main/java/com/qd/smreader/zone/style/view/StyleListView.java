/*
 * A plain ListView with constructors for code and for layout inflation; StyleView.refreshRows
 * calls invalidateViews on it.
 */
package com.qd.smreader.zone.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class StyleListView extends ListView {

    public StyleListView(Context context) {
        super(context);
    }

    public StyleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
