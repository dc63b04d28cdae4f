/*
 * Weex component backed by an ARCheckbox view that is drawn with the app's selector drawable.
 * Adding the "change" event attaches one cached listener, which fires "change" with the new
 * checked value and a DOM update of the "checked" attribute. Removing the event detaches the
 * listener. Setting "checked" from script goes through setChecked, which mutes the listener while
 * the view changes, so a scripted update does not come back as a change event.
 */
package com.pritaren.galileo.components;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.pritaren.galileo.views.ARCheckbox;
import com.pritaren.game.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.utils.WXUtils;

import java.util.HashMap;
import java.util.Map;

public class ARCheckboxComponent extends WXComponent<CheckBox> {


  public ARCheckboxComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent) {
    super(instance, node, parent);
  }

  public ARCheckboxComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent, int type) {
    super(instance, node, parent, type);
  }

  @Override
  protected ARCheckbox initComponentHostView(Context context) {
    return new ARCheckbox(context);
  }

  @Override
  protected void onHostViewInitialized(CheckBox host) {
    super.onHostViewInitialized(host);
    // Replaces the default check mark with the app's selector drawable, after the base class has
    // set up the host.
    host.setButtonDrawable(R.drawable.selector_checkbox_style1);
  }

  @Override
  public void addEvent(final String type) {
    super.addEvent(type);
    if (type != null && type.equals("change")) {
      if (getHostView() != null) {
        // The listener is built once and reused, so adding "change" again reattaches the same
        // instance. If the host view is still null, nothing is attached at this point.
        if (mListener == null) {
          mListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

              // For a box that becomes checked, the payload is {"value": true} and the DOM change
              // is {"attrs": {"checked": "true"}}, which keeps the DOM attribute in step with the
              // view.
              Map<String, Object> params = new HashMap<>(2);
              params.put("value", isChecked);

              Map<String, Object> domChanges = new HashMap<>();
              Map<String, String> attrsChanges = new HashMap<>();
              attrsChanges.put("checked", Boolean.toString(isChecked));
              domChanges.put("attrs", attrsChanges);
              fireEvent("change", params, domChanges);
            }
          };
        }
        getHostView().setOnCheckedChangeListener(mListener);
      }
    }
  }

  @Override
  protected void removeEventFromView(String event) {
    super.removeEventFromView(event);

    if (getHostView() != null && "change".equals(event)) {
      getHostView().setOnCheckedChangeListener(null);
    }
  }

  @Override
  protected boolean setProperty(String key, Object param) {
    switch (key) {
      case "checked":
        // A value that cannot be read as a boolean is ignored, but the key still counts as
        // handled, so the base class never sees it.
        Boolean checked = WXUtils.getBoolean(param, null);
        if (checked != null) {
          setChecked(checked);
        }
        return true;
    }
    return super.setProperty(key, param);
  }

  @WXComponentProp(name = "checked")
  public void setChecked(boolean checked) {
    // The listener is detached while the state is set, so this change fires no "change" event, and
    // then mListener is reattached. mListener is null if "change" was never added.
    getHostView().setOnCheckedChangeListener(null);
    getHostView().setChecked(checked);
    getHostView().setOnCheckedChangeListener(mListener);
  }

  /**
   * Created lazily in addEvent and shared with setChecked.
   */
  private CompoundButton.OnCheckedChangeListener mListener;
}
