package com.pritaren.galileo.views;

import com.taobao.weex.ui.view.IWebView;

/**
 * 扩展weex基础webview,参见：{@link ProgressWebView}
 */
public interface ExtendedWebView extends IWebView {
}
