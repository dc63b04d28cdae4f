// stubs/: stand-in for the Weex engine (no JavaScript runs); the bridge: a page's call of a module method.
package com.taobao.weex.bridge;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXJSExceptionInfo;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.utils.WXLogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

/**
 * Stands in for the Weex bridge with no JavaScript engine behind it, so page calls come in
 * directly from Java and each call runs on the caller's thread, whereas Weex receives these calls
 * from its JavaScript thread.
 */
public class WXBridgeManager {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Calls the @JSMethod method (by name or alias) of the module registered under that name, on
     * the page's own object of that module. Each argument is converted to its parameter's type; a
     * JSCallback parameter gets a SimpleJSCallback for the callback id passed there. Runs on the
     * calling thread and returns the method's result; a uiThread method called off the main thread
     * is posted to it instead (result null). Failures are logged, reported to the
     * IWXJSExceptionAdapter, and give null.
     */
    public Object callNativeModule(String instanceId, String module, String method, JSONArray arguments,
                                   Object options) {
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(instanceId);
        if (instance == null) {
            WXLogUtils.e("callNativeModule " + module + "." + method + ": no page " + instanceId);
            return null;
        }
        WXModule target = instance.getOrCreateModule(module);
        if (target == null) {
            WXLogUtils.e("callNativeModule: no module registered as " + module);
            return null;
        }
        return call(instance, target, module, method, arguments);
    }

    /**
     * Calls the @JSMethod method of the page's component with that ref (a page's
     * this.$refs.name.method()), as callNativeModule does for a module.
     */
    public Object callNativeComponent(String instanceId, String ref, String method, JSONArray arguments,
                                      Object options) {
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(instanceId);
        WXComponent<?> target = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(instanceId, ref);
        if (instance == null || target == null) {
            WXLogUtils.e("callNativeComponent " + ref + "." + method + ": no such component on page " + instanceId);
            return null;
        }
        return call(instance, target, ref, method, arguments);
    }

    private Object call(WXSDKInstance instance, Object target, String module, String method, JSONArray arguments) {
        String instanceId = instance.getInstanceId();
        int argCount = arguments == null ? 0 : arguments.size();
        Method jsMethod = findJSMethod(target.getClass(), method, argCount);
        if (jsMethod == null) {
            WXLogUtils.e("callNativeModule: module " + module + " has no @JSMethod " + method);
            return null;
        }
        Object[] params;
        try {
            params = convertArguments(instanceId, jsMethod, arguments);
        } catch (RuntimeException e) {
            report(instance, module + "." + method, e);
            return null;
        }
        if (jsMethodAnnotation(jsMethod).uiThread() && Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(() -> invoke(instance, target, module, jsMethod, params));
            return null;
        }
        return invoke(instance, target, module, jsMethod, params);
    }

    private static Object invoke(WXSDKInstance instance, Object target, String module, Method method,
                                 Object[] params) {
        try {
            method.setAccessible(true);
            return method.invoke(target, params);
        } catch (InvocationTargetException e) {
            report(instance, module + "." + method.getName(), e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            report(instance, module + "." + method.getName(), e);
        }
        return null;
    }

    private static void report(WXSDKInstance instance, String function, Throwable throwable) {
        WXLogUtils.e("callNativeModule " + function + " failed", throwable);
        IWXJSExceptionAdapter adapter = WXSDKManager.getInstance().getIWXJSExceptionAdapter();
        if (adapter != null) {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            adapter.onJSException(new WXJSExceptionInfo(instance.getInstanceId(), instance.getBundleUrl(),
                    "wx_native_module_error", function, trace.toString()));
        }
    }

    /** The public @JSMethod method called that name; among several, the one taking argCount arguments. */
    private static Method findJSMethod(Class<?> moduleClass, String name, int argCount) {
        Method found = null;
        for (Method method : moduleClass.getMethods()) {
            if (method.isBridge() || method.isSynthetic()) {
                continue;
            }
            JSMethod annotation = jsMethodAnnotation(method);
            if (annotation == null) {
                continue;
            }
            String jsName = JSMethod.NOT_SET.equals(annotation.alias()) ? method.getName() : annotation.alias();
            if (!jsName.equals(name)) {
                continue;
            }
            if (method.getParameterTypes().length == argCount) {
                return method;
            }
            if (found == null) {
                found = method;
            }
        }
        return found;
    }

    /** The method's @JSMethod, or that of the super-class method it overrides; null if none. */
    private static JSMethod jsMethodAnnotation(Method method) {
        for (Class<?> c = method.getDeclaringClass(); c != null; c = c.getSuperclass()) {
            try {
                JSMethod annotation = c.getDeclaredMethod(method.getName(), method.getParameterTypes())
                        .getAnnotation(JSMethod.class);
                if (annotation != null) {
                    return annotation;
                }
            } catch (NoSuchMethodException e) {
                // not declared at this level
            }
        }
        return null;
    }

    private static Object[] convertArguments(String instanceId, Method method, JSONArray arguments) {
        Type[] types = method.getGenericParameterTypes();
        Object[] params = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = arguments != null && i < arguments.size() ? arguments.get(i) : null;
            params[i] = convert(instanceId, arg, types[i]);
        }
        return params;
    }

    private static Object convert(String instanceId, Object arg, Type type) {
        Class<?> raw = rawClass(type);
        if (raw == JSCallback.class) {
            if (arg == null || arg instanceof JSCallback) {
                return arg;
            }
            return new SimpleJSCallback(instanceId, String.valueOf(arg));
        }
        if (arg == null) {
            // a primitive parameter gets its default value (0, false)
            return raw.isPrimitive() ? Array.get(Array.newInstance(raw, 1), 0) : null;
        }
        if (raw == String.class) {
            if (arg instanceof Map || arg instanceof Collection) {
                return JSON.toJSONString(arg);
            }
            return String.valueOf(arg);
        }
        if (arg instanceof String && isStructured(raw)) {
            try {
                arg = JSON.parse((String) arg);
            } catch (JSONException e) {
                // not JSON text: left to the cast below
            }
        }
        if (!(type instanceof ParameterizedType) && raw.isInstance(arg)) {
            return arg;
        }
        try {
            return TypeUtils.cast(arg, type, ParserConfig.getGlobalInstance());
        } catch (RuntimeException e) {
            if (raw.isInstance(arg)) {
                return arg;
            }
            throw e;
        }
    }

    private static boolean isStructured(Class<?> raw) {
        return Map.class.isAssignableFrom(raw) || Collection.class.isAssignableFrom(raw) || raw.isArray();
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }
}
