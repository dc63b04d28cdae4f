// stubs/: stand-in for the Weex engine (no JavaScript runs); a DOM node: ref, type, attrs, styles and the events listened to.
package com.taobao.weex.dom;

import java.util.ArrayList;
import java.util.List;

/**
 * Made empty and filled through the setters and the mutable maps, e.g.
 * {@code dom = new WXDomObject(); dom.setRef("1"); dom.setType("web"); dom.getAttrs().put("src", url);}.
 */
public class WXDomObject {

    private String mRef;
    private String mType;
    private final WXAttr mAttrs = new WXAttr();
    private final WXStyle mStyles = new WXStyle();
    private final List<String> mEvents = new ArrayList<>();

    public String getRef() {
        return mRef;
    }

    public void setRef(String ref) {
        mRef = ref;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public WXAttr getAttrs() {
        return mAttrs;
    }

    public WXStyle getStyles() {
        return mStyles;
    }

    /** The event types the page listens to on this node. */
    public List<String> getEvents() {
        return mEvents;
    }
}
