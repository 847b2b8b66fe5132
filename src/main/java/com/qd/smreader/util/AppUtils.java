/*
 * Small app-wide helpers for an init check, the saved token and dp-to-pixel conversion.
 */
package com.qd.smreader.util;

import android.content.res.Resources;

import com.qd.smreader.ApplicationInit;

public final class AppUtils {

    public static void checkInit() {
        if (ApplicationInit.appContext == null) {
            throw new IllegalStateException("ApplicationInit has not run");
        }
    }

    /**
     * The token saved at sign-in, "" when there is none.
     */
    public static String getUrlToken() {
        return SettingUtils.getString("user", "token", "");
    }

    public static int dpToPx(float dp) {
        // Uses the system display density and adds 0.5 before truncating, which rounds: 3dp at
        // density 1.5 is 4.5, giving 5.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5F);
    }
}
