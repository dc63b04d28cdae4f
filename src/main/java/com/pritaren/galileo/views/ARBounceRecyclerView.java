/*
 * Bounce list view that changes how the base class ends pull-to-refresh and load-more and how it
 * attaches a load-more footer. After load-more, the footer is closed without animation. If the
 * footer was taller than 10dp, the list also scrolls forward by that height after 300 ms. A
 * refresh scrolls the list to the top before it starts and again 200 ms after it ends.
 * setFooterView places the footer component's height, background color and host view into the
 * swipe layout's footer view.
 */
package com.pritaren.galileo.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pritaren.galileo.common.AppUtils;
import com.pritaren.galileo.media.DensityUtil;
import com.taobao.weex.dom.ImmutableDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.view.listview.WXRecyclerView;
import com.taobao.weex.ui.view.refresh.core.WXRefreshView;
import com.taobao.weex.ui.view.refresh.core.WXSwipeLayout;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;
import com.taobao.weex.utils.WXResourceUtils;
import com.taobao.weex.utils.WXUtils;

public class ARBounceRecyclerView extends BounceRecyclerView {



    public ARBounceRecyclerView(Context context, int type, int columnCount, float columnGap, int orientation) {
        super(context, type, columnCount, columnGap, orientation);

    }

    @Override
    public void finishPullLoad() {
        if(swipeLayout == null){
            super.finishPullLoad();
        }
    }

    @Override
    public void onLoadmoreComplete(){
        super.onLoadmoreComplete();
        // Set only when the delayed runnable is scheduled, which closes the footer itself; when
        // the inner view is null, the close at the end still runs.
        boolean hasLack = false;
        final WXRecyclerView innerView = getInnerView();
        int height = 0;
        if (innerView != null) {
            if (innerView.getParent() instanceof WXSwipeLayout) {
                View footView = ((WXSwipeLayout) getInnerView().getParent()).getFooterView();
                // Only a footer taller than 10dp counts. Otherwise height stays 0, and the footer
                // is closed at once below.
                if (footView != null && footView.getHeight() > DensityUtil.dpToPx(10.0F)) {
                    height = footView.getHeight();
                }
            }

            if (height == 0) {
                if (swipeLayout != null) swipeLayout.finishPullLoadWithoutAnim();
                return;
            }
            // Example: with a 120px footer, after 300 ms the footer is closed and the list scrolls
            // forward 120 pixels.
            final int h = height;
            AppUtils.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (swipeLayout != null) {
                        swipeLayout.finishPullLoadWithoutAnim();
                    }
                    innerView.scrollBy(0, h);
                }
            }, 300);
            hasLack = true;
        }
        if (!hasLack && swipeLayout != null) {
            swipeLayout.finishPullLoadWithoutAnim();
        }
    }

    @Override
    public void startPullRefresh() {
        // Brings the list back to position 0 before the base class starts the refresh.
        scrollToTop();
        super.startPullRefresh();
    }

    @Override
    public void finishPullRefresh() {
        super.finishPullRefresh();
        // Delayed 200 ms so the scroll to the top runs after the base class has finished the
        // refresh.
        AppUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToTop();
            }
        },200);
    }

    private void scrollToTop(){
        WXRecyclerView innerView = getInnerView();
        if (innerView != null) {
            innerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void setFooterView(WXComponent footerComp) {
        setLoadmoreEnable(true);
        if (swipeLayout != null) {
            WXRefreshView refreshView = swipeLayout.getFooterView();
            if (refreshView != null) {
                // Attached only when it has no parent, since adding a view that already has a
                // parent throws.
                if (refreshView.getParent() == null) {
                    swipeLayout.addView(refreshView);
                }
                ImmutableDomObject domObject = footerComp.getDomObject();
                if (domObject != null) {
                    // The layout height is truncated to whole pixels for the loading height.
                    int height = (int) domObject.getLayoutHeight();
                    swipeLayout.setLoadingHeight(height);
                    String color = WXUtils.getString((String) domObject.getStyles().get("backgroundColor"), null);
                    if (color != null && !TextUtils.isEmpty(color)) {
                        int colorInt = WXResourceUtils.getColor(color);
                        // A color that parses to 0 is not applied.
                        if (colorInt != 0) {
                            swipeLayout.setLoadingBgColor(colorInt);
                        }
                    }
                    //设置loading view
                    boolean hasLoadingView = refreshView.getChildAt(0) != null && ((ViewGroup) (refreshView.getChildAt(0))).getChildCount() > 0;
                    // Keeps any loading content already in the footer's first child, and uses the
                    // component's host view only when that child is missing or empty.
                    if (!hasLoadingView) {
                        refreshView.setRefreshView(footerComp.getHostView());
                    }
                }
            }
        }
    }

}
