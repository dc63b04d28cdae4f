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

    /** Adds the child; its host view joins this host view when both exist and it has no parent yet. */
    public void addChild(WXComponent<?> child) {
        mChildren.add(child);
        T host = getHostView();
        View childView = child.getHostView();
        if (host != null && childView != null && childView.getParent() == null) {
            host.addView(childView);
        }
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
