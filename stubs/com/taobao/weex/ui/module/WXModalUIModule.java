// stubs/: plain stand-in for Weex's "modal" module: the alert, confirm and prompt that an app's module overrides.
package com.taobao.weex.ui.module;

import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class WXModalUIModule extends WXModule {

    public void alert(String param, JSCallback callback) {
    }

    public void confirm(String param, JSCallback callback) {
    }

    public void prompt(String param, JSCallback callback) {
    }

    public void destroy() {
    }
}
