/*
 * Lets scripts open in-app routes by URL, and read or clear the last route URI kept in a static
 * field of the application class.
 */
package com.pritaren.galileo.modules;

import android.net.Uri;

import com.pritaren.galileo.GalileoApplication;
import com.pritaren.galileo.common.AppUtils;
import com.github.mzule.activityrouter.router.Routers;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Map;

public class RouteModule extends WXModule {

    @JSMethod()
    public void route(Map info, JSCallback callback) {
        String url = (String) info.get("url");
        // Short-circuits, so an empty URL never reaches Routers.open. Success means open returned
        // true.
        boolean success = AppUtils.isNotEmpty(url) && Routers.open(mWXSDKInstance.getContext(), url);
        if (callback != null) {
            callback.invoke(success ? "success" : "failure");
        }
    }

    @JSMethod()
    public void getRouteURL(JSCallback callback) {
        Uri uri = GalileoApplication.lastRouteUri;
        // When no route URI is stored, the callback is not invoked at all.
        if (callback != null && uri != null) {
            callback.invoke(uri.toString());
        }
    }

    @JSMethod()
    public void clearRouteURL(JSCallback callback) {
        GalileoApplication.lastRouteUri = null;
        if (callback != null) {
            callback.invoke("success");
        }
    }
}
