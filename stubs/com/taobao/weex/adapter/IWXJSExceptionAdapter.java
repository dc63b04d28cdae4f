// stubs/: stand-in for the Weex engine (no JavaScript runs); hears about failures of the calls a page makes.
package com.taobao.weex.adapter;

import com.taobao.weex.common.WXJSExceptionInfo;

public interface IWXJSExceptionAdapter {

    void onJSException(WXJSExceptionInfo exception);
}
