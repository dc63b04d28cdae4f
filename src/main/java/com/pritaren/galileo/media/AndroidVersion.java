/*
 * Translates an Android API level into its release name, such as 19 into "4.4", using a table
 * filled once in the static initializer.
 */
package com.pritaren.galileo.media;

import android.os.Build;
import android.util.SparseArray;

/**
 * android版本管理
 */
public class AndroidVersion {

    private static final SparseArray<String> versionNames = new SparseArray<>();

    static {
        versionNames.put(Build.VERSION_CODES.KITKAT, "4.4");
        versionNames.put(Build.VERSION_CODES.KITKAT_WATCH, "4.4W");
        versionNames.put(Build.VERSION_CODES.LOLLIPOP, "5.0");
        versionNames.put(Build.VERSION_CODES.LOLLIPOP_MR1, "5.1");
        versionNames.put(Build.VERSION_CODES.M, "6.0");
        versionNames.put(Build.VERSION_CODES.N, "7.0");
        versionNames.put(Build.VERSION_CODES.N_MR1, "7.1");
        versionNames.put(Build.VERSION_CODES.O, "8.0");
        versionNames.put(Build.VERSION_CODES.O_MR1, "8.1");
    }

    /**
     * Yields null for any level not put in the table, for example 18 or 28, so callers must handle
     * a missing name.
     */
    public static String getVersionName(int sdkInt) {
        return versionNames.get(sdkInt, null);
    }

}
