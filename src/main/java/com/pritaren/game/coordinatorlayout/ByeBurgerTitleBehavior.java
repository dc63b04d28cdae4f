/*
 * A header variant. The child is wrapped in a SlideBurgerTarget the first time layoutDependsOn
 * runs. On the first pre-scroll, the target gets the child's current Y as offset and is put in top
 * mode. Hiding then slides the child above the parent's top, and showing slides it back to y 0.
 */
package com.pritaren.game.coordinatorlayout;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 与影子组件联动的行为，用于头部联动
 */
public class ByeBurgerTitleBehavior extends ByeBurgerBehavior {

    public ByeBurgerTitleBehavior(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (pendingTargetInit) {
            target = SlideBurgerTarget.wrap(child);
            pendingTargetInit = false;
        }
        // The base Behavior answer is returned unchanged; the call is used only to create the
        // target.
        return super.layoutDependsOn(parent, child, dependency);
    }

    @Override
    protected void updateTarget(CoordinatorLayout parent, View child, View dependency) {
        // Runs once, on the first pre-scroll. It needs layoutDependsOn to have run before it so that
        // target is set.
        if (pendingInit) {
            pendingInit = false;
            target.setOffset(child.getY());
            target.setMode(SlideBurgerTarget.MODE_TOP);
        }
    }

}
