/*
 * Passes each row click, with its view and href, to the listener given at construction; when that
 * listener is null, the click is dropped.
 */
package com.qd.smreader.zone.style.view;

import android.view.View;

/**
 * Hands a row's click on to the host's listener.
 */
final class StyleClickCallback implements SuperStyleView.OnStyleClickListener {
    final StyleLayout layout;
    final SuperStyleView.OnStyleClickListener listener;

    StyleClickCallback(StyleLayout styleLayout, SuperStyleView.OnStyleClickListener styleClickListener) {
        layout = styleLayout;
        listener = styleClickListener;
    }

    @Override
    public final void onStyleClick(View view, String href) {
        if (listener != null) {
            listener.onStyleClick(view, href);
        }
    }
}
