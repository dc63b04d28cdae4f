// stubs/: stand-in for the Weex engine (no JavaScript runs); the text decorations of a text style.
package com.taobao.weex.ui.component;

public enum WXTextDecoration {
    INVALID, NONE, UNDERLINE, LINETHROUGH
}
