/*
 * Gives Weex pages two logging entry points. Each writes the same fixed warning to the Android log
 * and does nothing with its arguments.
 */
package com.pritaren.galileo.modules;

import android.util.Log;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

import java.util.Map;

public class LogModule extends WXModule {

    private static final String TAG = "LogModule";

    @JSMethod
    public void logException(String path, String data) {
        Log.w(TAG, "Method missing...");
    }

    @JSMethod
    public void logError(String path, int lineNum, Map data) {
        Log.w(TAG, "Method missing...");
    }

}
