/*
 * Weex leaf component whose host view is inflated from the app's blur_view layout. It has no
 * properties or events of its own.
 */
package com.pritaren.galileo.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.pritaren.game.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

@Component(lazyload = false)
public class BlurViewComponent extends WXComponent {
  public BlurViewComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
    super(instance, dom, parent);
  }

  @Override
  protected View initComponentHostView(Context context) {
    // Inflated with no parent, so the layout's root layout attributes are not applied. The
    // containing component supplies the layout params when it lays out the view.
    return LayoutInflater.from(context).inflate(R.layout.blur_view, null);
  }
}
