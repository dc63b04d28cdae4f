/*
 * Forwards JavaScript log messages to Android Logcat under the ConsoleModule tag, with one method
 * per level: error, verbose, debug and info.
 */
package com.pritaren.galileo.modules;

import android.util.Log;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class ConsoleModule extends WXModule {
    private static final String TAG = "ConsoleModule";

    @JSMethod
    public void e(String msg) {
        Log.e(TAG, msg);
    }

    @JSMethod
    public void v(String msg) {
        Log.v(TAG, msg);
    }

    @JSMethod
    public void d(String msg) {
        Log.d(TAG, msg);
    }

    @JSMethod
    public void i(String msg) {
        Log.i(TAG, msg);
    }
}
