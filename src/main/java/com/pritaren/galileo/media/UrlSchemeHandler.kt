/*
 * Routes URLs from a WebView by scheme. Some schemes open an external app through a VIEW intent,
 * and any other URL loads inside the WebView. A click counter kept across calls gates the bilibili
 * scheme, and only resetClickCount clears it.
 */
package com.pritaren.galileo.media

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebView

class UrlSchemeHandler {

    /**
     * Rises on each bilibili URL. Starting from 0, the first URL makes it 1, which still counts as
     * within the limit, so nothing opens. From the second URL on, the link opens externally.
     */
    private var clickCount = 0

    private val youkuScheme = "youku"
    private val bilibiliScheme = "bilibili"
    private val logTag = "SchemeHandler"

    fun resetClickCount() {
        clickCount = 0
    }

    /**
     * @return 总是返回TRUE
     */
    fun handleUrl(webView: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        when (uri.scheme) {
            "xygame" -> {
                startExternalIntent(webView.context, uri, true)
            }
            youkuScheme -> {
                // Youku smart-banner links (host play, source yksmartbanner) are dropped; other
                // youku URIs open externally.
                if (!isYoukuBannerUri(uri)) {
                    startExternalIntent(webView.context, uri)
                }
            }
            bilibiliScheme -> {
                clickCount++
                if (!isWithinClickLimit(uri)) {
                    startExternalIntent(webView.context, uri)
                }
            }
            else -> {
                // Unknown schemes, including http or a null scheme, load in the WebView.
                webView.loadUrl(url)
            }
        }
        return true
    }

    fun isYoukuBannerUri(uri :Uri) :Boolean = uri.host == "play" && uri.getQueryParameter("source") == "yksmartbanner"
    fun isWithinClickLimit(uri :Uri) :Boolean = clickCount <= 1

    /**
     * Failures to start, such as no app handling the scheme, are only logged.
     */
    private fun startExternalIntent(context: Context, uri: Uri, withoutNewTask :Boolean = false) {
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (!withoutNewTask) {
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        try {
            context.startActivity(intent)
        } catch (e: Throwable) {
            Log.e(logTag, "不能处理第三方协议$uri", e)
        }
    }
}
