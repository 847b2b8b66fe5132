/*
 * Adds nothing to the platform button; its two constructors serve creation from code and inflation
 * from XML.
 */
package com.qd.smreader.common.view;

import android.content.Context;
import android.util.AttributeSet;

public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
