// stubs/: stand-in for the Weex engine (no JavaScript runs); the attributes of a DOM node.
package com.taobao.weex.dom;

import com.taobao.weex.common.WXImageSharpen;

import java.util.HashMap;
import java.util.Map;

public class WXAttr extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    /** The "value" attr (a text's text) as a string, or null. */
    public static String getValue(Map<String, Object> attr) {
        Object value = attr.get("value");
        return value == null ? null : value.toString();
    }

    public String getImageSrc() {
        Object src = get("src");
        return src == null ? null : src.toString();
    }

    /** SHARPEN when the "sharpen" attr is "sharpen". */
    public WXImageSharpen getImageSharpen() {
        return "sharpen".equals(get("sharpen")) ? WXImageSharpen.SHARPEN : WXImageSharpen.UNSHARPEN;
    }

    /** From the "quality" attr (original, low, normal, high), AUTO otherwise. */
    public WXImageQuality getImageQuality() {
        Object quality = get("quality");
        for (WXImageQuality value : WXImageQuality.values()) {
            if (value.name().equalsIgnoreCase(String.valueOf(quality))) {
                return value;
            }
        }
        return WXImageQuality.AUTO;
    }
}
