/*
 * Tests the scroll-hide behaviors on a view in a 100 by 1000 CoordinatorLayout: each nested
 * pre-scroll is fed to the behavior, then the main looper clock is advanced 400 ms so any slide
 * has ended. The header behavior hides after enough upward scroll and shows again on reverse. The
 * footer waits until the view reaches the parent's bottom edge.
 */
package com.pritaren.game.coordinatorlayout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ByeBurgerBehaviorTest {
    private CoordinatorLayout parent;
    private View child;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new CoordinatorLayout(activity);
        child = new View(activity);
        parent.addView(child);
        parent.layout(0, 0, 100, 1000);
    }

    private void scroll(ByeBurgerBehavior behavior, int dy) {
        behavior.onNestedPreScroll(parent, child, child, 0, dy, new int[2]);
        // Advances the looper clock so the slide the scroll started has finished before a position
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void headerSlidesOffTheTopAndBack() {
        child.layout(0, 0, 100, 56);
        ByeBurgerBehavior behavior = new ByeBurgerTitleBehavior(parent.getContext(), null);
        behavior.layoutDependsOn(parent, child, child);
        scroll(behavior, 2);
        // 2 px leaves the header in place; after 3 more, 5 in all, it slides up by its full 56 px
        // height.
        assertEquals(0f, child.getY(), 0);
        scroll(behavior, 3);
        assertEquals(-56f, child.getY(), 0);
        scroll(behavior, -3);
        assertEquals(0f, child.getY(), 0);
        behavior.hide();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // hide() slides the header out programmatically, to the same -56 as scrolling.
        assertEquals(BurgerTarget.STATE_HIDE, behavior.target.getState());
        assertEquals(-56f, child.getY(), 0);
    }

    @Test
    public void footerWaitsForTheBottomThenSlidesBelowIt() {
        child.layout(0, 800, 100, 900);
        ByeBurgerBehavior behavior = new ByeBurgerBottomBehavior(parent.getContext(), null);
        scroll(behavior, 10);
        // The footer ends at 900 of 1000, so this scroll does not move it.
        assertEquals(800f, child.getY(), 0);
        child.layout(0, 880, 100, 1000);
        scroll(behavior, 10);
        // With its bottom now at the parent's bottom, 1000, the next scroll slides its top to
        // 1000, out of view.
        assertEquals(1000f, child.getY(), 0);
        behavior.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // show() brings it back to its laid-out top, 880.
        assertEquals(880f, child.getY(), 0);
    }
}
