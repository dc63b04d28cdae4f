/*
 * Shows a loading overlay: a translucent dark frame with a 200 px rounded, blurred panel and a
 * green spinner centered on it, and it consumes the touches that reach it.
 */
package com.pritaren.galileo.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pritaren.game.R;

public class LoadingView extends FrameLayout {

  public LoadingView(Context context) {
    super(context);
    LayoutParams lp = new LayoutParams(20, 20);
    setLayoutParams(lp);
    this.setBackgroundColor(0x4b000000);

    FrameLayout blurView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.blur_view, null);
    lp = new LayoutParams(200, 200);
    lp.gravity = Gravity.CENTER;
    blurView.setLayoutParams(lp);
    blurView.setBackgroundColor(Color.TRANSPARENT);


    // cornerRadius must be set before the first size change, because RoundedView builds its clip
    // path only then.
    RoundedView backgroundView = new RoundedView(context);
    backgroundView.cornerRadius = 40;
    // Shares lp with blurView, so both are 200 by 200 px and centered.
    backgroundView.setLayoutParams(lp);
    backgroundView.setBackgroundColor(Color.TRANSPARENT);
    backgroundView.addView(blurView);
    addView(backgroundView);

    ProgressBar progressBar = new ProgressBar(context);
    lp = new LayoutParams(120, 120);
    lp.gravity = Gravity.CENTER;
    progressBar.setLayoutParams(lp);
    // SRC_IN tints the indeterminate drawable solid green while keeping its shape.
    progressBar.getIndeterminateDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);
    addView(progressBar);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning true consumes touches, so views underneath get none while the overlay is shown.
    super.onTouchEvent(event);
    return true;
  }
}
