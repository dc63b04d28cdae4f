// stubs/: stand-in for the Weex engine (no JavaScript runs); the text: its view draws the layout the DOM node made.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.text.Layout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.view.WXTextView;

public class WXText extends WXComponent<WXTextView> {
    public WXText(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    public WXText(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
        super(instance, dom, parent);
    }

    @Override
    protected WXTextView initComponentHostView(Context context) {
        WXTextView textView = new WXTextView(context);
        textView.holdComponent(this);
        return textView;
    }

    @Override
    public void updateExtra(Object extra) {
        if (extra instanceof Layout && getHostView() != null) {
            getHostView().setTextLayout((Layout) extra);
        }
    }
}
