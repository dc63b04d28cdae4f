/*
 * Weex multi-line text area that scrolls its own content vertically and shows a scroll bar. Like
 * the single-line input, it takes a "windowSoftInputMode" property that sets the Activity window's
 * soft-keyboard adjustment. Its host is a WXEditText whose onSizeChanged is overridden to do
 * nothing.
 */
package com.pritaren.galileo.components;

import android.app.Activity;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Window;
import android.view.WindowManager;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.Textarea;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXEditText;
import com.taobao.weex.utils.WXUtils;

public class ARTextarea extends Textarea {
  public ARTextarea(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
    super(instance, dom, parent, isLazy);
  }

  @Override
  protected void onHostViewInitialized(WXEditText host) {
    super.onHostViewInitialized(host);
    // ScrollingMovementMethod lets text past the visible lines be scrolled inside the field.
    host.setVerticalScrollBarEnabled(true);
    host.setMovementMethod(new ScrollingMovementMethod());
  }

  @Override
  protected WXEditText initComponentHostView(Context context) {
    // onSizeChanged is left empty and does not call super, so no size-change handling of
    // WXEditText runs for this view.
    WXEditText editText = new WXEditText(context) {
      @Override
      protected void onSizeChanged(int w, int h, int oldw, int oldh) {

      }
    };
    // Applies the component's styles to the view right after it is built and before the framework
    // receives it.
    appleStyleAfterCreated(editText);
    return editText;
  }

  @Override
  protected boolean setProperty(String key, Object param) {
    switch (key) {
      case WINDOW_SOFT_INPUT_MODE:
        // A missing or non-string value becomes null, which maps to ADJUST_NOTHING below.
        setWindowSoftInputMode(WXUtils.getString(param, null));
        return true;
    }
    return super.setProperty(key, param);
  }

  @WXComponentProp(name = WINDOW_SOFT_INPUT_MODE)
  public void setWindowSoftInputMode(String windowSoftInputMode) {
    Context context = getHostView().getContext();
    if (context instanceof Activity) {
      Activity activity = (Activity)context;
      Window window = activity.getWindow();

      // Matching ignores case. "resize" or "adjustResize" give ADJUST_RESIZE, "pan" or "adjustPan"
      // give ADJUST_PAN, and anything else gives ADJUST_NOTHING. Nothing is set when the context
      // is not an Activity.
      if ("resize".equalsIgnoreCase(windowSoftInputMode) || "adjustResize".equalsIgnoreCase(windowSoftInputMode)) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
      } else if ("pan".equalsIgnoreCase(windowSoftInputMode) || "adjustPan".equalsIgnoreCase(windowSoftInputMode)) {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
      } else {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
      }
    }
  }

  /**
   * One constant serves as both the setProperty key and the annotation name, so the two paths
   * cannot drift apart.
   */
  public static final String WINDOW_SOFT_INPUT_MODE = "windowSoftInputMode";
}
