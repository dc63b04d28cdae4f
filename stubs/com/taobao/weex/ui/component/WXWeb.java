// stubs/: stand-in for the Weex engine (no JavaScript runs); the web component: its web view comes from createWebView() and loads "src".
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.view.IWebView;

public abstract class WXWeb extends WXComponent {
    protected IWebView mWebView;

    public WXWeb(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent);
        createWebView();
    }

    protected abstract void createWebView();

    @Override
    protected View initComponentHostView(Context context) {
        return mWebView.getView();
    }

    @WXComponentProp(name = "src")
    public void setUrl(String url) {
        mWebView.loadUrl(url);
    }

    /** "goBack", "goForward" or "reload" on the web view. */
    public void setAction(String action) {
        switch (action) {
            case "goBack":
                mWebView.goBack();
                break;
            case "goForward":
                mWebView.goForward();
                break;
            case "reload":
                mWebView.reload();
                break;
        }
    }
}
