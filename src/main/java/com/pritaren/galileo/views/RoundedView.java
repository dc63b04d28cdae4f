/*
 * Clips its children to a rounded rectangle the size of the view, with corners of cornerRadius.
 */
package com.pritaren.galileo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

public class RoundedView extends FrameLayout {
  private Path clipPath = new Path();
  private RectF bounds = new RectF();
  /**
   * Read only in onSizeChanged, so a change takes effect at the next size change.
   */
  public float cornerRadius = 10;

  public RoundedView(Context context) {
    super(context);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    clipPath.reset();
    bounds.set(0, 0, w, h);
    clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
    clipPath.close();
  }

  @Override
  protected void dispatchDraw(Canvas canvas) {
    int save = canvas.save();
    // Clipping happens in dispatchDraw, so the children are rounded but this view's own background
    // is not.
    canvas.clipPath(clipPath);
    super.dispatchDraw(canvas);
    canvas.restoreToCount(save);
  }
}
