// stubs/: stand-in for the Weex engine (no JavaScript runs); a text span giving each line that height.
package com.taobao.weex.dom;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public class WXLineHeightSpan implements LineHeightSpan {
    private final int lineHeight;

    public WXLineHeightSpan(int lineHeight) {
        this.lineHeight = lineHeight;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
        int extra = lineHeight - (fm.descent - fm.ascent);
        fm.ascent -= extra / 2;
        fm.top = fm.ascent;
        fm.descent += extra - extra / 2;
        fm.bottom = fm.descent;
    }
}
