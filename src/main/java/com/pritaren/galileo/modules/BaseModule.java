/*
 * Base for modules that listen on an EventBus and look up components of their own page. The
 * register and unregister helpers check the current registration first, so repeated or unmatched
 * calls, and a null bus, do nothing.
 */
package com.pritaren.galileo.modules;

import com.taobao.weex.WXSDKManager;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;

import org.greenrobot.eventbus.EventBus;

public class BaseModule extends WXModule {
    protected final void registerEventBus(EventBus eventBus) {
        if (eventBus != null && !eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    protected final void unregisterEventBus(EventBus eventBus) {
        if (eventBus != null && eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * The component of this module's page with that ref, or null.
     */
    protected final WXComponent findComponent(String ref) {
        return WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mWXSDKInstance.getInstanceId(), ref);
    }
}
