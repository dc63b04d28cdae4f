/*
 * A base CoordinatorLayout behavior that hides a child on positive vertical scroll deltas and
 * shows it on negative ones. Each nested pre-scroll first calls the subclass's updateTarget, which
 * may create or set up the BurgerTarget lazily, and then drives that target. Nothing happens while
 * target is still null. The public show and hide let callers toggle the target directly with the
 * same state checks.
 */
package com.pritaren.game.coordinatorlayout;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 与影子组件联动的行为基类
 */
public abstract class ByeBurgerBehavior extends CoordinatorLayout.Behavior<View> {
    protected BurgerTarget target;
    /**
     * One-shot flags for subclasses; this class never reads them.
     */
    protected boolean pendingInit = true;
    protected boolean pendingTargetInit = true;

    protected final int touchSlop;

    public ByeBurgerBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        // Only vertical nested scrolls are accepted, so horizontal ones never reach
        // onNestedPreScroll.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy, int[] consumed) {
        updateTarget(coordinatorLayout, child, target);
        // Deltas of 2 px or less are ignored: dy = 2 changes nothing, while dy = -5 with a hidden
        // target calls show. The state checks keep a repeat in the same direction from restarting
        // the animation. consumed is left untouched, so the scrolling view still gets the whole
        // delta.
        if (this.target != null && Math.abs(dy) > 2) {
            if (dy < 0) {
                if (this.target.getState() == BurgerTarget.STATE_HIDE) {
                    this.target.show();
                }
            } else if (dy > 0) {
                if (this.target.getState() == BurgerTarget.STATE_SHOW) {
                    this.target.hide();
                }
            }
        }
    }

    public void show() {
        if (target != null && this.target.getState() == BurgerTarget.STATE_HIDE) {
            this.target.show();
        }
    }

    public void hide() {
        if (target != null && this.target.getState() == BurgerTarget.STATE_SHOW) {
            this.target.hide();
        }
    }

    protected abstract void updateTarget(CoordinatorLayout coordinatorLayout, View child, View dependency);

}
