package com.pritaren.galileo.components;

import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentFactory;
import com.taobao.weex.ui.component.WXVContainer;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** A page of the started app on which components are made by tag as Weex makes them. */
class WeexPage {
    final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    final WXSDKInstance instance = new WXSDKInstance(activity);
    final FrameLayout root = new FrameLayout(activity);
    private int ref;

    WeexPage() {
        activity.setContentView(root);
    }

    /** props: name, value pairs; "@x" listens to event x, "s:x" is style x, else attr x. */
    @SuppressWarnings("unchecked")
    <C extends WXComponent> C make(String tag, WXVContainer parent, Object... props) throws Exception {
        WXDomObject dom = WXSDKEngine.getDomObjectClass(tag).newInstance();
        dom.setRef(String.valueOf(++ref));
        dom.setType(tag);
        for (int i = 0; i < props.length; i += 2) {
            String name = (String) props[i];
            if (name.startsWith("@")) {
                dom.getEvents().add(name.substring(1));
            } else if (name.startsWith("s:")) {
                dom.getStyles().put(name.substring(2), props[i + 1]);
            } else {
                dom.getAttrs().put(name, props[i + 1]);
            }
        }
        C component = (C) WXComponentFactory.newInstance(instance, dom, parent);
        component.createView();
        if (parent != null) {
            parent.addChild(component);
        } else {
            root.addView(component.getHostView());
        }
        return component;
    }

    /** The data of each event of that type fired so far. */
    List<Object> events(String type) {
        List<Object> data = new ArrayList<>();
        for (WXSDKInstance.FiredEvent event : instance.getFiredEvents()) {
            if (event.type.equals(type)) {
                data.add(event.data);
            }
        }
        return data;
    }
}
