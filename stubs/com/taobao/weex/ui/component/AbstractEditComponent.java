// stubs/: stand-in for the Weex engine (no JavaScript runs); base of input and textarea: an edit text with value, placeholder, font size and colour.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.util.TypedValue;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.dom.WXStyle;
import com.taobao.weex.ui.view.WXEditText;
import com.taobao.weex.utils.WXResourceUtils;

public abstract class AbstractEditComponent extends WXComponent<WXEditText> {
    public AbstractEditComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent);
    }

    @Override
    protected WXEditText initComponentHostView(Context context) {
        WXEditText editText = new WXEditText(context);
        appleStyleAfterCreated(editText);
        return editText;
    }

    /** Font size and colour from the styles. */
    protected void appleStyleAfterCreated(WXEditText editText) {
        WXStyle styles = getDomObject().getStyles();
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WXStyle.getFontSize(styles, getInstance().getInstanceViewPortWidth()));
        int color = WXResourceUtils.getColor(WXStyle.getTextColor(styles));
        if (color != Integer.MIN_VALUE) {
            editText.setTextColor(color);
        }
    }

    @WXComponentProp(name = "value")
    public void setValue(String value) {
        getHostView().setText(value);
    }

    @WXComponentProp(name = "placeholder")
    public void setPlaceholder(String placeholder) {
        getHostView().setHint(placeholder);
    }
}
