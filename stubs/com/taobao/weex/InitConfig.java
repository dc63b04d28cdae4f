// stubs/: stand-in for the Weex engine (no JavaScript runs); the adapters handed to WXSDKEngine.initialize.
package com.taobao.weex;

import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.adapter.IWXJSExceptionAdapter;

/**
 * Carries only the image and JS exception adapters from its Builder to WXSDKManager, while the
 * Weex InitConfig holds many more adapters.
 */
public class InitConfig {

    private final IWXImgLoaderAdapter mImgAdapter;
    private final IWXJSExceptionAdapter mJSExceptionAdapter;

    private InitConfig(Builder builder) {
        mImgAdapter = builder.mImgAdapter;
        mJSExceptionAdapter = builder.mJSExceptionAdapter;
    }

    public IWXImgLoaderAdapter getImgAdapter() {
        return mImgAdapter;
    }

    public IWXJSExceptionAdapter getJSExceptionAdapter() {
        return mJSExceptionAdapter;
    }

    public static class Builder {

        private IWXImgLoaderAdapter mImgAdapter;
        private IWXJSExceptionAdapter mJSExceptionAdapter;

        public Builder setImgAdapter(IWXImgLoaderAdapter imgAdapter) {
            mImgAdapter = imgAdapter;
            return this;
        }

        public Builder setJSExceptionAdapter(IWXJSExceptionAdapter jsExceptionAdapter) {
            mJSExceptionAdapter = jsExceptionAdapter;
            return this;
        }

        public InitConfig build() {
            return new InitConfig(this);
        }
    }
}
