package com.callalin.platform.ui.web

import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener

/**
 * A page load for an NUIWebView: the URL, its request headers, the scheme actions that replace
 * loading, the web-link URLs that open in the browser and the in-app ones that stay in place.
 */
class NUIWebURLRequest(val url: String) {
    var requestHeader: Map<String, String> = emptyMap()
    val schemeActions: MutableMap<String, NUIWebSchemeActionListener> = linkedMapOf()
    val webLinkURLs: MutableList<String> = mutableListOf()
    val inAppWebLinkURLs: MutableList<String> = mutableListOf()

    fun putSchemeAction(scheme: String, listener: NUIWebSchemeActionListener) {
        schemeActions[scheme] = listener
    }

    fun addWebLinkURL(url: String) {
        webLinkURLs += url
    }

    fun addInAppWebLinkURL(url: String) {
        inAppWebLinkURLs += url
    }
}
