// stubs/: stand-in for the Weex engine (no JavaScript runs); finds a page's components by ref.
package com.taobao.weex.ui;

import com.taobao.weex.ui.component.WXComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXRenderManager {

    private final Map<String, Map<String, WXComponent<?>>> mComponents = new ConcurrentHashMap<>();

    /** The component with this ref on that page, or null. */
    public WXComponent<?> getWXComponent(String instanceId, String ref) {
        if (instanceId == null || ref == null) {
            return null;
        }
        Map<String, WXComponent<?>> components = mComponents.get(instanceId);
        return components == null ? null : components.get(ref);
    }

    /** The components on that page. */
    public List<WXComponent<?>> getWXComponents(String instanceId) {
        Map<String, WXComponent<?>> components = instanceId == null ? null : mComponents.get(instanceId);
        return components == null ? new ArrayList<WXComponent<?>>() : new ArrayList<>(components.values());
    }

    /** Called by WXComponent when it is made. */
    public void registerComponent(String instanceId, String ref, WXComponent<?> component) {
        if (instanceId == null || ref == null || component == null) {
            return;
        }
        mComponents.computeIfAbsent(instanceId, id -> new ConcurrentHashMap<>()).put(ref, component);
    }

    /** Called by WXComponent.destroy; a newer component under the same ref stays. */
    public void unregisterComponent(String instanceId, String ref, WXComponent<?> component) {
        if (instanceId == null || ref == null) {
            return;
        }
        Map<String, WXComponent<?>> components = mComponents.get(instanceId);
        if (components != null) {
            components.remove(ref, component);
        }
    }

    /** Forgets all components of a destroyed page. */
    public void removeInstance(String instanceId) {
        if (instanceId != null) {
            mComponents.remove(instanceId);
        }
    }
}
