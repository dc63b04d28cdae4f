/*
 * Declares a Weex component whose host view is a new LoadingView, with no properties or methods of
 * its own; all other behaviour comes from WXComponent.
 */
package com.pritaren.galileo.components;

import android.content.Context;
import android.view.View;

import com.pritaren.galileo.views.LoadingView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * hud 界面
 */

public class HudComponent extends WXComponent<View> {

    public HudComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected View initComponentHostView(Context context) {
        return new LoadingView(context);
    }
}
