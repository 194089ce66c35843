/*
 * Builds a WebView with JavaScript, DOM storage and multiple windows turned on, and lays a centred
 * progress bar, hidden at first, over it. The client and listener setters keep the WebView's
 * client and the page listener in step. load hands a request's scheme actions and link lists to
 * the client before loading the URL with its headers.
 */
package com.callalin.platform.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener

/**
 * A WebView with its progress bar, web view client and chrome client.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
open class NUIWebView(activity: Activity) : FrameLayout(activity) {

    val webView: WebView = WebView(activity)
    val progressBar: NUIProgressBar = NUIProgressBar(activity)

    /**
     * A new client gets the listener and is set on the WebView.
     */
    open var webViewClient: NUIWebViewClient = NUIWebViewClient(activity)
        set(value) {
            // The current listener moves to the new client before the WebView gets it, so a
            // replaced client still reports page events.
            value.webViewListener = webViewListener
            field = value
            webView.webViewClient = value
        }
    open var chromeClient: NUIWebChromeClient = NUIWebChromeClient(activity)

    /**
     * Handed to the web view client, which reports the page events.
     */
    var webViewListener: NUIWebViewListener? = null
        set(value) {
            field = value
            webViewClient.webViewListener = value
        }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            // Together with automatic window opening, this lets pages open windows through the
            // chrome client.
            setSupportMultipleWindows(true)
        }
        webView.webViewClient = webViewClient
        webView.webChromeClient = chromeClient
        addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        progressBar.visibility = GONE
        // Added after the WebView, so it draws above it, centred at its own size.
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun load(request: NUIWebURLRequest) {
        // Copies, so later changes to the request do not reach the page being loaded.
        webViewClient.schemeActions = request.schemeActions.toMap()
        webViewClient.webLinkURLs = request.webLinkURLs.toList()
        webViewClient.inAppWebLinkURLs = request.inAppWebLinkURLs.toList()
        webView.loadUrl(request.url, request.requestHeader)
    }

    fun refresh() = webView.reload()

    fun canGoBack(): Boolean = webView.canGoBack()

    fun goBack() = webView.goBack()

    fun onResume() = webView.onResume()

    fun onPause() = webView.onPause()

    fun stopLoading() = webView.stopLoading()

    fun destroy() {
        // The progress bar stays; only the WebView is removed and destroyed.
        removeView(webView)
        webView.destroy()
    }
}
