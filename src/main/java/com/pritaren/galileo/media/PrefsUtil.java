/*
 * Reads and writes string settings in the private "AR_Prefs" preferences file, which is opened
 * from the AppUtils context.
 */
package com.pritaren.galileo.media;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritaren.galileo.common.AppUtils;

/**
 * The app's own settings, kept in one preferences file.
 */
public class PrefsUtil {
    private static final String NAME = "AR_Prefs";

    /**
     * The file is looked up again on every call, so AppUtils.getContext() must be ready before any
     * setting is touched.
     */
    private static SharedPreferences prefs() {
        return AppUtils.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // apply() writes to disk later, but a getString right after already sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
