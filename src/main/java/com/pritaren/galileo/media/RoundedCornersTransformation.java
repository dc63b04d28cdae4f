/*
 * A Glide bitmap transformation that redraws each image with rounded corners. The radius is
 * converted to pixels once, from dp or another TypedValue unit. transform ignores the requested
 * output size and draws the whole source through a clamped shader onto an ARGB_8888 bitmap, taken
 * from Glide's pool or newly allocated.
 */
package com.pritaren.galileo.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornersTransformation extends BitmapTransformation {

    private float radius = 0f;

    public RoundedCornersTransformation(Context context, float radius, int unit) {
        super(context);
        // applyDimension turns the value into pixels for this display; for example, 8dp at density
        // 2 gives 16px.
        this.radius = TypedValue.applyDimension(unit, radius, context.getResources().getDisplayMetrics());
    }

    public RoundedCornersTransformation(Context context, float radiusDp) {
        this(context, radiusDp, TypedValue.COMPLEX_UNIT_DIP);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundBitmap(pool, toTransform);
    }

    private Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        Bitmap result = null;
        if (bitmap != null) {
            result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, bitmap.getWidth(), bitmap.getHeight());
            // Filling a rounded rectangle with the source shader copies only the pixels inside
            // that outline; the corners get no paint.
            canvas.drawRoundRect(rectF, radius, radius, paint);
        }
        return result;
    }

    @Override
    public String getId() {
        // The id feeds Glide's cache key, so radii that round to the same pixel count share cached
        // results: 7.6px and 8.4px both give 8.
        return getClass().getName() + Math.round(radius);
    }
}
