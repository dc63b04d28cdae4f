/*
 * Lets JavaScript drive a web component by its element ref. goBack, goForward and reload each look
 * up the component in this page's render tree and pass the action's enum name as a string to
 * WebComponent.setAction.
 */
package com.pritaren.galileo.modules;

import com.pritaren.galileo.components.WebComponent;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.WXRenderManager;
import com.taobao.weex.ui.component.WXComponent;

public class ARWebViewModule extends WXModule {
    private enum Action {
        reload, goBack, goForward
    }

    @JSMethod(uiThread = true)
    public void goBack(String elementRef) {
        action(Action.goBack, elementRef);
    }

    @JSMethod(uiThread = true)
    public void goForward(String elementRef) {
        action(Action.goForward, elementRef);
    }

    @JSMethod(uiThread = true)
    public void reload(String elementRef) {
        action(Action.reload, elementRef);
    }

    private void action(Action action, String elementRef) {
        WXRenderManager renderManager = WXSDKManager.getInstance().getWXRenderManager();
        WXComponent component = renderManager.getWXComponent(mWXSDKInstance.getInstanceId(),
                elementRef);
        // A ref that is unknown, or that belongs to another kind of component, is ignored without
        // reporting anything to JavaScript.
        if (component instanceof WebComponent) {
            WebComponent webComponent = (WebComponent) component;
            webComponent.setAction(action.name());
        }
    }
}
