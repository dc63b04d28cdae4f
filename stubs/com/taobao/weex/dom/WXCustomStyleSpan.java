// stubs/: stand-in for the Weex engine (no JavaScript runs); a text span giving style, weight and font family.
package com.taobao.weex.dom;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class WXCustomStyleSpan extends MetricAffectingSpan {
    private final int fontStyle;
    private final int fontWeight;
    private final String fontFamily;

    public WXCustomStyleSpan(int fontStyle, int fontWeight, String fontFamily) {
        this.fontStyle = fontStyle;
        this.fontWeight = fontWeight;
        this.fontFamily = fontFamily;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        // Negative (unset) values give normal here; Weex's span keeps the paint's existing bold or
        // italic.
        int style = Math.max(fontStyle, 0) | Math.max(fontWeight, 0);
        paint.setTypeface(Typeface.create(fontFamily, style));
    }
}
