// stubs/: stand-in for the Weex engine (no JavaScript runs); how a page asks to be rendered (no difference here).
package com.taobao.weex.common;

public enum WXRenderStrategy {
    APPEND_ASYNC
}
