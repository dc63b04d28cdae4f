/*
 * Weex switch whose view is built under the app's switch theme and is drawn without a background.
 */
package com.pritaren.galileo.components;

import android.content.Context;

import com.pritaren.game.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXSwitch;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.WXSwitchView;

public class ARSwitchComponent extends WXSwitch {
  public ARSwitchComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
    super(instance, dom, parent, isLazy);
  }

  @Override
  protected WXSwitchView initComponentHostView(Context context) {
    // The theme is set on the given context before the base class builds the view, so the new view
    // takes its styles from that theme.
    context.setTheme(R.style.AppTheme_Switch);
    return super.initComponentHostView(context);
  }

  @Override
  protected void onHostViewInitialized(WXSwitchView host) {
    super.onHostViewInitialized(host);
    // Clears whatever background the base setup gave the host.
    host.setBackground(null);
  }
}
