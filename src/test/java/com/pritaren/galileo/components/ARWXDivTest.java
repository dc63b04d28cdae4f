/*
 * Builds ar-wx-div components on a WeexPage and calls their methods through the Weex bridge, as a
 * page script would. The androidRealView option picks the real Android view a div stands for, and
 * androidLayoutParams sets its children's layout params. The first test checks that a header's
 * behaviour moves it off screen and back, and how margins are set on a new child. The second
 * checks that a plain div hides as GONE. It also checks that an AppBarLayout stands in the root in
 * place of its host, shares its background, and collapses and hides itself.
 */
package com.pritaren.galileo.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.pritaren.game.coordinatorlayout.ByeBurgerTitleBehavior;
import com.taobao.weex.WXSDKManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ARWXDivTest {
    private final WeexPage page = new WeexPage();

    /**
     * Calls the method on the component with that ref through the bridge. It then advances the
     * main looper's clock 400 ms so that posted work and timed moves have run before the next
     * assert.
     */
    private void call(ARWXDiv div, String method, Object... args) {
        WXSDKManager.getInstance().getWXBridgeManager().callNativeComponent(page.instance.getInstanceId(),
                div.getRef(), method, new JSONArray(java.util.Arrays.asList(args)), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void aHeaderInACoordinatorLayoutHidesAndShowsThroughItsBehaviour() throws Exception {
        ARWXDiv coordinator = page.make("ar-wx-div", null, "androidRealView", "CoordinatorLayout");
        ARWXDiv header = page.make("ar-wx-div", coordinator, "androidLayoutParams", "layout_behavior:header");
        assertTrue(coordinator.getRealView() instanceof CoordinatorLayout);
        View headerView = header.getHostView();
        assertSame(coordinator.getRealView(), headerView.getParent());
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) headerView.getLayoutParams();
        assertTrue(lp.getBehavior() instanceof ByeBurgerTitleBehavior);
        // The header gets a height of 100, the distance hide later moves it. layoutDependsOn is
        // then called directly, as CoordinatorLayout would during its own pass.
        page.root.measure(1000, 2000);
        page.root.layout(0, 0, 1000, 2000);
        headerView.layout(0, 0, 1000, 100);
        lp.getBehavior().layoutDependsOn((CoordinatorLayout) coordinator.getRealView(), headerView, headerView);
        call(header, "hide");
        // hide moves the header up by its own height: y = 0 - 100 = -100.
        assertEquals(-100f, headerView.getY(), 0);
        call(header, "show");
        assertEquals(0f, headerView.getY(), 0);
        // a child laid out for the first time gets its margins too
        ViewGroup.MarginLayoutParams first = (ViewGroup.MarginLayoutParams) coordinator.getChildLayoutParams(null,
                new View(page.activity), 100, 50, 1, 2, 3, 4);
        // The four margin arguments come as left, right, top, bottom: 1, 2, 3, 4 give leftMargin
        // 1, rightMargin 2, topMargin 3, bottomMargin 4.
        assertEquals(Arrays.asList(100, 50, 1, 3, 2, 4), Arrays.asList(first.width, first.height,
                first.leftMargin, first.topMargin, first.rightMargin, first.bottomMargin));
    }

    @Test
    public void aPlainDivHidesAsGoneAndAnAppBarTakesItsHostsPlace() throws Exception {
        ARWXDiv plain = page.make("ar-wx-div", null);
        call(plain, "hide");
        assertEquals(View.GONE, plain.getHostView().getVisibility());
        ARWXDiv bar = page.make("ar-wx-div", null, "androidRealView", "AppBarLayout", "s:backgroundColor", "#ff0000");
        // The flag names are joined with |, and the trailing ;bad entry does not stop scroll and
        // snap from being set.
        ARWXDiv child = page.make("ar-wx-div", bar, "androidLayoutParams", "layout_scrollFlags:scroll|snap;bad");
        AppBarLayout appBar = (AppBarLayout) bar.getRealView();
        // The AppBarLayout is a direct child of the root, not nested in the div's host view.
        assertSame(page.root, appBar.getParent());
        assertEquals(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP,
                ((AppBarLayout.LayoutParams) child.getHostView().getLayoutParams()).getScrollFlags());
        assertSame(bar.getHostView().getBackground(), appBar.getBackground());
        // the app bar on screen is the one that collapses and hides
        call(bar, "setExpand", false);
        // The low two bits of AppBarLayout's private pendingAction hold the pending request: 1 for
        // expand, 2 for collapse.
        assertEquals(2, (int) ReflectionHelpers.getField(appBar, "pendingAction") & 3); // collapsed
        call(bar, "hide");
        assertEquals(View.GONE, appBar.getVisibility());
    }
}
