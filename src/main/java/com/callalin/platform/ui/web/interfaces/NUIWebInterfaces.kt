package com.callalin.platform.ui.web.interfaces

import android.view.View
import android.webkit.WebChromeClient
import com.callalin.platform.ui.web.NUIWebView

/**
 * Called instead of loading a page whose URL starts with a registered scheme: the scheme, and
 * the data that follows it in the URL.
 */
fun interface NUIWebSchemeActionListener {
    fun actionPerformed(scheme: String, data: String)
}

/**
 * The file the user picked, as a URI string, or null when nothing was picked.
 */
fun interface NUIFileChooserListener {
    fun onReceiveResult(result: String?)
}

/**
 * What a shown web dialog offers to NUIWeb's calls by tag.
 */
interface NUIWebDialogHandle {
    fun dismiss()
    fun evaluateJavascript(script: String)
}

/**
 * The screen that holds the web views: popup windows and full-screen custom views.
 */
interface NUIWebChromeClientDelegate {
    fun createWindow(): NUIWebView?
    fun closeWindow()
    fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback?)
    fun onHideCustomView(view: View, callback: WebChromeClient.CustomViewCallback?)
}

/**
 * A delegate that can tell whether its screen was already dismissed.
 */
interface NUIWebChromeClientContainerChecker : NUIWebChromeClientDelegate {
    fun didDismiss(): Boolean
}
