// stubs/: stand-in for the Weex engine (no JavaScript runs); the layout style of a node.
package com.taobao.weex.dom.flex;

public class CSSStyle {
    public float maxWidth = CSSConstants.UNDEFINED;
}
