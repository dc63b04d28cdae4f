/*
 * Weex list component whose scroll host is an ARBounceRecyclerView, with an added
 * "nestedScrollingEnabled" attribute. The attribute is read when the list view is generated and
 * can be changed later through the annotated property setter.
 */
package com.pritaren.galileo.components;

import android.content.Context;

import com.pritaren.galileo.views.ARBounceRecyclerView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.component.list.WXListComponent;
import com.taobao.weex.ui.view.listview.WXRecyclerView;
import com.taobao.weex.ui.view.refresh.wrapper.BounceRecyclerView;
import com.taobao.weex.utils.WXUtils;

public class ARListComponent extends WXListComponent {
	public ARListComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent, String instanceId, boolean lazy) {
		super(instance, node, parent, instanceId, lazy);
	}

	public ARListComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent, boolean lazy) {
		super(instance, node, parent, lazy);
	}

	@Override
	protected BounceRecyclerView generateListView(Context context, int orientation) {
		// Layout type, column count and column gap come from fields of the base list component.
		ARBounceRecyclerView recyclerView = new ARBounceRecyclerView(context, mLayoutType, mColumnCount, mColumnGap, orientation);
		// A missing or unreadable "nestedScrollingEnabled" attribute counts as true.
		setNestedScrollingEnabled(WXUtils.getBoolean(getDomObject().getAttrs().get("nestedScrollingEnabled"), true));
		return recyclerView;
	}

	@WXComponentProp(name = "nestedScrollingEnabled")
	public void setNestedScrollingEnabled(boolean enabled) {
		// The host is the bounce wrapper, so the flag is set on its inner WXRecyclerView. Nothing
		// happens while either of them is null.
		BounceRecyclerView refreshView = getHostView();
		if (refreshView != null) {
			WXRecyclerView recyclerView = refreshView.getInnerView();
			if (recyclerView != null) {
				recyclerView.setNestedScrollingEnabled(enabled);
			}
		}
	}
}
