/*
 * Calls StyleLayout.refresh with true and false, the same call the header pull makes except that
 * the first flag is true.
 */
package com.qd.smreader.zone.style.view;

import android.view.View;

/**
 * The error view's reload button: loads the page again.
 */
final class ReloadClickListener implements View.OnClickListener {
    final StyleLayout layout;

    ReloadClickListener(StyleLayout styleLayout) {
        layout = styleLayout;
    }

    @Override
    public final void onClick(View view) {
        layout.refresh(true, false);
    }
}
