// stubs/: stand-in for the Weex engine (no JavaScript runs); Weex px <-> real px: real px = weex px * screen width / viewport.
package com.taobao.weex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.ui.view.border.BorderDrawable;

public class WXViewUtils {

    public static final int DEFAULT_VIEWPORT = 750;

    /** Width of the screen in real px; without a context, the system's display. */
    public static int getScreenWidth(Context context) {
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics().widthPixels;
    }

    /** Real px for a Weex length, rounded to a whole px. */
    public static float getRealPxByWidth(float weexPx, int viewport) {
        return Math.round(getRealSubPxByWidth(weexPx, viewport));
    }

    /** Real px for a Weex length, not rounded. */
    public static float getRealSubPxByWidth(float weexPx, int viewport) {
        return weexPx * screenWidth() / viewport;
    }

    /** The view's background when it is a BorderDrawable, else null. */
    public static BorderDrawable getBorderDrawable(View view) {
        return view != null && view.getBackground() instanceof BorderDrawable ? (BorderDrawable) view.getBackground() : null;
    }

    /** Weex length for a real px value. */
    public static float getWeexPxByReal(float realPx, int viewport) {
        return realPx * viewport / screenWidth();
    }

    private static int screenWidth() {
        return getScreenWidth(WXEnvironment.sApplication);
    }
}
