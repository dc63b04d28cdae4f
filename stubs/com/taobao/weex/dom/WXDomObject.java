// stubs/: stand-in for the Weex engine (no JavaScript runs); a DOM node: ref, type, attrs, styles and the events listened to.
package com.taobao.weex.dom;

import com.taobao.weex.dom.flex.CSSNode;
import com.taobao.weex.utils.WXViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Made empty and filled through the setters and the mutable maps, e.g.
 * {@code dom = new WXDomObject(); dom.setRef("1"); dom.setType("web"); dom.getAttrs().put("src", url);}.
 */
public class WXDomObject extends CSSNode implements ImmutableDomObject, Cloneable {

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

    public int getViewPortWidth() {
        return WXViewUtils.DEFAULT_VIEWPORT;
    }

    /** What the node made during layout, handed to its component (none here). */
    public Object getExtra() {
        return null;
    }

    /** Called before the layout of the page's nodes. */
    public void layoutBefore() {
    }

    /** Called after it. */
    public void layoutAfter() {
    }

    public void updateAttr(Map<String, Object> attrs) {
        mAttrs.putAll(attrs);
        dirty();
    }

    public void updateStyle(Map<String, Object> styles) {
        mStyles.putAll(styles);
        dirty();
    }

    /** Copies ref, type, attrs, styles, events and layout into that node. */
    protected final void copyFields(WXDomObject dest) {
        dest.mRef = mRef;
        dest.mType = mType;
        dest.mAttrs.putAll(mAttrs);
        dest.mStyles.putAll(mStyles);
        dest.mEvents.addAll(mEvents);
        dest.setLayout(getLayoutWidth(), getLayoutHeight());
    }

    @Override
    public WXDomObject clone() {
        WXDomObject dom = new WXDomObject();
        copyFields(dom);
        return dom;
    }
}
