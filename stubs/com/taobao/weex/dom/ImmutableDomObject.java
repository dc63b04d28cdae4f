// stubs/: stand-in for the Weex engine (no JavaScript runs); a DOM node as components read it.
package com.taobao.weex.dom;

import java.util.List;

public interface ImmutableDomObject {
    String getRef();

    String getType();

    WXAttr getAttrs();

    WXStyle getStyles();

    List<String> getEvents();

    float getLayoutWidth();

    float getLayoutHeight();
}
