// stubs/: stand-in for the Weex engine (no JavaScript runs); the header or footer of a swipe layout: holds the refresh or loading view in a frame.
package com.taobao.weex.ui.view.refresh.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class WXRefreshView extends FrameLayout {
    private final FrameLayout content;

    public WXRefreshView(Context context) {
        super(context);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRefreshView(View view) {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        content.removeAllViews();
        content.addView(view);
    }
}
