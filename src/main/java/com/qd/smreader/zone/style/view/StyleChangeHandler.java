/*
 * When StyleManager stores a changed group for any row, refreshes the whole layout adapter,
 * whichever key changed.
 */
package com.qd.smreader.zone.style.view;

import com.qd.smreader.zone.style.StyleManager;

final class StyleChangeHandler implements StyleManager.StyleChangeListener {
    final StyleLayout layout;

    StyleChangeHandler(StyleLayout styleLayout) {
        layout = styleLayout;
    }

    @Override
    public final void onStyleChanged() {
        layout.refreshAdapter();
    }
}
