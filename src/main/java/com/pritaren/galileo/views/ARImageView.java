package com.pritaren.galileo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pritaren.galileo.components.ImageComponent;
import com.taobao.weex.ui.component.WXImage;

import java.lang.ref.WeakReference;

/**
 * The image view of ImageComponent: clipped to the component's corner radii, and knowing the
 * natural size of its image.
 */
public class ARImageView extends ImageView implements WXImage.Measurable {
  private WeakReference<ImageComponent> component;
  private float[] borderRadius;
  private final Path clipPath = new Path();

  public ARImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void holdComponent(ImageComponent component) {
    this.component = new WeakReference<>(component);
  }

  /**
   * x and y radius of each of the four corners, from the top left.
   */
  public void setBorderRadius(float[] borderRadius) {
    this.borderRadius = borderRadius;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (borderRadius != null) {
      clipPath.reset();
      clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), borderRadius, Path.Direction.CW);
      canvas.clipPath(clipPath);
    }
    super.onDraw(canvas);
  }

  @Override
  public int getNaturalWidth() {
    Drawable drawable = getDrawable();
    return drawable == null ? -1 : drawable.getIntrinsicWidth();
  }

  @Override
  public int getNaturalHeight() {
    Drawable drawable = getDrawable();
    return drawable == null ? -1 : drawable.getIntrinsicHeight();
  }
}
