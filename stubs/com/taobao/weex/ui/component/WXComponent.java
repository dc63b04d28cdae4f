// stubs/: stand-in for the Weex engine (no JavaScript runs); base of the components: host view, properties, events.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.view.border.BorderDrawable;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXResourceUtils;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/**
 * Made as Weex makes it: the constructor (which registers it by ref with the page's
 * WXRenderManager), then createView(), which makes the host view and applies the DOM object's
 * styles and attrs through setProperty and its events through addEvent.
 */
public abstract class WXComponent<T extends View> {

    private final WXSDKInstance mInstance;
    private final WXDomObject mDomObject;
    private T mHost;

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer<?> parent) {
        mInstance = instance;
        mDomObject = dom;
        if (instance != null) {
            WXSDKManager.getInstance().getWXRenderManager().registerComponent(instance.getInstanceId(), getRef(), this);
        }
    }

    /** Weex's other constructors: the type, instance id and lazy flag are not used here. */
    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer<?> parent, int type) {
        this(instance, dom, parent);
    }

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer<?> parent, boolean isLazy) {
        this(instance, dom, parent);
    }

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer<?> parent, String instanceId,
                       boolean isLazy) {
        this(instance, dom, parent);
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public String getRef() {
        return mDomObject == null ? null : mDomObject.getRef();
    }

    public WXDomObject getDomObject() {
        return mDomObject;
    }

    public Context getContext() {
        return mInstance == null ? null : mInstance.getContext();
    }

    /** The host view, null before createView(). */
    public T getHostView() {
        return mHost;
    }

    public void createView() {
        mHost = initComponentHostView(getContext());
        onHostViewInitialized(mHost);
        if (mDomObject != null) {
            bindData(this);
            for (String type : new ArrayList<>(mDomObject.getEvents())) {
                addEvent(type);
            }
        }
    }

    protected abstract T initComponentHostView(Context context);

    /** The view children go into; the host view here. */
    public View getRealView() {
        return mHost;
    }

    /** Applies the styles and attrs of that component's DOM object to this one. */
    public void bindData(WXComponent component) {
        updateProperties(component.getDomObject().getStyles());
        updateAttrs(component);
    }

    public void updateAttrs(WXComponent component) {
        updateProperties(component.getDomObject().getAttrs());
    }

    /** A recycling list gives this component another one's data. */
    public void refreshData(WXComponent component) {
    }

    public void recycled() {
    }

    public boolean canRecycled() {
        return true;
    }

    /** Fires "appear" or "disappear" when the page listens to it. */
    public void notifyAppearStateChange(String wxEventType, String direction) {
        if (containsEvent(wxEventType)) {
            Map<String, Object> params = new java.util.HashMap<>();
            params.put("direction", direction);
            fireEvent(wxEventType, params);
        }
    }

    /**
     * Stand-in of Weex's layout pass for this component's node laid out across a parent that wide:
     * layoutBefore, the layout, layoutAfter, then the node's extra and onFinishLayout.
     */
    public void applyLayout(float width) {
        mDomObject.layoutBefore();
        mDomObject.calculateLayout(width);
        mDomObject.layoutAfter();
        updateExtra(mDomObject.getExtra());
        onFinishLayout();
    }

    /** Takes what the DOM object made during layout (a text layout, say). */
    public void updateExtra(Object extra) {
    }

    protected void onFinishLayout() {
    }

    public void readyToRender() {
    }

    public void onActivityCreate() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }

    /** The host's background becomes a BorderDrawable that draws colour, radius and border. */
    private BorderDrawable getOrCreateBorder() {
        BorderDrawable border = WXViewUtils.getBorderDrawable(mHost);
        if (border == null) {
            border = new BorderDrawable();
            mHost.setBackground(border);
        }
        return border;
    }

    public void setBackgroundColor(String color) {
        getOrCreateBorder().setColor(WXResourceUtils.getColor(color));
    }

    public void setBorderRadius(String key, float borderRadius) {
        getOrCreateBorder().setRadius(WXViewUtils.getRealSubPxByWidth(borderRadius, mInstance.getInstanceViewPortWidth()));
    }

    public void setBorderWidth(String key, float borderWidth) {
        getOrCreateBorder().setBorderWidth(WXViewUtils.getRealSubPxByWidth(borderWidth, mInstance.getInstanceViewPortWidth()));
    }

    public void setBorderColor(String key, String borderColor) {
        getOrCreateBorder().setBorderColor(WXResourceUtils.getColor(borderColor));
    }

    /** Called by createView() once the host view is made. */
    protected void onHostViewInitialized(T host) {
    }

    /** Applies each property through setProperty. */
    public void updateProperties(Map<String, Object> properties) {
        if (properties == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            setProperty(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Applies one property through the public method annotated @WXComponentProp(name = key),
     * converting the value to its parameter type; false when no such setter takes it.
     */
    protected boolean setProperty(String key, Object param) {
        switch (key) {
            case "backgroundColor":
                setBackgroundColor(WXUtils.getString(param, null));
                return true;
            case "borderRadius":
                setBorderRadius(key, WXUtils.getFloat(param));
                return true;
            case "borderWidth":
                setBorderWidth(key, WXUtils.getFloat(param));
                return true;
            case "borderColor":
                setBorderColor(key, WXUtils.getString(param, null));
                return true;
        }
        Method setter = findPropSetter(key);
        if (setter == null) {
            return false;
        }
        try {
            Object value = param == null ? null
                    : TypeUtils.cast(param, setter.getGenericParameterTypes()[0], ParserConfig.getGlobalInstance());
            if (value == null && setter.getParameterTypes()[0].isPrimitive()) {
                return false;
            }
            setter.setAccessible(true);
            setter.invoke(this, value);
            return true;
        } catch (InvocationTargetException e) {
            WXLogUtils.e("property " + key + " of " + getClass().getName() + " failed", e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            WXLogUtils.e("property " + key + " of " + getClass().getName() + " not applied", e);
        }
        return false;
    }

    private Method findPropSetter(String key) {
        for (Method method : getClass().getMethods()) {
            if (method.isBridge() || method.isSynthetic() || method.getParameterTypes().length != 1) {
                continue;
            }
            WXComponentProp prop = propAnnotation(method);
            if (prop != null && prop.name().equals(key)) {
                return method;
            }
        }
        return null;
    }

    /** The method's @WXComponentProp, or that of the super-class method it overrides; null if none. */
    private static WXComponentProp propAnnotation(Method method) {
        for (Class<?> c = method.getDeclaringClass(); c != null; c = c.getSuperclass()) {
            try {
                WXComponentProp prop = c.getDeclaredMethod(method.getName(), method.getParameterTypes())
                        .getAnnotation(WXComponentProp.class);
                if (prop != null) {
                    return prop;
                }
            } catch (NoSuchMethodException e) {
                // not declared at this level
            }
        }
        return null;
    }

    /** The page listens to this event; subclasses bind their view's listener here. */
    public void addEvent(String type) {
        if (mDomObject != null && type != null && !mDomObject.getEvents().contains(type)) {
            mDomObject.getEvents().add(type);
        }
    }

    public void removeEvent(String type) {
        if (mDomObject != null) {
            mDomObject.getEvents().remove(type);
        }
        removeEventFromView(type);
    }

    /** Subclasses unbind their view's listener for this event here. */
    protected void removeEventFromView(String type) {
    }

    public boolean containsEvent(String type) {
        return mDomObject != null && mDomObject.getEvents().contains(type);
    }

    public void fireEvent(String type, Map<String, Object> params) {
        fireEvent(type, params, null);
    }

    /** Hands the event to the page: WXSDKInstance.fireEvent(ref, type, params, domChanges). */
    public void fireEvent(String type, Map<String, Object> params, Map<String, Object> domChanges) {
        if (mInstance != null) {
            mInstance.fireEvent(getRef(), type, params, domChanges);
        }
    }

    /** Leaves the page's WXRenderManager and drops the host view. */
    public void destroy() {
        if (mInstance != null) {
            WXSDKManager.getInstance().getWXRenderManager().unregisterComponent(mInstance.getInstanceId(), getRef(), this);
        }
        mHost = null;
    }
}
