/*
 * Reads and writes values in private SharedPreferences files named by the caller, opened through
 * ApplicationInit.appContext, so ApplicationInit must run first.
 */
package com.qd.smreader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qd.smreader.ApplicationInit;

public final class SettingUtils {

    private static SharedPreferences preferences(String file) {
        return ApplicationInit.appContext.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /**
     * int values are stored as ints, any other type as its text.
     */
    public static void putValue(String file, String key, Object value, Class<?> type) {
        SharedPreferences.Editor editor = preferences(file).edit();
        // An int stored here must not be read back with getString, which fails on a non-string
        // value. The cast needs a boxed Integer.
        if (type == int.class || type == Integer.class) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply updates memory at once, so a following getString already sees the value.
        editor.apply();
    }

    public static String getString(String file, String key, String defValue) {
        return preferences(file).getString(key, defValue);
    }
}
