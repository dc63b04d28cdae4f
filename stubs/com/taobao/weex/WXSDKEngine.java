// stubs/: stand-in for the Weex engine (no JavaScript runs); start-up and the registries of modules and components by name.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.appfram.navigator.IActivityNavBarSetter;
import com.taobao.weex.appfram.navigator.WXNavigatorModule;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> sModules = new ConcurrentHashMap<>();
    // raw WXComponent: some of the app's components extend the raw type
    private static final Map<String, Class<? extends WXComponent>> sComponents = new ConcurrentHashMap<>();
    private static final Map<String, Class<? extends WXDomObject>> sDomObjects = new ConcurrentHashMap<>();
    private static volatile IActivityNavBarSetter sActivityNavBarSetter;

    static {
        // The engine's own modules; an app may register its subclass under the same name.
        sModules.put("globalEvent", WXGlobalEventModule.class);
        sModules.put("navigator", WXNavigatorModule.class);
    }

    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        WXSDKManager.getInstance().setInitConfig(config);
    }

    /** A later registration under the same name replaces the earlier one. */
    public static boolean registerModule(String name, Class<? extends WXModule> moduleClass) {
        if (name == null || moduleClass == null) {
            return false;
        }
        sModules.put(name, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> componentClass) {
        if (type == null || componentClass == null) {
            return false;
        }
        sComponents.put(type, componentClass);
        return true;
    }

    /** The DOM node class of this type's nodes (WXDomObject when none is registered). */
    public static boolean registerDomObject(String type, Class<? extends WXDomObject> domObjectClass) {
        if (type == null || domObjectClass == null) {
            return false;
        }
        sDomObjects.put(type, domObjectClass);
        return true;
    }

    public static Class<? extends WXDomObject> getDomObjectClass(String type) {
        Class<? extends WXDomObject> domObjectClass = type == null ? null : sDomObjects.get(type);
        return domObjectClass == null ? WXDomObject.class : domObjectClass;
    }

    /** The module class registered under this name, or null. */
    public static Class<? extends WXModule> getModuleClass(String name) {
        return name == null ? null : sModules.get(name);
    }

    /** The component class registered under this type, or null. */
    public static Class<? extends WXComponent> getComponentClass(String type) {
        return type == null ? null : sComponents.get(type);
    }

    public static void setActivityNavBarSetter(IActivityNavBarSetter activityNavBarSetter) {
        sActivityNavBarSetter = activityNavBarSetter;
    }

    public static IActivityNavBarSetter getActivityNavBarSetter() {
        return sActivityNavBarSetter;
    }
}
