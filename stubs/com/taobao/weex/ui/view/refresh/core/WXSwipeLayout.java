// stubs/: stand-in for the Weex engine (no JavaScript runs); holds a list and its refresh header and loading footer, shown while refreshing or loading more.
package com.taobao.weex.ui.view.refresh.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class WXSwipeLayout extends FrameLayout {
    private final WXRefreshView headerView;
    private final WXRefreshView footerView;

    public WXSwipeLayout(Context context) {
        super(context);
        headerView = new WXRefreshView(context);
        headerView.setVisibility(GONE);
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        footerView = new WXRefreshView(context);
        footerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public WXRefreshView getFooterView() {
        return footerView;
    }

    public boolean isRefreshing() {
        return headerView.getVisibility() == VISIBLE;
    }

    /** The footer is added (and shown) once loading more is enabled. */
    public void setPullLoadEnable(boolean enable) {
        if (enable && footerView.getParent() == null) {
            addView(footerView);
        }
    }

    public void setLoadingHeight(int height) {
        footerView.getLayoutParams().height = height;
        footerView.requestLayout();
    }

    public void setLoadingBgColor(int color) {
        footerView.setBackgroundColor(color);
    }

    public void startRefresh() {
        headerView.setVisibility(VISIBLE);
    }

    public void finishPullRefresh() {
        headerView.setVisibility(GONE);
    }

    /** Closes the footer (Weex slides it away). */
    public void finishPullLoad() {
        finishPullLoadWithoutAnim();
    }

    public void finishPullLoadWithoutAnim() {
        footerView.setVisibility(View.GONE);
    }
}
