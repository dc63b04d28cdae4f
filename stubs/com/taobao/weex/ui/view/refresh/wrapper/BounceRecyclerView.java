// stubs/: stand-in for the Weex engine (no JavaScript runs); the bouncing recycler view of a list.
package com.taobao.weex.ui.view.refresh.wrapper;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

import com.taobao.weex.ui.view.listview.WXRecyclerView;

public class BounceRecyclerView extends BaseBounceView<WXRecyclerView> {
    public BounceRecyclerView(Context context, int type, int columnCount, float columnGap, int orientation) {
        super(context, orientation);
        getInnerView().setLayoutManager(new LinearLayoutManager(context, orientation, false));
    }

    @Override
    public WXRecyclerView setInnerView(Context context) {
        return new WXRecyclerView(context);
    }

    @Override
    public void onLoadmoreComplete() {
    }
}
