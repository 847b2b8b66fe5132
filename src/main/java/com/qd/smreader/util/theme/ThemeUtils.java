/*
 * Sets a view's background to a color resource resolved against the context's theme; a null view
 * is skipped.
 */
package com.qd.smreader.util.theme;

import android.content.Context;
import android.view.View;

public final class ThemeUtils {

    public static void applyBackground(Context context, View view, int colorRes) {
        if (view != null) {
            view.setBackgroundColor(context.getResources().getColor(colorRes, context.getTheme()));
        }
    }
}
