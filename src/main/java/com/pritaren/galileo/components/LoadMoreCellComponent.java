/*
 * Provides a list cell whose host is a WXRefreshLayout, with a CircleProgressBar centered inside
 * it once the host view has been initialized. The cell reports that it cannot be recycled, so the
 * list never reuses it for other items.
 */
package com.pritaren.galileo.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.component.list.WXCell;
import com.taobao.weex.ui.view.WXFrameLayout;
import com.taobao.weex.ui.view.WXRefreshLayout;
import com.taobao.weex.ui.view.refresh.circlebar.CircleProgressBar;

public class LoadMoreCellComponent extends WXCell {
	public LoadMoreCellComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent, String instanceId, boolean lazy) {
		super(instance, node, parent, instanceId, lazy);
	}

	public LoadMoreCellComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent, boolean lazy) {
		super(instance, node, parent, lazy);
	}

	@Override
	protected WXFrameLayout initComponentHostView(Context context) {
		// A refresh layout replaces the default frame layout as the cell's host.
		return new WXRefreshLayout(context);
	}

	@Override
	protected void onHostViewInitialized(WXFrameLayout host) {
		super.onHostViewInitialized(host);
		// The bar is sized to its content and centered in the host.
		mCircleProgressBar = new CircleProgressBar(host.getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		host.addView(mCircleProgressBar, params);
	}

	private CircleProgressBar mCircleProgressBar;

	@Override
	public boolean canRecycled() {
		return false;
	}
}
