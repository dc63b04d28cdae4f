// stubs/: stand-in for the Weex engine (no JavaScript runs); values of props read as strings, booleans and numbers.
package com.taobao.weex.utils;

public class WXUtils {

    public static String getString(Object value, String df) {
        return value == null ? df : value.toString();
    }

    /** A Boolean, or the strings "true" and "false"; df otherwise. */
    public static Boolean getBoolean(Object value, Boolean df) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if ("true".equals(value) || "false".equals(value)) {
            return Boolean.valueOf((String) value);
        }
        return df;
    }

    /** A number, or its text with an optional "px"; df otherwise. */
    public static Integer getInteger(Object value, Integer df) {
        Float f = getFloat(value, null);
        return f == null ? df : Integer.valueOf(f.intValue());
    }

    /** NaN when it is not a number. */
    public static float getFloat(Object value) {
        return getFloat(value, Float.NaN);
    }

    public static Float getFloat(Object value, Float df) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value == null) {
            return df;
        }
        String text = value.toString().trim();
        try {
            return Float.parseFloat(text.endsWith("px") ? text.substring(0, text.length() - 2) : text);
        } catch (NumberFormatException e) {
            return df;
        }
    }
}
