/*
 * A bottom-bar variant. It declares a dependency on every sibling, and wraps the child in a
 * sliding target only once the child has a height and sits flush with the parent's bottom edge.
 */
package com.pritaren.game.coordinatorlayout;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 与影子组件联动的行为，用于底部联动
 */
public class ByeBurgerBottomBehavior extends ByeBurgerBehavior {

    public ByeBurgerBottomBehavior(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
       return true;
    }

    @Override
    protected void updateTarget(CoordinatorLayout parent, View child, View dependency) {
        // Example: parent height 1920, child at y 1770 with height 150 (bottom 1920) gets wrapped,
        // with offset 1770 and bottom mode. Until these conditions hold, the target stays null and
        // scrolls are ignored.
        if (target == null && child.getBottom() == parent.getHeight() && child.getHeight() > 0) {
            target = SlideBurgerTarget.wrap(child);
            target.setOffset(child.getY());
            target.setMode(SlideBurgerTarget.MODE_BOTTOM);
        }
    }
}
