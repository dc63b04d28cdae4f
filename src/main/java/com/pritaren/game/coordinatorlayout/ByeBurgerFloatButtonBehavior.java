/*
 * A floating-button variant that shrinks the child to nothing on positive scroll deltas and grows
 * it back on negative ones. The child is wrapped in a ScaleBurgerTarget on the first
 * layoutDependsOn call, guarded by pendingTargetInit, so the target exists before any scroll
 * arrives.
 */
package com.pritaren.game.coordinatorlayout;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 与影子组件联动的行为
 */
public class ByeBurgerFloatButtonBehavior extends ByeBurgerBehavior {

    public ByeBurgerFloatButtonBehavior(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing to do here; the target is created in layoutDependsOn.
     */
    @Override
    protected void updateTarget(CoordinatorLayout coordinatorLayout, View child, View dependency) {
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        if (pendingTargetInit){
            target = ScaleBurgerTarget.wrap(child);
            pendingTargetInit = false;
        }
        // Returns the base Behavior's answer, which is false by default, so this behavior adds no
        // layout dependency of its own.
        return super.layoutDependsOn(parent, child, dependency);
    }
}
