/*
 * Forwards script log lines and search keywords to the shared OpLogCenter singleton, returning
 * nothing to the script.
 */
package com.pritaren.galileo.modules;

import com.pritaren.galileo.common.OpLogCenter;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class OPLogModule extends WXModule {
    private final static String TAG = "OPLogModule";

    @JSMethod()
    public void addOPLog(String msg) {
        OpLogCenter.getInstance().log(msg);
    }

    @JSMethod()
    public void addSearchOPLog(String keyword) {
        OpLogCenter.getInstance().logSearch(keyword);
    }
}
