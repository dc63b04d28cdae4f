// stubs/: stand-in for the Weex engine (no JavaScript runs); the host view of a refresh or loading cell.
package com.taobao.weex.ui.view;

import android.content.Context;

public class WXBaseRefreshLayout extends WXFrameLayout {
    public WXBaseRefreshLayout(Context context) {
        super(context);
    }
}
