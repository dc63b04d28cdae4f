// stubs/: stand-in for the Weex engine (no JavaScript runs); a component's background: colour, one corner radius and a border.
package com.taobao.weex.ui.view.border;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Unlike Weex's BorderDrawable, which keeps a radius per corner and a width and colour per side,
 * this stub keeps one radius, one border width and one border colour for the whole box.
 */
public class BorderDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color;
    private float radius;
    private float borderWidth;
    private int borderColor;

    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        invalidateSelf();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidateSelf();
    }

    /** x and y radius of each corner in that box, at most half its shorter side. */
    public float[] getBorderRadius(RectF borderBox) {
        float r = Math.min(radius, Math.min(borderBox.width(), borderBox.height()) / 2);
        return new float[]{r, r, r, r, r, r, r, r};
    }

    @Override
    public void draw(Canvas canvas) {
        RectF box = new RectF(getBounds());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRoundRect(box, radius, radius, paint);
        if (borderWidth > 0) {
            box.inset(borderWidth / 2, borderWidth / 2);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            canvas.drawRoundRect(box, radius, radius, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
