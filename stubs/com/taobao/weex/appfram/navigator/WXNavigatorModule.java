// stubs/: stand-in for the Weex engine (no JavaScript runs); the "navigator" module: a page's push and
// pop, handed to the host's IActivityNavBarSetter; a pop that it leaves finishes the page's activity.
package com.taobao.weex.appfram.navigator;

import android.app.Activity;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXNavigatorModule extends WXModule {

    @JSMethod(uiThread = true)
    public void push(String param, JSCallback callback) {
        IActivityNavBarSetter setter = WXSDKEngine.getActivityNavBarSetter();
        answer(callback, setter != null && setter.push(param));
    }

    @JSMethod(uiThread = true)
    public void pop(String param, JSCallback callback) {
        IActivityNavBarSetter setter = WXSDKEngine.getActivityNavBarSetter();
        if (setter != null && setter.pop(param)) {
            answer(callback, true);
        } else if (mWXSDKInstance.getContext() instanceof Activity) {
            // a pop that the host leaves to the engine closes the page's activity
            answer(callback, true);
            ((Activity) mWXSDKInstance.getContext()).finish();
        } else {
            answer(callback, false);
        }
    }

    private static void answer(JSCallback callback, boolean handled) {
        if (callback != null) {
            callback.invoke(handled ? "WX_SUCCESS" : "WX_FAILED");
        }
    }
}
