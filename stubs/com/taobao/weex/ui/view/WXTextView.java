// stubs/: stand-in for the Weex engine (no JavaScript runs); the host view of a text: draws the text layout its DOM node made.
package com.taobao.weex.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.view.View;

import com.taobao.weex.ui.component.WXText;

import java.lang.ref.WeakReference;

public class WXTextView extends View {
    private Layout textLayout;
    private WeakReference<WXText> component;

    public WXTextView(Context context) {
        super(context);
    }

    public void holdComponent(WXText text) {
        component = new WeakReference<>(text);
    }

    public Layout getTextLayout() {
        return textLayout;
    }

    public void setTextLayout(Layout layout) {
        textLayout = layout;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textLayout != null) {
            canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop());
            textLayout.draw(canvas);
            canvas.restore();
        }
    }
}
