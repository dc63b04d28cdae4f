// stubs/: stand-in for the Weex engine (no JavaScript runs); the styles of a DOM node and how text reads them.
package com.taobao.weex.dom;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextUtils;

import com.taobao.weex.ui.component.WXTextDecoration;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.util.HashMap;
import java.util.Map;

public class WXStyle extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;
    private static final int DEFAULT_FONT_SIZE = 32;

    /** The "filter" style, e.g. "blur(5px)". */
    public String getBlur() {
        Object filter = get("filter");
        return filter == null ? null : filter.toString();
    }

    public static int getLines(Map<String, Object> style) {
        return WXUtils.getInteger(style.get("lines"), -1);
    }

    /** Real px for "fontSize" (32 Weex px when unset). */
    public static int getFontSize(Map<String, Object> style, int viewPortW) {
        int size = WXUtils.getInteger(style.get("fontSize"), DEFAULT_FONT_SIZE);
        return (int) WXViewUtils.getRealPxByWidth(size > 0 ? size : DEFAULT_FONT_SIZE, viewPortW);
    }

    /** Typeface.BOLD for "bold" and 600..900, NORMAL otherwise. */
    public static int getFontWeight(Map<String, Object> style) {
        // An unset weight gives NORMAL here, while Weex returns -1 for it, and only "normal" or
        // 100 to 500 give NORMAL.
        String weight = String.valueOf(style.get("fontWeight"));
        return "bold".equals(weight) || weight.matches("[6-9]00") ? Typeface.BOLD : Typeface.NORMAL;
    }

    /**
     * An unset style gives NORMAL here, while Weex returns -1 unless "normal" is given.
     */
    public static int getFontStyle(Map<String, Object> style) {
        return "italic".equals(style.get("fontStyle")) ? Typeface.ITALIC : Typeface.NORMAL;
    }

    public static String getTextColor(Map<String, Object> style) {
        return WXUtils.getString(style.get("color"), "");
    }

    public static WXTextDecoration getTextDecoration(Map<String, Object> style) {
        switch (String.valueOf(style.get("textDecoration"))) {
            case "underline":
                return WXTextDecoration.UNDERLINE;
            case "line-through":
                return WXTextDecoration.LINETHROUGH;
            case "none":
                return WXTextDecoration.NONE;
            default:
                return WXTextDecoration.INVALID;
        }
    }

    public static String getFontFamily(Map<String, Object> style) {
        return WXUtils.getString(style.get("fontFamily"), null);
    }

    public static Layout.Alignment getTextAlignment(Map<String, Object> style) {
        String align = String.valueOf(style.get("textAlign"));
        if ("center".equals(align)) {
            return Layout.Alignment.ALIGN_CENTER;
        }
        return "right".equals(align) ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL;
    }

    /** END for "ellipsis", else null. */
    public static TextUtils.TruncateAt getTextOverflow(Map<String, Object> style) {
        return "ellipsis".equals(style.get("textOverflow")) ? TextUtils.TruncateAt.END : null;
    }

    /** Real px for "lineHeight", -1 when unset. */
    public static int getLineHeight(Map<String, Object> style, int viewPortW) {
        int lineHeight = WXUtils.getInteger(style.get("lineHeight"), -1);
        return lineHeight > 0 ? (int) WXViewUtils.getRealPxByWidth(lineHeight, viewPortW) : -1;
    }
}
