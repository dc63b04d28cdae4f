package com.pritaren.galileo.modules;

import com.taobao.weex.common.WXModule;

import org.greenrobot.eventbus.EventBus;

/**
 * Both helpers do nothing when the bus is null.
 */
public class BaseModule extends WXModule {
    protected final void registerEventBus(EventBus eventBus) {
        if (eventBus != null && !eventBus.b(this)) {
            eventBus.a(this);
        }
    }

    protected final void unregisterEventBus(EventBus eventBus) {
        if (eventBus != null && eventBus.b(this)) {
            eventBus.c(this);
        }
    }
}
