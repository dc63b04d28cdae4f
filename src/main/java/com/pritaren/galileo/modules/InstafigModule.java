/*
 * Exposes ConfigManager to Weex pages: the last refresh time, the value for a key, and a request
 * to refresh.
 */
package com.pritaren.galileo.modules;

import com.pritaren.galileo.config.ConfigManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Date;

public class InstafigModule extends WXModule {

    private static final String TAG = "InstafigModule";

    @JSMethod
    public void lastUpdateTime(final JSCallback callback) {
        Date date = ConfigManager.getInstance().getLastUpdateTime();
        if (callback != null) {
            // Converts milliseconds to fractional seconds; for example, 1500 ms becomes 1.5.
            callback.invoke(date.getTime() / 1000.0);
        }
    }

    @JSMethod
    public void stringForKey(String section, String key, final JSCallback callback) {
        // Looks the value up by key alone, with null as the default when the key is absent.
        String value = ConfigManager.getInstance().getConfig(key, null);
        if (callback != null) {
            callback.invoke(value);
        }
    }

    @JSMethod
    public void update() {
        ConfigManager.getInstance().refreshIfIdle();
    }

}
