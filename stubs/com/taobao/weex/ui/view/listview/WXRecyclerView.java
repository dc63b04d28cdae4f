// stubs/: stand-in for the Weex engine (no JavaScript runs); the recycler view inside a list.
package com.taobao.weex.ui.view.listview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class WXRecyclerView extends RecyclerView {
    public WXRecyclerView(Context context) {
        super(context);
    }
}
