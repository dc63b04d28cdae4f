// stubs/: stand-in for the Weex engine (no JavaScript runs); the JSCallback that the bridge makes for a callback id.
package com.taobao.weex.bridge;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.utils.WXLogUtils;

/**
 * How answers reach a page here: invoke(data) and invokeAndKeepAlive(data) hand the answer to the
 * page (the WXSDKInstance with this callback's instance id), which records it in order. Read them
 * with {@link WXSDKInstance#getCallbackResults()}: each {@link WXSDKInstance.CallbackResult} has the
 * callbackId, the data and keepAlive. Global events sent with fireGlobalEventCallback arrive the
 * same way, as keepAlive answers to the callback ids registered through the "globalEvent" module.
 * Every call is recorded, also a second invoke of the same callback; answers for a page that is
 * destroyed (or unknown) are dropped and logged.
 */
public class SimpleJSCallback implements JSCallback {

    private final String mInstanceId;
    private final String mCallbackId;

    public SimpleJSCallback(String instanceId, String callbackId) {
        mInstanceId = instanceId;
        mCallbackId = callbackId;
    }

    @Override
    public void invoke(Object data) {
        answer(data, false);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        answer(data, true);
    }

    private void answer(Object data, boolean keepAlive) {
        WXSDKInstance instance = WXSDKManager.getInstance().getSDKInstance(mInstanceId);
        if (instance == null) {
            WXLogUtils.w("callback " + mCallbackId + ": no page " + mInstanceId + ", answer dropped");
            return;
        }
        instance.answerCallback(mCallbackId, data, keepAlive);
    }
}
