// stubs/: stand-in for the Weex engine (no JavaScript runs); the image component; a view that knows the natural size of its image is Measurable.
package com.taobao.weex.ui.component;

import android.widget.ImageView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

public abstract class WXImage extends WXComponent<ImageView> {
    public interface Measurable {
        int getNaturalWidth();

        int getNaturalHeight();
    }

    public WXImage(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }
}
