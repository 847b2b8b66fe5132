/*
 * Receives a motion event to observe; since it returns nothing, it cannot consume the event.
 */
package com.qd.smreader.common.view;

import android.view.MotionEvent;

public interface TouchInterceptor {
    void onIntercept(MotionEvent event);
}
