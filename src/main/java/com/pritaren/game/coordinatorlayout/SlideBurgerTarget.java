/*
 * Shows and hides a view by animating its Y over 300 ms, with the direction chosen by mode. In
 * MODE_TOP, hide slides the view to minus its height, just above the top, and show slides it back
 * to 0. In MODE_BOTTOM, hide moves it down from startY by its height plus bottomMargin, and show
 * returns it to startY. state changes when an animation starts, and any other mode value makes
 * show and hide do nothing.
 */
package com.pritaren.game.coordinatorlayout;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * 与影子组件联动的实现对象，一般用于上下联动
 */
public class SlideBurgerTarget implements BurgerTarget {
    /**
     * The two mode values only need to differ from each other; show and hide compare mode against
     * them.
     */
    public static int MODE_TOP = 233;
    public static int MODE_BOTTOM = 2333;
    /**
     * Never assigned in this class, so it stays 0 and the off-bottom position is startY plus the
     * view height.
     */
    private float bottomMargin;
    public View view;
    /**
     * Stored by setOffset; no method in this class reads it.
     */
    public float offset;
    public int state = STATE_SHOW;
    public int mode = MODE_TOP;
    /**
     * Read once from the view at construction and never updated, so bottom-mode show always
     * returns to the Y the view had when it was wrapped.
     */
    private float startY = 0;

    private SlideBurgerTarget(View view) {
        this.view = view;
        startY = this.view.getY();
    }

    public static SlideBurgerTarget wrap(View view) {
        return new SlideBurgerTarget(view);
    }

    @Override
    public void show() {
        if (this.mode == MODE_TOP) {
            slideIn();
        } else if (this.mode == MODE_BOTTOM) {
            slideToStart();
        }
    }

    private void slideOffTop() {
        //1. slide out from top
        ValueAnimator animator = ValueAnimator.ofFloat(view.getY(), -view.getHeight());
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setY((float) animation.getAnimatedValue());
            }
        });
        animator.start();
        state = STATE_HIDE;
    }

    private void slideIn() {
        //1. slide from top
        ValueAnimator animator = ValueAnimator.ofFloat(view.getY(), 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setY((float) animation.getAnimatedValue());
            }
        });
        animator.start();
        state = STATE_SHOW;
    }

    @Override
    public void hide() {
        if (this.mode == MODE_TOP) {
            slideOffTop();
        } else if (this.mode == MODE_BOTTOM) {
            slideOffBottom();
        }
    }

    private void slideToStart() {
        //1. slide from bottom
        ValueAnimator animator = ValueAnimator.ofFloat(view.getY(), startY);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setY((float) animation.getAnimatedValue());
            }
        });
        animator.start();
        state = STATE_SHOW;
    }

    private void slideOffBottom() {
        //1. slide down from start
        ValueAnimator animator = ValueAnimator.ofFloat(view.getY(), startY + view.getHeight() + bottomMargin);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setY((float) animation.getAnimatedValue());
            }
        });
        animator.start();
        state = STATE_HIDE;
    }

    @Override
    public void setOffset(float offset) {
        this.offset = offset;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }
}
