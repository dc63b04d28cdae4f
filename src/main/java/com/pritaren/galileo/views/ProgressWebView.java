/*
 * Wraps an Android WebView for Weex as an IWebView. getView builds a white FrameLayout holding a
 * full-size WebView with a centred spinner on top, and wires the WebView's callbacks to the Weex
 * page and error listeners. The navigation methods act only after getView has created the WebView
 * and before destroy clears it; outside that window they do nothing. Each load, reload or history
 * move resets the UrlSchemeHandler's click count, and the same handler decides which links the
 * WebView does not load itself. Loading progress switches between the spinner and the page, and
 * downloads go to the system as view intents.
 */
package com.pritaren.galileo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pritaren.galileo.media.PageTracker;
import com.pritaren.galileo.media.UrlSchemeHandler;
import com.taobao.weex.ui.view.IWebView;
import com.taobao.weex.utils.WXLogUtils;

/**
 * 用于实现加载进度的Webview.processbar
 */

public class ProgressWebView implements ExtendedWebView {

    private WebView webView;
    private ProgressBar progressBar;
    private Context context;
    private IWebView.OnErrorListener errorListener;
    private IWebView.OnPageListener pageListener;
    /**
     * When false, setProgressVisible does nothing, so the spinner keeps whatever visibility it
     * last had.
     */
    private boolean showLoading = true;
    /**
     * Null until setUserAgent supplies a value; configureWebView applies whatever value is held
     * when the WebView is built.
     */
    private String userAgent = null;
    private UrlSchemeHandler urlHandler = new UrlSchemeHandler();

    public ProgressWebView(Context context) {
        super();
        this.context = context;
    }

    @Override
    public View getView() {
        // Each call creates a fresh WebView and ProgressBar and overwrites the fields. Listeners
        // are read from the fields at callback time and the user agent is applied in
        // configureWebView, so values set before this call carry over.
        FrameLayout layout = new FrameLayout(context);
        layout.setBackgroundColor(Color.WHITE);
        webView = new WebView(context);
        FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webParams.gravity = Gravity.CENTER;
        webView.setLayoutParams(webParams);
        layout.addView(webView);
        // The settings and clients are installed here, before any load can be issued through this
        // wrapper.
        configureWebView(webView);

        progressBar = new ProgressBar(context);
        // Hides the spinner before it is added. With showLoading already false this call does
        // nothing, and the bar starts in its default visible state.
        setProgressVisible(false);
        FrameLayout.LayoutParams progParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        progressBar.setLayoutParams(progParams);
        // progParams is the same object handed to setLayoutParams above, so setting gravity
        // afterwards still centres the bar.
        progParams.gravity = Gravity.CENTER;
        layout.addView(progressBar);
        return layout;
    }

    @Override
    public void destroy() {
        if (getWebView() != null) {
            // Child views are removed before destroy. The field is then nulled, so later load,
            // navigation, onPause and onResume calls become no-ops, and a second destroy does
            // nothing.
            getWebView().removeAllViews();
            getWebView().destroy();
            webView = null;
        }
    }

    @Override
    public void loadUrl(String url) {
        if (getWebView() != null) {
            urlHandler.resetClickCount();
            getWebView().loadUrl(url);
        }
    }

    /**
     * Has the same null guard and click-count reset as loadUrl, but for in-memory content given
     * with its MIME type and encoding.
     */
    public void loadData(String data, String mimeType, String encoding) {
        if (getWebView() != null) {
            urlHandler.resetClickCount();
            getWebView().loadData(data, mimeType, encoding);
        }
    }

    @Override
    public void reload() {
        if (getWebView() != null) {
            urlHandler.resetClickCount();
            getWebView().reload();
        }
    }

    @Override
    public void goBack() {
        if (getWebView() != null) {
            urlHandler.resetClickCount();
            getWebView().goBack();
        }
    }

    @Override
    public void goForward() {
        if (getWebView() != null) {
            urlHandler.resetClickCount();
            getWebView().goForward();
        }
    }

    @Override
    public void setShowLoading(boolean isShow) {
        this.showLoading = isShow;
    }

    @Override
    public void setOnErrorListener(IWebView.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void setOnPageListener(IWebView.OnPageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Both conditions must hold: loading display is enabled and getView has created the bar.
     */
    private void setProgressVisible(boolean visible) {
        if (showLoading && progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setWebViewVisible(boolean visible) {
        if (getWebView() != null) {
            // INVISIBLE rather than GONE keeps the WebView laid out in its frame while it is
            // hidden during loading.
            getWebView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private WebView getWebView() {
        return webView;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        // A null user agent here leaves the WebView on its default string.
        settings.setUserAgentString(this.userAgent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The mixed-content setting only exists from Lollipop onwards, hence the version
            // guard.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                WXLogUtils.v("tag", "onPageOverride " + url);
                // Returning true stops the WebView from loading the URL itself; that choice comes
                // entirely from urlHandler.handleUrl.
                return urlHandler.handleUrl(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                WXLogUtils.v("tag", "onPageStarted " + url);
                if (pageListener != null) {
                    pageListener.onPageStart(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                WXLogUtils.v("tag", "onPageFinished " + url);
                if (pageListener != null) {
                    // Each finished page also reports whether the WebView can currently go back or
                    // forward.
                    pageListener.onPageFinish(url, view.canGoBack(), view.canGoForward());
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (errorListener != null) {
                    // The three error callbacks run the superclass default first. They then report
                    // only code "error" with a fixed message: "page error", "http error" or "ssl
                    // error". The request, status and certificate details are not passed on.
                    errorListener.onError("error", "page error");
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (errorListener != null) {
                    errorListener.onError("error", "http error");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                if (errorListener != null) {
                    errorListener.onError("error", "ssl error");
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100. At 40 the page is INVISIBLE and the spinner is
                // shown (if showLoading is set). At 100 the page becomes visible and the spinner
                // is hidden.
                setWebViewVisible(newProgress == 100);
                setProgressVisible(newProgress != 100);
                WXLogUtils.v("tag", "onPageProgressChanged " + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Passes view.getTitle() rather than the title argument.
                if (pageListener != null)
                    pageListener.onReceivedTitle(view.getTitle());
            }
        });

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only the URL is used; the user agent, content disposition, MIME type and length
                // are ignored. FLAG_ACTIVITY_NEW_TASK is needed because context is not required to
                // be an Activity.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    /**
     * onPause and onResume pass the WebView class, the held instance and the method name, with
     * null for both remaining arguments, to PageTracker.invokeMethod. Both are skipped once no
     * WebView exists.
     */
    public void onPause() {
        if (webView != null)
            PageTracker.invokeMethod(WebView.class, webView, "onPause", null, null);
    }

    public void onResume() {
        if (webView != null)
            PageTracker.invokeMethod(WebView.class, webView, "onResume", null, null);
    }

    public void setUserAgent(String userAgent) {
        // TextUtils.equals treats two nulls as equal, so repeating the current value does nothing.
        // If no WebView exists yet, the value is only stored for configureWebView.
        if (!TextUtils.equals(this.userAgent, userAgent)) {
            this.userAgent = userAgent;
            if (getWebView() != null) {
                getWebView().getSettings().setUserAgentString(this.userAgent);
            }
        }
    }
}
