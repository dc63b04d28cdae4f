// stubs/: stand-in for the Weex engine (no JavaScript runs); an undefined layout value is NaN.
package com.taobao.weex.dom.flex;

public class CSSConstants {
    public static final float UNDEFINED = Float.NaN;

    public static boolean isUndefined(float value) {
        return Float.isNaN(value);
    }
}
