// stubs/: stand-in for the Weex engine (no JavaScript runs); one page: its bundle, root view, modules and what it receives.
package com.taobao.weex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXRenderStrategy;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.NestedContainer;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.module.WXModalUIModule;
import com.taobao.weex.utils.WXFileUtils;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A Weex page. No JavaScript runs: renderByUrl reads the bundle text and makes an empty root view.
 * What the page would receive is recorded instead: the answers to its callbacks
 * ({@link #getCallbackResults()}, see bridge.SimpleJSCallback) and the events fired at its
 * components ({@link #getFiredEvents()}).
 */
public class WXSDKInstance {

    /** errCode reported to IWXRenderListener.onException when the bundle can't be read. */
    public static final String ERR_BUNDLE_UNREADABLE = "wx_bundle_unreadable";

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }

    /** One answer to a callback id of this page. */
    public static final class CallbackResult {
        public final String callbackId;
        public final Object data;
        public final boolean keepAlive;

        CallbackResult(String callbackId, Object data, boolean keepAlive) {
            this.callbackId = callbackId;
            this.data = data;
            this.keepAlive = keepAlive;
        }

        @Override
        public String toString() {
            return "CallbackResult{" + callbackId + ", " + data + (keepAlive ? ", keepAlive}" : "}");
        }
    }

    /** One event fired at a component (by ref) of this page. */
    public static final class FiredEvent {
        public final String ref;
        public final String type;
        public final Map<String, Object> data;
        public final Map<String, Object> domChanges;

        FiredEvent(String ref, String type, Map<String, Object> data, Map<String, Object> domChanges) {
            this.ref = ref;
            this.type = type;
            this.data = data;
            this.domChanges = domChanges;
        }

        @Override
        public String toString() {
            return "FiredEvent{" + ref + ", " + type + ", " + data + ", " + domChanges + "}";
        }
    }

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final Context mContext;
    private final String mInstanceId;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WXModule> mModules = new LinkedHashMap<>();
    private final Map<String, List<String>> mGlobalEventCallbacks = new ConcurrentHashMap<>();
    private final List<CallbackResult> mCallbackResults = new CopyOnWriteArrayList<>();
    private final List<FiredEvent> mFiredEvents = new CopyOnWriteArrayList<>();
    private volatile IWXRenderListener mRenderListener;
    private NestedInstanceInterceptor mNestedInstanceInterceptor;
    private volatile String mBundleUrl;
    private volatile String mTemplate;
    private FrameLayout mRootView;
    private volatile boolean mDestroyed;

    public WXSDKInstance(Context context) {
        mContext = context;
        mInstanceId = String.valueOf(sNextId.getAndIncrement());
        WXSDKManager.getInstance().addInstance(this);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    /** The bundle text read by the last successful render, or null. */
    public String getTemplate() {
        return mTemplate;
    }

    /** The page's root view (a FrameLayout), made when rendering succeeds. */
    public View getContainerView() {
        return mRootView;
    }

    /** Same view as getContainerView(). */
    public View getRootView() {
        return mRootView;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    /** Kept only: no nested page is ever made here. */
    public void setNestedInstanceInterceptor(NestedInstanceInterceptor interceptor) {
        mNestedInstanceInterceptor = interceptor;
    }

    public IWXImgLoaderAdapter getImgLoaderAdapter() {
        return WXSDKManager.getInstance().getIWXImgLoaderAdapter();
    }

    public int getInstanceViewPortWidth() {
        return WXViewUtils.DEFAULT_VIEWPORT;
    }

    /** A relative URI resolved against the bundle URL; any other URI unchanged. */
    public Uri rewriteUri(Uri uri, String type) {
        if (uri == null || uri.isAbsolute() || mBundleUrl == null) {
            return uri;
        }
        try {
            String resolved = URI.create(mBundleUrl).resolve(uri.toString()).toString();
            if (resolved.startsWith("file:/") && !resolved.startsWith("file://")) {
                resolved = "file://" + resolved.substring("file:".length());
            }
            return Uri.parse(resolved);
        } catch (IllegalArgumentException e) {
            return uri;
        }
    }

    /**
     * Reads the bundle (http/https on a background thread; file:// as a file or asset), then on the
     * main thread makes the root view and reports onViewCreated and onRenderSuccess, or
     * onException(ERR_BUNDLE_UNREADABLE) when the bundle can't be read. No JavaScript runs.
     */
    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData,
                            WXRenderStrategy flag) {
        mBundleUrl = url;
        Uri uri = url == null ? null : Uri.parse(url);
        String scheme = uri == null ? null : uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            Thread thread = new Thread(() -> finishRender(url, fetch(url)), "weex-bundle-" + mInstanceId);
            thread.setDaemon(true);
            thread.start();
        } else if ("file".equals(scheme)) {
            finishRender(url, readFileBundle(uri));
        } else {
            WXLogUtils.e("can't load a bundle from " + url);
            finishRender(url, null);
        }
    }

    /**
     * As Weex does, the path without its leading "/" is read as a file from "/" or else as an asset.
     * On the JVM, Uri.fromFile(relative file) puts the working directory where a device has "/",
     * so that prefix is dropped first (unless the file exists as it is).
     */
    private String readFileBundle(Uri uri) {
        String path = uri.getPath();
        if (path == null) {
            return null;
        }
        String userDir = System.getProperty("user.dir");
        if (userDir != null && userDir.length() > 1 && path.startsWith(userDir + "/") && !new File(path).exists()) {
            path = path.substring(userDir.length());
        }
        return WXFileUtils.loadFileOrAsset(path.startsWith("/") ? path.substring(1) : path, mContext);
    }

    private static String fetch(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                WXLogUtils.e("bundle " + url + ": HTTP " + code);
                return null;
            }
            return WXFileUtils.readStream(connection.getInputStream());
        } catch (IOException | RuntimeException e) {
            WXLogUtils.e("can't fetch the bundle " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void finishRender(String url, String template) {
        mMainHandler.post(() -> {
            if (mDestroyed) {
                return;
            }
            IWXRenderListener listener = mRenderListener;
            if (template == null) {
                if (listener != null) {
                    listener.onException(this, ERR_BUNDLE_UNREADABLE, "can't read the bundle " + url);
                }
                return;
            }
            mTemplate = template;
            mRootView = new FrameLayout(mContext);
            if (listener != null) {
                DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
                listener.onViewCreated(this, mRootView);
                listener.onRenderSuccess(this, metrics.widthPixels, metrics.heightPixels);
            }
        });
    }

    /**
     * This page's object of the module registered under that name, made (and given this page) on
     * first use; null when no module is registered so or the page is destroyed.
     */
    public WXModule getOrCreateModule(String moduleName) {
        synchronized (mModules) {
            WXModule module = mModules.get(moduleName);
            if (module != null || mDestroyed) {
                return module;
            }
            Class<? extends WXModule> moduleClass = WXSDKEngine.getModuleClass(moduleName);
            if (moduleClass == null) {
                return null;
            }
            try {
                module = moduleClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | RuntimeException e) {
                WXLogUtils.e("can't make module " + moduleName, e);
                return null;
            }
            module.mWXSDKInstance = this;
            mModules.put(moduleName, module);
            return module;
        }
    }

    private List<WXModule> modules() {
        synchronized (mModules) {
            return new ArrayList<>(mModules.values());
        }
    }

    /** The page's components, which hear of the activity's create, resume, pause and destroy too. */
    private List<WXComponent<?>> components() {
        return WXSDKManager.getInstance().getWXRenderManager().getWXComponents(getInstanceId());
    }

    /** Engine side of bridge.SimpleJSCallback: records one answer (dropped once destroyed). */
    public void answerCallback(String callbackId, Object data, boolean keepAlive) {
        if (mDestroyed) {
            WXLogUtils.w("callback " + callbackId + ": page " + mInstanceId + " destroyed, answer dropped");
            return;
        }
        mCallbackResults.add(new CallbackResult(callbackId, data, keepAlive));
    }

    /** The answers given to this page's callbacks, oldest first (a read-only live view). */
    public List<CallbackResult> getCallbackResults() {
        return Collections.unmodifiableList(mCallbackResults);
    }

    void addGlobalEventCallback(String eventName, String callbackId) {
        if (eventName != null && callbackId != null) {
            mGlobalEventCallbacks.computeIfAbsent(eventName, name -> new CopyOnWriteArrayList<>()).add(callbackId);
        }
    }

    void removeGlobalEventCallback(String eventName, String callbackId) {
        List<String> callbackIds = eventName == null ? null : mGlobalEventCallbacks.get(eventName);
        if (callbackIds != null) {
            callbackIds.remove(callbackId);
        }
    }

    void removeGlobalEventCallbacks(String eventName) {
        if (eventName != null) {
            mGlobalEventCallbacks.remove(eventName);
        }
    }

    /** Answers (kept alive) each callback id registered for this event through "globalEvent". */
    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        List<String> callbackIds = eventName == null ? null : mGlobalEventCallbacks.get(eventName);
        if (callbackIds == null) {
            return;
        }
        for (String callbackId : callbackIds) {
            answerCallback(callbackId, params, true);
        }
    }

    /**
     * Records the event (see getFiredEvents). domChanges {"attrs": {...}, "styles": {...}} are
     * written into the component's DOM object, as the page would do.
     */
    public void fireEvent(String ref, String type, Map<String, Object> data, Map<String, Object> domChanges) {
        if (mDestroyed) {
            return;
        }
        WXComponent<?> component = WXSDKManager.getInstance().getWXRenderManager().getWXComponent(mInstanceId, ref);
        if (component != null && component.getDomObject() != null && domChanges != null) {
            WXDomObject dom = component.getDomObject();
            putAll(dom.getAttrs(), domChanges.get("attrs"));
            putAll(dom.getStyles(), domChanges.get("styles"));
        }
        mFiredEvents.add(new FiredEvent(ref, type, data, domChanges));
    }

    private static void putAll(Map<String, Object> target, Object changes) {
        if (changes instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) changes).entrySet()) {
                target.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
    }

    /** The events fired at this page's components, oldest first (a read-only live view). */
    public List<FiredEvent> getFiredEvents() {
        return Collections.unmodifiableList(mFiredEvents);
    }

    public void onActivityCreate() {
        for (WXModule module : modules()) {
            module.onActivityCreate();
        }
        for (WXComponent<?> component : components()) {
            component.onActivityCreate();
        }
    }

    public void onActivityStart() {
        for (WXModule module : modules()) {
            module.onActivityStart();
        }
    }

    public void onActivityResume() {
        for (WXModule module : modules()) {
            module.onActivityResume();
        }
        for (WXComponent<?> component : components()) {
            component.onActivityResume();
        }
    }

    public void onActivityPause() {
        for (WXModule module : modules()) {
            module.onActivityPause();
        }
        for (WXComponent<?> component : components()) {
            component.onActivityPause();
        }
    }

    public void onActivityStop() {
        for (WXModule module : modules()) {
            module.onActivityStop();
        }
    }

    public void onActivityDestroy() {
        for (WXModule module : modules()) {
            module.onActivityDestroy();
        }
        for (WXComponent<?> component : components()) {
            component.onActivityDestroy();
        }
        destroy();
    }

    /** True when some module handled the back press. */
    public boolean onActivityBack() {
        boolean handled = false;
        for (WXModule module : modules()) {
            handled |= module.onActivityBack();
        }
        return handled;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (WXModule module : modules()) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (WXModule module : modules()) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Ends the page (as its activity's destroy does): it leaves WXSDKManager (its id no longer resolves)
     * with its components, destroys and drops its modules, drops its global event callbacks, and
     * reports no more rendering.
     */
    public void destroy() {
        mDestroyed = true;
        WXSDKManager.getInstance().removeInstance(this);
        for (WXModule module : modules()) {
            if (module instanceof WXModalUIModule) {
                ((WXModalUIModule) module).destroy();
            }
        }
        synchronized (mModules) {
            mModules.clear();
        }
        mGlobalEventCallbacks.clear();
        mRenderListener = null;
        mNestedInstanceInterceptor = null;
    }
}
