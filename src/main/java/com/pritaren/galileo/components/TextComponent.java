/*
 * Renders text in a custom TextView that holds this component. It tracks whether the laid-out
 * height fits within the DOM's maxDisplayHeight and fires "fullshown" only when that answer
 * changes. Link taps come back through the LinkListener callback and are fired as "clicklink"
 * events once that event is registered.
 */
package com.pritaren.galileo.components;

import android.content.Context;
import android.util.Log;

import com.pritaren.galileo.text.TextDomObject;
import com.pritaren.galileo.views.TextView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXText;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

public class TextComponent extends WXText implements TextView.LinkListener {
	private final static String TAG = "TextComponent";

	/**
	 * Tri-state flag; UNSET guarantees that the next computed state differs from it and so fires
	 * an event.
	 */
	private static final int FULL_SHOWN_UNSET = 0;
	private static final int FULL_SHOWN_TRUE = 1;
	private static final int FULL_SHOWN_FALSE = 2;
	private static final String EVENT_CLICK_LINK = "clicklink";

	private int mFullShownState = FULL_SHOWN_UNSET;

	public TextComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
		super(instance, dom, parent);
	}

	public TextComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean isLazy) {
		super(instance, dom, parent, instanceId, isLazy);
	}

	@Override
	protected TextView initComponentHostView(Context context) {
		TextView view = new TextView(context);
		view.holdComponent(this);
		return view;
	}

	@Override
	protected boolean setProperty(String key, Object param) {
		switch (key) {
			// These are read from the TextDomObject, so here they are only marked as handled.
			case "showAll":
			case "maxDisplayHeight":
				return true;

			default:
				// Any other property change rechecks fit before the superclass applies the
				// property.
				fireFullShownEventIfNeed();
				return super.setProperty(key, param);
		}
	}

	@Override
	protected void onFinishLayout() {
		super.onFinishLayout();
		fireFullShownEventIfNeed();
	}

	@Override
	public void addEvent(String type) {
		super.addEvent(type);

		// The link delegate is installed only for "clicklink" and only when the host is this
		// TextView type.
		if (EVENT_CLICK_LINK.equals(type) && getHostView() instanceof TextView) {
			((TextView)getHostView()).setLinkDelegate(this);
		}
	}

	/**
	 * When the DOM object is not yet marked stale, the state is reset to UNSET and the object is
	 * marked, so the first check always fires. For example, with maxDisplayHeight 100, a
	 * lastHeight of 150 fires false, a later 80 fires true, and another 80 fires nothing. A
	 * maxDisplayHeight of 0 or less disables the event.
	 */
	private void fireFullShownEventIfNeed() {
		TextDomObject domObject = (TextDomObject) getDomObject();
		if (domObject.maxDisplayHeight > 0) {
			if (!domObject.stale) {
				mFullShownState = FULL_SHOWN_UNSET;
				domObject.stale = true;
			}

			int state = domObject.maxDisplayHeight < domObject.lastHeight ? FULL_SHOWN_FALSE : FULL_SHOWN_TRUE;
			if (state != mFullShownState) {
				mFullShownState = state;
				Map<String, Object> params = new HashMap<>();
				params.put("fullshown", mFullShownState == FULL_SHOWN_TRUE);
				fireEvent("fullshown", params);
			}
		}
	}

	@Override
	public void didSelectedLink(String link) {
		if (link != null) {
			Log.i(TAG, "click:" + link);
			Map<String, Object> params = new HashMap<>();
			params.put("url", link);
			fireEvent(EVENT_CLICK_LINK, params);
		}
	}
}
