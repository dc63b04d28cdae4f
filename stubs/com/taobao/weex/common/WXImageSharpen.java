// stubs/: stand-in for the Weex engine (no JavaScript runs); whether an image is sharpened.
package com.taobao.weex.common;

public enum WXImageSharpen {
    UNSHARPEN, SHARPEN
}
