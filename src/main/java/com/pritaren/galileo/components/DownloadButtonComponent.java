/*
 * Weex component that drives a DownloadButton view. Properties set its text, progress, colors and
 * font size. Border and background styles are sent to the button's own drawing setters, not to the
 * base component. Sizes given in Weex units are converted to real pixels against the instance's
 * viewport width before the view receives them.
 */
package com.pritaren.galileo.components;

import android.content.Context;
import android.util.TypedValue;

import com.pritaren.galileo.views.DownloadButton;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXResourceUtils;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

public class DownloadButtonComponent extends WXComponent<DownloadButton> {


  public DownloadButtonComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent) {
    super(instance, node, parent);
  }

  public DownloadButtonComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent, int type) {
    super(instance, node, parent, type);
  }

  @Override
  protected DownloadButton initComponentHostView(Context context) {
    return new DownloadButton(context);
  }

  @Override
  protected boolean setProperty(String key, Object param) {
    switch (key) {
      case "fontSize":
        // An unreadable fontSize falls back to 32 Weex units, which setTextSize converts like any
        // other size.
        Integer fontSize = WXUtils.getInteger(param, 32);
        setTextSize(fontSize);
        return true;
    }
    return super.setProperty(key, param);
  }

  @WXComponentProp(name = "progressColor")
  public void setSecondBackgroundColor(String color) {
    // The color string is parsed by WXResourceUtils and used for the filled progress part.
    getHostView().setProgressColor(WXResourceUtils.getColor(color));
  }

  @WXComponentProp(name = "color")
  public void setTextColor(String color) {
    getHostView().setTextColor(WXResourceUtils.getColor(color));
  }

  @WXComponentProp(name = "coverColor")
  public void setTextCoverColor(String color) {
    getHostView().setTextCoverColor(WXResourceUtils.getColor(color));
  }

  @WXComponentProp(name = "progress")
  public void setProgress(String progress) {
    // The text is parsed as a float, and a value that cannot be parsed becomes 1.
    getHostView().setProgress(WXUtils.getFloat(progress, 1f));
  }

  @WXComponentProp(name = "text")
  public void setText(String text) {
    getHostView().setText(text);
  }

  @Override
  public void setBorderRadius(String key, float value) {
    // The radius goes to the button, not to the base background, so the button draws its own
    // rounded corners. The value is converted from Weex units to pixels against the viewport
    // width.
    getHostView().setButtonRadius(WXViewUtils.getRealSubPxByWidth(value, getInstance().getInstanceViewPortWidth()));
  }

  @Override
  public void setBorderWidth(String key, float value) {
    // Converted the same way as the radius, so the border scales with the viewport.
    getHostView().setBorderWidth(WXViewUtils.getRealSubPxByWidth(value, getInstance().getInstanceViewPortWidth()));
  }

  @Override
  public void setBorderColor(String key, String value) {
    getHostView().setBorderColor(WXResourceUtils.getColor(value));
  }

  public void setTextSize(float value) {
    // COMPLEX_UNIT_PX is used because the value is already in pixels; as sp it would be scaled a
    // second time.
    getHostView().setTextSize(TypedValue.COMPLEX_UNIT_PX, WXViewUtils.getRealSubPxByWidth(value, getInstance().getInstanceViewPortWidth()));
  }

  @Override
  public void setBackgroundColor(String value) {
    // The color goes to the button's own setBackgroundColor rather than to the base component's
    // background handling.
    getHostView().setBackgroundColor(WXResourceUtils.getColor(value));
  }
}
