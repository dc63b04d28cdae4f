/*
 * Shows and hides a view by scaling it uniformly. show animates both axes from the current X scale
 * to 1 and hide animates them to 0, each over 300 ms. state is set as soon as an animation starts,
 * not when it ends, so getState reports where the view is heading. Offset and mode do not apply to
 * scaling, so setOffset and setMode do nothing.
 */
package com.pritaren.game.coordinatorlayout;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * 与影子组件联动的实现对象，常用于浮动按钮
 */
public class ScaleBurgerTarget implements BurgerTarget {
    public View view;
    /**
     * Starts as STATE_SHOW, so the first positive scroll delta triggers hide.
     */
    public int state = STATE_SHOW;

    private ScaleBurgerTarget(View view) {
        this.view = view;
    }

    public static ScaleBurgerTarget wrap(View view) {
        return new ScaleBurgerTarget(view);
    }

    @Override
    public void show() {
        // Starting from the current scale means a show issued partway through a hide, say at 0.4,
        // grows from 0.4 rather than jumping.
        ValueAnimator animator = ValueAnimator.ofFloat(view.getScaleX(), 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        animator.setDuration(300);
        animator.start();
        state = STATE_SHOW;
    }

    @Override
    public void hide() {
        ValueAnimator animator = ValueAnimator.ofFloat(view.getScaleX(), 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue();
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
        animator.setDuration(300);
        animator.start();
        state = STATE_HIDE;
    }

    @Override
    public void setOffset(float offset) {
    }

    @Override
    public void setMode(int mode) {
    }

    @Override
    public int getState() {
        return state;
    }
}
