/*
 * Extends the library blur view to draw with anti-aliasing and bitmap filtering, and catches any
 * exception thrown while drawing so that it does not propagate out of draw.
 */
package com.pritaren.galileo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;

public class RealtimeBlurView extends com.github.mmin18.widget.RealtimeBlurView {
  private final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
      Paint.FILTER_BITMAP_FLAG);

  public RealtimeBlurView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void draw(Canvas canvas) {
    try {
      canvas.setDrawFilter(drawFilter);
      super.draw(canvas);
    } catch (Exception e) {
      // drawing errors are ignored
    }
  }
}
