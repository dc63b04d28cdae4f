/*
 * A Weex web component that uses a ProgressWebView in place of the default web view. It applies a
 * "ua" attribute as that view's user agent and can load an "htmlstring" attribute as inline HTML.
 * createWebView reads ua from the DOM attributes when the view is built, and setProperty applies
 * later ua changes to the same view. Activity resume and pause are forwarded to the web view.
 */
package com.pritaren.galileo.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.pritaren.galileo.views.ProgressWebView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.component.WXWeb;
import com.taobao.weex.ui.view.IWebView;
import com.taobao.weex.utils.WXUtils;

public class WebComponent extends WXWeb {
    private String url;

    public WebComponent(WXSDKInstance instance, WXDomObject node, WXVContainer container, boolean lazy) {
        super(instance, node, container, lazy);
    }

    /**
     * Builds the ProgressWebView and sets its user agent from the node's current "ua" attribute;
     * the value is null when the attribute is absent.
     */
    @Override
    protected void createWebView() {
        mWebView = new ProgressWebView(getContext());
        String ua = WXUtils.getString(getDomObject().getAttrs().get("ua"), null);
        ((ProgressWebView) mWebView).setUserAgent(ua);
    }

    @Override
    protected View initComponentHostView(Context context) {
        return super.initComponentHostView(context);
    }

    /**
     * Returns early for an empty string or when the host view is not built yet. Otherwise it loads
     * the string as text/html with a null encoding argument.
     */
    @WXComponentProp(name = "htmlstring")
    public void setHtmlstring(String src) {
        if (TextUtils.isEmpty(src) || getHostView() == null || TextUtils.isEmpty(src)) {
            return;
        }

        ((ProgressWebView) getWebView()).loadData(src, "text/html", null);
    }


    @Override
    protected boolean setProperty(String key, Object param) {
        // The "ua" key matches case-insensitively and is always handled here, even when the view
        // is not a ProgressWebView. All other keys go to WXWeb.
        if ("ua".equalsIgnoreCase(key)) {
            String ua = WXUtils.getString(param, null);
            if (mWebView instanceof ProgressWebView) {
                ((ProgressWebView) mWebView).setUserAgent(ua);
            }
            return true;
        }

        return super.setProperty(key, param);
    }

    private IWebView getWebView() {
        return mWebView;
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Resume and pause are forwarded only to a ProgressWebView, after the base class has
        // handled them.
        if (mWebView instanceof ProgressWebView) {
            ((ProgressWebView) mWebView).onResume();
        }
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (mWebView instanceof ProgressWebView) {
            ((ProgressWebView) mWebView).onPause();
        }
    }
}
