// stubs/: stand-in for the Weex engine (no JavaScript runs); base of the components that hold child components.
package com.taobao.weex.ui.component;

import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

import java.util.ArrayList;
import java.util.List;

public abstract class WXVContainer<T extends ViewGroup> extends WXComponent<T> {

    private final List<WXComponent<?>> mChildren = new ArrayList<>();

    public WXVContainer(WXSDKInstance instance, WXDomObject dom, WXVContainer<?> parent) {
        super(instance, dom, parent);
    }

    public WXVContainer(WXSDKInstance instance, WXDomObject dom, WXVContainer<?> parent, boolean isLazy) {
        super(instance, dom, parent);
    }

    public WXVContainer(WXSDKInstance instance, WXDomObject dom, WXVContainer<?> parent, String instanceId,
                        boolean isLazy) {
        super(instance, dom, parent);
    }

    @Override
    public ViewGroup getRealView() {
        return getHostView();
    }

    /**
     * Adds the child; its host view joins the real view when both exist and it has no parent yet,
     * sized by its laid-out node (wrap content before layout).
     */
    public void addChild(WXComponent<?> child) {
        mChildren.add(child);
        ViewGroup real = getRealView();
        View childView = child.getHostView();
        if (real != null && childView != null && childView.getParent() == null) {
            WXDomObject dom = child.getDomObject();
            real.addView(childView, getChildLayoutParams(child, childView, size(dom.getLayoutWidth()),
                    size(dom.getLayoutHeight()), 0, 0, 0, 0));
        }
    }

    private static int size(float layoutSize) {
        return layoutSize > 0 ? (int) layoutSize : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** The child view's params (new ones if it has none) at that size, with those margins. */
    public ViewGroup.LayoutParams getChildLayoutParams(WXComponent child, View childView, int width, int height,
                                                      int left, int right, int top, int bottom) {
        ViewGroup.LayoutParams lp = childView == null ? null : childView.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).setMargins(left, top, right, bottom);
        }
        return lp;
    }

    public WXComponent<?> getChild(int index) {
        return mChildren.get(index);
    }

    public int childCount() {
        return mChildren.size();
    }

    @Override
    public void destroy() {
        for (WXComponent<?> child : mChildren) {
            child.destroy();
        }
        mChildren.clear();
        super.destroy();
    }
}
