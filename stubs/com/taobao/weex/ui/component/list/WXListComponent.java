// stubs/: stand-in for the Weex engine (no JavaScript runs); the list: its cells shown by the recycler view of a bounce view.
package com.taobao.weex.ui.component.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;

public class WXListComponent extends WXVContainer<BounceRecyclerView> {
    protected int mLayoutType = 1;
    protected int mColumnCount = 1;
    protected float mColumnGap = 0;

    public WXListComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId,
                           boolean isLazy) {
        super(instance, dom, parent);
    }

    public WXListComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent);
    }

    protected BounceRecyclerView generateListView(Context context, int orientation) {
        return new BounceRecyclerView(context, mLayoutType, mColumnCount, mColumnGap, orientation);
    }

    @Override
    protected BounceRecyclerView initComponentHostView(Context context) {
        BounceRecyclerView view = generateListView(context, RecyclerView.VERTICAL);
        // Unlike Weex, whose list binds its cells through its own recycling adapter, this stub
        // puts each cell's host view in a plain FrameLayout row and gives each position its own
        // view type.
        view.getInnerView().setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
                return new RecyclerView.ViewHolder(new FrameLayout(parent.getContext())) {
                };
            }

            @Override
            public int getItemViewType(int position) {
                return position;
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                FrameLayout row = (FrameLayout) holder.itemView;
                if (row.getChildCount() == 0 && getChild(position).getHostView().getParent() == null) {
                    row.addView(getChild(position).getHostView());
                }
            }

            @Override
            public int getItemCount() {
                return childCount();
            }
        });
        return view;
    }

    @Override
    public void addChild(com.taobao.weex.ui.component.WXComponent<?> child) {
        super.addChild(child);
        if (getHostView() != null) {
            getHostView().getInnerView().getAdapter().notifyDataSetChanged();
        }
    }

    /** Cells are shown by the adapter, not added as views. */
    @Override
    public ViewGroup getRealView() {
        return null;
    }
}
