// stubs/: stand-in for the Weex engine (no JavaScript runs); the quality asked of the image loader.
package com.taobao.weex.dom;

public enum WXImageQuality {
    ORIGINAL,
    LOW,
    NORMAL,
    HIGH,
    AUTO
}
