// stubs/: stand-in for the Weex engine (no JavaScript runs); the textarea: a many-line edit text.
package com.taobao.weex.ui.component;

import android.content.Context;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.view.WXEditText;

public class Textarea extends AbstractEditComponent {
    public Textarea(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    @Override
    protected WXEditText initComponentHostView(Context context) {
        WXEditText editText = super.initComponentHostView(context);
        editText.setSingleLine(false);
        return editText;
    }
}
