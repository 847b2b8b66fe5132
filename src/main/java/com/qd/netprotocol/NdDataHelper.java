/*
 * Tracks a once-a-day sign-in by saving today's date, as eight digits, under sign_in/date.
 * needSignIn compares that value with the current date, so it turns true again at local midnight.
 */
package com.qd.netprotocol;

import com.qd.smreader.util.SettingUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class NdDataHelper {

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    /**
     * True until today's sign-in is saved.
     */
    public static boolean needSignIn() {
        return !today().equals(SettingUtils.getString("sign_in", "date", ""));
    }

    public static void signIn() {
        SettingUtils.putValue("sign_in", "date", today(), String.class);
    }
}
