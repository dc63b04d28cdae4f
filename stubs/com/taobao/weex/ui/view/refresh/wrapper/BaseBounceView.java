// stubs/: stand-in for the Weex engine (no JavaScript runs); a list view inside a swipe layout, with pull refresh and load more.
package com.taobao.weex.ui.view.refresh.wrapper;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.view.refresh.core.WXSwipeLayout;

/**
 * In this stub the orientation argument is unused and no touch drives refresh or load more. The
 * header and footer appear or hide only through the calls below, where Weex's swipe layout reacts
 * to pulls.
 */
public abstract class BaseBounceView<T extends View> extends FrameLayout {
    protected WXSwipeLayout swipeLayout;
    private final T innerView;

    public BaseBounceView(Context context, int orientation) {
        super(context);
        swipeLayout = new WXSwipeLayout(context);
        innerView = setInnerView(context);
        swipeLayout.addView(innerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(swipeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public abstract T setInnerView(Context context);

    public abstract void onLoadmoreComplete();

    public T getInnerView() {
        return innerView;
    }

    public void setLoadmoreEnable(boolean enable) {
        swipeLayout.setPullLoadEnable(enable);
    }

    /** The loading cell's view becomes the footer's. */
    public void setFooterView(WXComponent loading) {
        setLoadmoreEnable(true);
        swipeLayout.getFooterView().setRefreshView(loading.getHostView());
    }

    public void startPullRefresh() {
        swipeLayout.startRefresh();
    }

    public void finishPullRefresh() {
        swipeLayout.finishPullRefresh();
    }

    public void finishPullLoad() {
        swipeLayout.finishPullLoad();
    }
}
