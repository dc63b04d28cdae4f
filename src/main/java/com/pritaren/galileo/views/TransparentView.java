/*
 * A Weex container component whose host is a transparent frame layout that lets touches pass to
 * views below while it is disabled. The host's dispatchTouchEvent returns false whenever the host
 * is not clickable, so neither the container nor its children take the event. The "enable"
 * attribute switches clickability through enableGestureOnView and disableGestureOnView.
 */
package com.pritaren.galileo.views;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.ComponentCreator;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXFrameLayout;
import com.taobao.weex.utils.WXUtils;

/**
 * A view that won't be drawn, and also won't intercept any touch events
 * just pass the touch event to the sibling which is lower level
 * view property:
 *  1. enable: false:default,true
 */
@Component(lazyload = false)
public class TransparentView extends WXVContainer {
  /**
   * An older constructor signature; instanceId and isLazy are dropped and the call delegates to
   * the three-argument form.
   */
  @Deprecated
  public TransparentView(WXSDKInstance instance, WXDomObject dom, WXVContainer parent,
                         String instanceId, boolean isLazy) {
    this(instance, dom, parent);
  }

  public static class TransparentViewCreator implements ComponentCreator{
    @Override
    public WXComponent createInstance(WXSDKInstance instance, WXDomObject node, WXVContainer parent) {
      return new TransparentView(instance, node, parent);
    }
  }

  public TransparentView(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
    super(instance, dom, parent);
  }


  public void enableGestureOnView() {
    getHostView().setClickable(true);
    getHostView().setFocusableInTouchMode(true);
  }

  public void disableGestureOnView() {
    getHostView().setClickable(false);
    getHostView().setFocusableInTouchMode(false);
  }

  @Override
  protected WXFrameLayout initComponentHostView(Context context) {
    WXFrameLayout layout = new WXFrameLayout(context) {
      @Override
      public boolean dispatchTouchEvent(MotionEvent ev) {
        // isClickable() is checked first, so a disabled host returns false without dispatching to
        // its children at all.
        return isClickable() && super.dispatchTouchEvent(ev);
      }
    };
    layout.setBackgroundColor(Color.TRANSPARENT);
    return layout;
  }

  @Override
  protected void onHostViewInitialized(View host) {
    super.onHostViewInitialized(host);

    // A missing enable attribute falls back to false, so the component starts with gestures off. A
    // true value leaves the host as created.
    if (!WXUtils.getBoolean(getDomObject().getAttrs().get("enable"), false)) {
      disableGestureOnView();
    }
  }

  @WXComponentProp(name = "enable")
  public void setEnable(Boolean enable) {
    if (enable) {
      enableGestureOnView();
    } else {
      disableGestureOnView();
    }
  }
}
