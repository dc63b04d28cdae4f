/*
 * Draws a text button as a rounded background that a progress bar fills from left to right, with
 * an optional border, and recolors the part of the label that lies over the filled area. In each
 * frame, onDraw strokes the border, paints the background and progress in one offscreen layer,
 * then draws the text in a second layer and covers it up to the progress edge. All three steps
 * share the bounds rectangle, which onSizeChanged sets from size and padding; each step changes it
 * temporarily and restores it afterwards.
 */
package com.pritaren.galileo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.Gravity;

public class DownloadButton extends android.widget.TextView {
            /**
             * Color of the rounded rect inside the padding; setBackgroundColor stores it here
             * instead of setting the view background.
             */
            private int backgroundColor;
            private int progressColor;

            private Paint backgroundPaint;
            private Paint progressPaint;
            private Paint borderPaint;
            private Paint textCoverPaint;

            private Path path;
            /**
             * Fraction of the content width that is filled, not clamped here; 0 fills nothing and
             * 1 reaches the right padding.
             */
            private float progress;
            private float buttonRadius;
            private float borderWidth;
            private int borderColor;
            /**
             * Content area inside the padding; the drawing steps move its right edge and then
             * restore it to width minus right padding.
             */
            private RectF bounds = new RectF();
            private int textCoverColor;

            /**
             * SRC_ATOP keeps the source only where the layer already has pixels, so the progress
             * stays inside the rounded background and the cover stays on the glyphs.
             */
            PorterDuffXfermode xfermode =
                            new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

            {
                textCoverPaint = new Paint();
                // as setTextCoverColor sets it: the cover only recolors text pixels
                textCoverPaint.setXfermode(xfermode);
            }


            /**
             * Turns on anti-aliasing and bitmap filtering for everything this view draws.
             */
            private final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG |
                            Paint.FILTER_BITMAP_FLAG);

            public DownloadButton(Context context) {
                super(context);
                init();
            }

            private void init() {
                this.setGravity(Gravity.CENTER);
                updateProgressPaint();
                updatePath();
            }

            @Override
            public void draw(Canvas canvas) {
                canvas.setDrawFilter(drawFilter);
                super.draw(canvas);
            }

            @Override
            protected void onDraw(Canvas canvas) {
                // draw border
                drawBorder(canvas);
                // draw button background and progress
                float progressEnd = drawProgress(canvas);
                // draw text at last
                drawText(canvas, progressEnd);
            }

            private void drawBorder(Canvas canvas) {
                // The border is drawn only once setBorderColor or setBorderWidth has created its
                // paint.
                if (null != borderPaint) {
                    // Growing by half the stroke width puts the stroke's inner edge on bounds, so
                    // the border sits just outside the background; the second inset undoes it.
                    bounds.inset(-borderWidth / 2, -borderWidth / 2);
                    canvas.drawRoundRect(bounds, buttonRadius, buttonRadius, borderPaint);
                    bounds.inset(borderWidth / 2, borderWidth / 2);
                }
            }

            private float drawProgress(Canvas canvas) {
                // Example: width 200, padding 10 on each side and progress 0.5 give 180 * 0.5 + 10
                // = 100, the middle of the content area.
                float progressEnd = (getWidth() - getPaddingLeft() - getPaddingRight()) * progress + getPaddingLeft();
                // The offscreen layer makes the SRC_ATOP progress blend only with this background,
                // not with what lies behind the view; without a background paint the progress
                // leaves no mark.
                int layer = canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
                if (null != backgroundPaint) {
                    canvas.drawRoundRect(bounds, buttonRadius, buttonRadius, backgroundPaint);
                }
                if (null != progressPaint) {
                    // Progress is a plain rect from the left edge to progressEnd; SRC_ATOP trims
                    // it to the rounded corners.
                    bounds.right = progressEnd;
                    canvas.drawRect(bounds, progressPaint);
                }
                canvas.restoreToCount(layer);
                bounds.right = getWidth() - getPaddingRight();
                return progressEnd;
            }

            @SuppressLint("WrongCall")
            private void drawText(Canvas canvas, float progressEnd) {
                // A separate layer, so the cover below tints only the text drawn just now.
                int layer = canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
                super.onDraw(canvas);
                // manually call super.onDraw and paint a rect over it to cover
                // text below progress.
                bounds.right = progressEnd;
                // Text pixels left of progressEnd take textCoverColor; the rest keep the normal
                // text color.
                canvas.drawRect(bounds, textCoverPaint);
                canvas.restoreToCount(layer);
                bounds.right = getWidth() - getPaddingRight();
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                // bounds is refreshed only here, so it reflects the padding as of the last size
                // change.
                bounds.left = getPaddingLeft();
                bounds.top = getPaddingTop();
                bounds.bottom = getHeight() - getPaddingBottom();
                bounds.right = getWidth() - getPaddingRight();
                updatePath();
            }

            public void setButtonRadius(float radius) {
                buttonRadius = radius;
                updatePath();
                invalidate();
            }

            public void setProgressColor(int progressColor) {
                this.progressColor = progressColor;
                updateProgressPaint();
                invalidate();
            }

            public void setProgress(float progress) {
                this.progress = progress;
                invalidate();
            }

            private void updatePath() {
                if (null == path) {
                    path = new Path();
                }
                path.reset();
                RectF rectF = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight()
                                - getPaddingBottom());
                path.addRoundRect(rectF, buttonRadius, buttonRadius, Path.Direction.CW);
                path.setFillType(Path.FillType.EVEN_ODD);
            }

            private void updateProgressPaint() {
                if (null == progressPaint) {
                    // init creates this paint, so it exists at the first draw even if no progress
                    // color was set.
                    progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    progressPaint.setAntiAlias(true);
                    progressPaint.setXfermode(xfermode);
                }
                progressPaint.setColor(progressColor);
            }

            private void updateBackgroundPaint() {
                if (null == backgroundPaint) {
                    backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    backgroundPaint.setAntiAlias(true);
                }
                backgroundPaint.setColor(backgroundColor);
            }

            private void updateBorderPaint() {
                if (null == borderPaint) {
                    borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    borderPaint.setAntiAlias(true);
                    // Stroke style makes drawRoundRect paint an outline borderWidth wide.
                    borderPaint.setStyle(Paint.Style.STROKE);
                }
                borderPaint.setColor(borderColor);
                borderPaint.setStrokeWidth(borderWidth);
            }

            public void setTextCoverColor(int textCoverColor) {
                this.textCoverColor = textCoverColor;
                textCoverPaint.setColor(this.textCoverColor);
                textCoverPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
                invalidate();
            }

            public void setBorderColor(int borderColor) {
                this.borderColor = borderColor;
                updateBorderPaint();
                invalidate();
            }

            public void setBorderWidth(float borderWidth) {
                this.borderWidth = borderWidth;
                updateBorderPaint();
                invalidate();
            }

            @Override
            public void setBackgroundColor(int color) {
                // super is not called, so the standard view background is left unchanged and this
                // color is painted only as the rounded rect inside the padding.
                backgroundColor = color;
                updateBackgroundPaint();
                invalidate();
            }
        }
