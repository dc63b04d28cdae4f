// stubs/: stand-in for the Weex engine (no JavaScript runs); the content box of a laid-out node.
package com.taobao.weex.utils;

import com.taobao.weex.dom.ImmutableDomObject;

public class WXDomUtils {

    public static float getContentWidth(ImmutableDomObject domObject) {
        return domObject.getLayoutWidth();
    }

    public static float getContentHeight(ImmutableDomObject domObject) {
        return domObject.getLayoutHeight();
    }
}
