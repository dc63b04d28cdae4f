// stubs/: stand-in for the Weex engine (no JavaScript runs); logging through android.util.Log.
package com.taobao.weex.utils;

import android.util.Log;

/**
 * Each call writes straight to android.util.Log, with no level or debug check. A null message is
 * logged as the text "null".
 */
public class WXLogUtils {

    private static final String TAG = "weex";

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable throwable) {
        Log.e(TAG, String.valueOf(msg), throwable);
    }

    public static void eTag(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
