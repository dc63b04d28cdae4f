// stubs/: stand-in for the Weex engine (no JavaScript runs); the host view of a refresh cell.
package com.taobao.weex.ui.view;

import android.content.Context;

public class WXRefreshLayout extends WXBaseRefreshLayout {
    public WXRefreshLayout(Context context) {
        super(context);
    }
}
