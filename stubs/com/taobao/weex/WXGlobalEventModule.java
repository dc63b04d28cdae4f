// stubs/: stand-in for the Weex engine (no JavaScript runs); the "globalEvent" module: a page's listeners for global events.
package com.taobao.weex;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

/**
 * Registers callback ids with the module's page, so that WXSDKInstance.fireGlobalEventCallback
 * answers each of them (kept alive) with the event's params.
 */
public class WXGlobalEventModule extends WXModule {

    @JSMethod
    public void addEventListener(String eventName, String callback) {
        mWXSDKInstance.addGlobalEventCallback(eventName, callback);
    }

    @JSMethod
    public void removeEventListener(String eventName, String callback) {
        mWXSDKInstance.removeGlobalEventCallback(eventName, callback);
    }

    @JSMethod
    public void removeEventListener(String eventName) {
        mWXSDKInstance.removeGlobalEventCallbacks(eventName);
    }
}
