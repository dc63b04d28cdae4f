// stubs/: stand-in for the Weex engine (no JavaScript runs); CSS colours as Android colour ints.
package com.taobao.weex.utils;

import android.graphics.Color;

public class WXResourceUtils {

    /** #rgb, #rrggbb, #aarrggbb, rgb(r,g,b), rgba(r,g,b,a) or a colour name; Integer.MIN_VALUE if none. */
    public static int getColor(String color) {
        if (color == null) {
            return Integer.MIN_VALUE;
        }
        String c = color.trim();
        try {
            if (c.matches("#[0-9a-fA-F]{3}")) {
                c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
            } else if (c.startsWith("rgb")) {
                String[] v = c.substring(c.indexOf('(') + 1, c.indexOf(')')).split(",");
                int alpha = v.length > 3 ? Math.round(Float.parseFloat(v[3].trim()) * 255) : 255;
                return Color.argb(alpha, Integer.parseInt(v[0].trim()), Integer.parseInt(v[1].trim()),
                        Integer.parseInt(v[2].trim()));
            }
            return Color.parseColor(c);
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }
}
