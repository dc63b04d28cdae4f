// stubs/: stand-in for the Weex engine (no JavaScript runs); makes the component registered for a node's type.
package com.taobao.weex.ui.component;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

import java.lang.reflect.Constructor;

public class WXComponentFactory {

    /**
     * As Weex does: the class registered for node.getType(), through its constructor (instance,
     * node, parent), else (…, boolean lazy), else (…, String instanceId, boolean lazy); null when
     * none is registered. The host view is made later by createView().
     */
    public static WXComponent newInstance(WXSDKInstance instance, WXDomObject node, WXVContainer parent)
            throws ReflectiveOperationException {
        Class<? extends WXComponent> type = WXSDKEngine.getComponentClass(node.getType());
        if (type == null) {
            return null;
        }
        for (Constructor<?> c : type.getConstructors()) {
            Class<?>[] p = c.getParameterTypes();
            if (p.length == 3) {
                return (WXComponent) c.newInstance(instance, node, parent);
            }
        }
        try {
            return type.getConstructor(WXSDKInstance.class, WXDomObject.class, WXVContainer.class, boolean.class)
                    .newInstance(instance, node, parent, false);
        } catch (NoSuchMethodException e) {
            return type.getConstructor(WXSDKInstance.class, WXDomObject.class, WXVContainer.class, String.class,
                    boolean.class).newInstance(instance, node, parent, instance.getInstanceId(), false);
        }
    }
}
