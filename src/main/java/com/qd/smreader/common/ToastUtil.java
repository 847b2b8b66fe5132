/*
 * Shows a short toast through the application context, so it needs ApplicationInit to have run but
 * no activity.
 */
package com.qd.smreader.common;

import android.widget.Toast;

import com.qd.smreader.ApplicationInit;

public final class ToastUtil {

    public static void show(int resId) {
        Toast.makeText(ApplicationInit.appContext, resId, Toast.LENGTH_SHORT).show();
    }
}
