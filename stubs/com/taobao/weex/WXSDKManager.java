// stubs/: stand-in for the Weex engine (no JavaScript runs); holds the bridge, the render manager, the live pages by id and the adapters.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;
import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.ui.WXRenderManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One manager serves the whole process: each page adds itself when it is built and leaves on
 * destroy, which also drops its components from the render manager; a null config clears both
 * adapters.
 */
public class WXSDKManager {

    private static final WXSDKManager sInstance = new WXSDKManager();

    private final WXBridgeManager mBridgeManager = new WXBridgeManager();
    private final WXRenderManager mRenderManager = new WXRenderManager();
    private final Map<String, WXSDKInstance> mInstances = new ConcurrentHashMap<>();
    private volatile IWXImgLoaderAdapter mImgLoaderAdapter;
    private volatile IWXJSExceptionAdapter mJSExceptionAdapter;

    public static WXSDKManager getInstance() {
        return sInstance;
    }

    public WXBridgeManager getWXBridgeManager() {
        return mBridgeManager;
    }

    public WXRenderManager getWXRenderManager() {
        return mRenderManager;
    }

    /** The live (not destroyed) page with this id, or null. */
    public WXSDKInstance getSDKInstance(String instanceId) {
        return instanceId == null ? null : mInstances.get(instanceId);
    }

    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return mImgLoaderAdapter;
    }

    public IWXJSExceptionAdapter getIWXJSExceptionAdapter() {
        return mJSExceptionAdapter;
    }

    void setInitConfig(InitConfig config) {
        mImgLoaderAdapter = config == null ? null : config.getImgAdapter();
        mJSExceptionAdapter = config == null ? null : config.getJSExceptionAdapter();
    }

    void addInstance(WXSDKInstance instance) {
        mInstances.put(instance.getInstanceId(), instance);
    }

    void removeInstance(WXSDKInstance instance) {
        mInstances.remove(instance.getInstanceId());
        mRenderManager.removeInstance(instance.getInstanceId());
    }
}
