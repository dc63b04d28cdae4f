// stubs/: stand-in for the Weex engine (no JavaScript runs); one failed call of a page, for IWXJSExceptionAdapter.
package com.taobao.weex.common;

public class WXJSExceptionInfo {

    private final String mInstanceId;
    private final String mBundleUrl;
    private final String mErrCode;
    private final String mFunction;
    private final String mException;

    public WXJSExceptionInfo(String instanceId, String bundleUrl, String errCode, String function,
                             String exception) {
        mInstanceId = instanceId;
        mBundleUrl = bundleUrl;
        mErrCode = errCode;
        mFunction = function;
        mException = exception;
    }

    @Override
    public String toString() {
        return "WXJSExceptionInfo{instanceId=" + mInstanceId + ", bundleUrl=" + mBundleUrl
                + ", errCode=" + mErrCode + ", function=" + mFunction + ", exception=" + mException + "}";
    }
}
