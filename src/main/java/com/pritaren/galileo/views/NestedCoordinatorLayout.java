/*
 * Lets a CoordinatorLayout sit inside another nested-scrolling parent. It handles nested scrolls
 * from its children as usual and, acting as a nested scrolling child, forwards what is left to its
 * own parent. A scroll accepted from a child opens a vertical nested scroll upward, pre-scroll and
 * scroll deltas are offered to the outer parent, and when the child's scroll stops, the outer one
 * stops too. NestedScrollingChildHelper holds the child-side state.
 */
package com.pritaren.galileo.views;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.view.View;

public class NestedCoordinatorLayout extends CoordinatorLayout implements NestedScrollingChild {

  private NestedScrollingChildHelper childHelper;

  /**
   * Reused on every pre-scroll as the buffer for what the outer parent consumed.
   */
  private final int[] windowOffset = new int[2];

  /**
   * Receives the window offset from dispatchNestedScroll; nothing here reads it back.
   */
  private final int[] scrollOffset = new int[2];

  public NestedCoordinatorLayout(Context context) {
    super(context);
    initNestedScrolling();
  }

  private void initNestedScrolling() {
    childHelper = new NestedScrollingChildHelper(this);
    setNestedScrollingEnabled(true);
  }

  @Override
  public void onNestedScrollAccepted(View child, View target, int axes) {
    super.onNestedScrollAccepted(child, target, axes);
    // Only the vertical bit is passed on, so horizontal nested scrolls are not forwarded upward.
    startNestedScroll(axes & SCROLL_AXIS_VERTICAL);
  }

  @Override
  public void onStopNestedScroll(View target) {
    super.onStopNestedScroll(target);
    stopNestedScroll();
  }

  @Override
  public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
    super.onNestedPreScroll(target, dx, dy, consumed);

    int[] parentConsumed = windowOffset;
    // The outer parent is offered only what the coordinator's behaviors left. Example: dy 30 with
    // 10 already consumed offers 20; if the parent takes 15, consumed[1] becomes 25.
    if (dispatchNestedPreScroll(dx - consumed[0], dy - consumed[1], parentConsumed, null)) {
      consumed[0] += parentConsumed[0];
      consumed[1] += parentConsumed[1];
    }
  }

  @Override
  public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
      int dyUnconsumed) {
    // The outer parent sees this scroll before the coordinator's behaviors do.
    dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, scrollOffset);
    super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);

  }

  @Override
  public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
    boolean consumed = super.onNestedPreFling(target, velocityX, velocityY);
    // The outer parent is asked only when the coordinator did not consume the fling.
    consumed = consumed || dispatchNestedPreFling(velocityX, velocityY);
    return consumed;
  }

  @Override
  public void setNestedScrollingEnabled(boolean enabled) {
    childHelper.setNestedScrollingEnabled(enabled);

  }

  @Override
  public boolean isNestedScrollingEnabled() {
    return childHelper.isNestedScrollingEnabled();
  }

  @Override
  public boolean startNestedScroll(int axes) {
    return childHelper.startNestedScroll(axes);
  }

  @Override
  public void stopNestedScroll() {
    childHelper.stopNestedScroll();
  }

  @Override
  public boolean hasNestedScrollingParent() {
    return childHelper.hasNestedScrollingParent();
  }

  @Override
  public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed,
      int dyUnconsumed, int[] offsetInWindow) {
    return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
  }

  @Override
  public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
    return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
  }

  @Override
  public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
    return childHelper.dispatchNestedPreFling(velocityX, velocityY);
  }
}
