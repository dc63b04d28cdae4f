// stubs/: stand-in for the Weex engine (no JavaScript runs); the switch, with its "checked" attr.
package com.taobao.weex.ui.component;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.view.WXSwitchView;

public class WXSwitch extends WXComponent<WXSwitchView> {
    public WXSwitch(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent);
    }

    @Override
    protected WXSwitchView initComponentHostView(Context context) {
        return new WXSwitchView(context);
    }

    @WXComponentProp(name = "checked")
    public void setChecked(boolean checked) {
        getHostView().setChecked(checked);
    }
}
