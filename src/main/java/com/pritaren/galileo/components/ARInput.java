/*
 * Weex text input that makes its parent view focusable once the field is attached to a window. It
 * also adds a "windowSoftInputMode" property that sets how the hosting Activity's window reacts to
 * the soft keyboard. The property arrives through setProperty or through the annotated setter, and
 * both paths end in setWindowSoftInputMode. That method acts only when the host view's context is
 * an Activity.
 */
package com.pritaren.galileo.components;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXInput;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXEditText;
import com.taobao.weex.utils.WXUtils;

@Component(lazyload = false)
public class ARInput extends WXInput {
  public ARInput(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, String instanceId, boolean lazy) {
    super(instance, dom, parent, instanceId, lazy);
  }

  public ARInput(WXSDKInstance instance, WXDomObject node, WXVContainer parent, boolean lazy) {
    super(instance, node, parent, lazy);
  }

  @Override
  protected void onHostViewInitialized(WXEditText host) {
    super.onHostViewInitialized(host);
    host.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        // On each attach the direct parent is made focusable, in touch mode as well. The parent is
        // cast to View.
        if (v.getParent() != null) {
          View parent = (View)v.getParent();
          parent.setFocusable(true);
          parent.setFocusableInTouchMode(true);
        }
      }

      @Override
      public void onViewDetachedFromWindow(View v) {

      }
    });
  }

  @Override
  protected boolean setProperty(String key, Object param) {
    switch (key) {
      case "windowSoftInputMode":
        // A missing or non-string value becomes null, which falls through to the final branch of
        // setWindowSoftInputMode.
        setWindowSoftInputMode(WXUtils.getString(param, null));
        return true;
    }
    return super.setProperty(key, param);
  }

  @WXComponentProp(name = "windowSoftInputMode")
  public void setWindowSoftInputMode(String windowSoftInputMode) {
    Context context = getHostView().getContext();
    if (context instanceof Activity) {
      Activity activity = (Activity)context;
      Window window = activity.getWindow();

      // Matching ignores case. "resize" or "adjustResize" give ADJUST_RESIZE, and "pan" or
      // "adjustPan" give ADJUST_PAN. Any other value, null included, gives ADJUST_NOTHING. The
      // mode is set on the whole Activity window, not only on this field.
      if ("resize".equalsIgnoreCase(windowSoftInputMode) || "adjustResize".equalsIgnoreCase(windowSoftInputMode)) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      } else if ("pan".equalsIgnoreCase(windowSoftInputMode) || "adjustPan".equalsIgnoreCase(windowSoftInputMode)) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
      } else {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
      }
    }
  }
}
