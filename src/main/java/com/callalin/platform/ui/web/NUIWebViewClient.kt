package com.callalin.platform.ui.web

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Web
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener

/**
 * Hands page events to the listener and keeps pages with a registered scheme, the toy scheme or a
 * web link from loading in place.
 */
open class NUIWebViewClient(val context: Context) : WebViewClient() {

    open var webViewListener: NUIWebViewListener? = null
    var schemeActions: Map<String, NUIWebSchemeActionListener> = emptyMap()
    var webLinkURLs: List<String> = emptyList()
    var inAppWebLinkURLs: List<String> = emptyList()

    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean =
        url != null && (handleURLScheme(url) || handleToyScheme(url) || handleWebLink(url))

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url?.toString() ?: return false
        return handleURLScheme(url) || handleToyScheme(url) || handleWebLink(url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        webViewListener?.onStartedLoading(url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webViewListener?.onFinishedLoading(url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
        // Only the page itself counts; a failed image or script on it does not.
        if (request?.isForMainFrame == false) return
        webViewListener?.onReceivedError(
            request?.url?.toString(),
            NUIError(error?.errorCode ?: 0, error?.description?.toString().orEmpty(), request?.url?.toString().orEmpty())
        )
    }

    /**
     * A URL that starts with a registered scheme calls its listener with the scheme and what
     * follows it (without a leading '?'), and is not loaded.
     */
    fun handleURLScheme(url: String): Boolean {
        val entry = schemeActions.entries.firstOrNull { url.startsWith(it.key) } ?: return false
        ToyLog.d(Web.WEB_VIEW, "scheme action: ${entry.key}")
        entry.value.actionPerformed(entry.key, url.substring(entry.key.length).removePrefix("?"))
        return true
    }

    /**
     * The SDK's own scheme is never loaded by the WebView; only scheme actions act on it.
     */
    fun handleToyScheme(url: String): Boolean {
        if (!url.startsWith(TOY_SCHEME)) return false
        ToyLog.d(Web.WEB_VIEW, "toy scheme not loaded: $url")
        return true
    }

    /**
     * A URL under a web-link URL (and not under an in-app one) opens in the browser.
     */
    fun handleWebLink(url: String): Boolean {
        if (webLinkURLs.none { url.startsWith(it) } || inAppWebLinkURLs.any { url.startsWith(it) }) return false
        return try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (e: ActivityNotFoundException) {
            ToyLog.e(Web.WEB_VIEW, "no activity for web link: $url")
            false
        }
    }

    companion object {
        const val TOY_SCHEME = "nxptoy://"
    }
}
