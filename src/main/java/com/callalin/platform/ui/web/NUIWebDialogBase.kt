/*
 * Shows a page in a dialog and stacks each window the page opens as a further web view over it in
 * the container, so the top view is the one back, scripts and the progress bar act on. The main
 * web view is made on first use, and every view gets the same client, delegate and page listener
 * setup. Back walks history, then popups, then closes. Dismissal closes alert dialogs and reports
 * the top URL to the close listener, and onDestroy tears all views down.
 */
package com.callalin.platform.ui.web

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.TextView
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Web
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientContainerChecker
import com.callalin.platform.ui.web.interfaces.NUIWebDialogHandle
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener

/**
 * The base of the web dialogs: the main web view and the popup windows stacked over it in
 * [webViewContainer], the toolbar and its buttons, the page load and the close listener. A
 * subclass's [initContent] lays out the dialog and sets [webViewContainer], then calls super,
 * which loads [webInfo].
 */
abstract class NUIWebDialogBase : NUIDialogBase(), NUIWebDialogHandle, NUIWebChromeClientContainerChecker {

    abstract val screenName: String

    lateinit var webInfo: NUIWebInfo

    /** Scheme actions travel on the instance, not in the arguments. */
    var schemeActions: MutableMap<String, NUIWebSchemeActionListener> = linkedMapOf()

    var webViewContainer: ViewGroup? = null

    private var closeListener: ((String, Int) -> Unit)? = null
    private var toolbar: View? = null
    private var backButton: View? = null
    private var titleView: TextView? = null
    private val popupWebViews = mutableListOf<NUIWebView>()
    private var mainWebViewOrNull: NUIWebView? = null

    /**
     * Made on first access with the shared setup and cached until onDestroy clears it; an access
     * after that builds a new one.
     */
    private val mainWebView: NUIWebView
        get() = mainWebViewOrNull ?: setUpWebView(NUIWebView(activity)).also { mainWebViewOrNull = it }

    /** The top web view: the last popup window, or the main page. */
    val currentWebView: NUIWebView
        get() = popupWebViews.lastOrNull() ?: mainWebView

    fun isWebInfoInitialized(): Boolean = this::webInfo.isInitialized

    fun setCloseListener(listener: ((String, Int) -> Unit)?) {
        closeListener = listener
    }

    open fun getWebViewClient(): NUIWebViewClient = NUIWebViewClient(activity)

    override fun initContent(dialog: Dialog) {
        // Reads webInfo, which must be set before this runs; the dialog's scheme actions are
        // copied into the request.
        val request = NUIWebURLRequest(webInfo.url).apply {
            requestHeader = webInfo.headers
            this@NUIWebDialogBase.schemeActions.forEach { (scheme, listener) -> putSchemeAction(scheme, listener) }
        }
        titleView?.text = webInfo.title.orEmpty()
        val postData = webInfo.postData
        // Posting goes straight to the WebView with the post data's UTF-8 bytes: no headers are
        // sent, and the client keeps the scheme actions given in setUpWebView.
        if (postData.isNullOrEmpty()) {
            mainWebView.load(request)
        } else {
            mainWebView.webView.postUrl(request.url, postData.toByteArray())
        }
    }

    private fun setUpWebView(webView: NUIWebView): NUIWebView = webView.apply {
        webViewClient = getWebViewClient()
        // The client gets the dialog's own map object, so later changes to schemeActions reach it
        // until load replaces it with a copy.
        webViewClient.schemeActions = schemeActions
        chromeClient.delegate = this@NUIWebDialogBase
        webViewListener = pageListener
    }

    private val pageListener = object : NUIWebViewListener {
        override fun onStartedLoading(url: String?) {
            // Acts on the top view, whichever view reported the event.
            currentWebView.progressBar.visibility = View.VISIBLE
        }

        override fun onFinishedLoading(url: String?) {
            currentWebView.progressBar.visibility = View.GONE
            // INVISIBLE keeps the button's space in the toolbar, so the title does not shift.
            backButton?.visibility = if (canGoBackInDialog()) View.VISIBLE else View.INVISIBLE
        }

        override fun onReceivedError(url: String?, result: NUIError?) {
            ToyLog.e(Web.WEB_VIEW, "$screenName error: $url ${result?.code} ${result?.message}")
            currentWebView.progressBar.visibility = View.GONE
        }
    }

    /**
     * True when a popup is open, since back would close it, or when the top view has history.
     */
    private fun canGoBackInDialog() = popupWebViews.isNotEmpty() || currentWebView.canGoBack()

    fun setToolbar(view: View) {
        toolbar = view
    }

    fun setBackButton(view: View) {
        backButton = view
        // Goes through onBackPressed, so the button follows the same history, popup, close order.
        view.setOnClickListener { onBackPressed() }
    }

    fun setCloseButton(view: View) {
        // Closes the whole dialog, popups included, even after the state is saved.
        view.setOnClickListener { dismissAllowingStateLoss() }
    }

    fun setTitleView(view: TextView) {
        titleView = view
    }

    /** Lets the user drag the floating toolbar. */
    val toolbarTouchListener: View.OnTouchListener = object : View.OnTouchListener {
        // Offset from the finger to the view's position, taken on down, so the view keeps the
        // point where it was grabbed.
        private var dx = 0f
        private var dy = 0f

        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Example: view.x 100 and rawX 130 give dx -30; a move to rawX 200 then puts
                    // the view at 170.
                    dx = view.x - event.rawX
                    dy = view.y - event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    view.x = event.rawX + dx
                    view.y = event.rawY + dy
                }
                else -> return false
            }
            // Down and move are consumed; every other event returns false.
            return true
        }
    }

    /** The toolbar hides while the page scrolls down and shows again when it scrolls up. */
    fun setToolbarVisibleControlListener(webView: WebView) {
        // Example: scrolling from 100 to 150 hides the toolbar; going back to 120, or reaching 0,
        // shows it again.
        webView.setOnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            toolbar?.visibility = if (scrollY > oldScrollY && scrollY > 0) View.GONE else View.VISIBLE
        }
    }

    override fun createWindow(): NUIWebView {
        // A popup gets the same setup as the main view and is added last, so it draws on top and
        // becomes currentWebView.
        val popup = setUpWebView(NUIWebView(activity))
        popupWebViews += popup
        webViewContainer?.addView(popup)
        return popup
    }

    override fun closeWindow() {
        // Does nothing when no popup is open, so the main view is never removed here.
        val popup = popupWebViews.removeLastOrNull() ?: return
        webViewContainer?.removeView(popup)
        // Destroyed on a later pass of the main thread, after it has left the container.
        popup.post { popup.destroy() }
    }

    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback?) {
        // Views such as full-screen video cover the container at full size until onHideCustomView
        // removes them.
        webViewContainer?.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onHideCustomView(view: View, callback: WebChromeClient.CustomViewCallback?) {
        webViewContainer?.removeView(view)
    }

    /**
     * Counts as dismissed when detached from the activity, or when the dialog is missing or
     * hidden.
     */
    override fun didDismiss(): Boolean = !isAdded || dialog?.isShowing != true

    override fun evaluateJavascript(script: String) {
        // Scripts run in the top view only, and their results are dropped.
        currentWebView.webView.evaluateJavascript(script, null)
    }

    /** Back goes back in the top web view, then closes a popup, then closes the dialog. */
    override fun onBackPressed() {
        when {
            // Example: a popup with history goes back within it; without history it closes; with
            // no popup open, the main view's history comes next, then the dialog closes.
            currentWebView.canGoBack() -> currentWebView.goBack()
            popupWebViews.isNotEmpty() -> closeWindow()
            else -> super.onBackPressed()
        }
    }

    override fun dismiss() {
        // Plain dismiss also allows state loss, so it works after the state is saved.
        dismissAllowingStateLoss()
    }

    @Deprecated("Deprecated in Java")
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Main view first and popups after, so the last one is the top view whose URL is reported;
        // with no view made, webInfo.url is reported.
        val webViews = listOfNotNull(mainWebViewOrNull) + popupWebViews
        webViews.forEach { it.chromeClient.closeAllAlertDialogs() }
        closeListener?.invoke(webViews.lastOrNull()?.webView?.url ?: webInfo.url, CLOSE_CODE)
        // Cleared so that a second dismissal reports nothing.
        closeListener = null
    }

    @Deprecated("Deprecated in Java")
    override fun onDestroy() {
        super.onDestroy()
        (listOfNotNull(mainWebViewOrNull) + popupWebViews).forEach { it.stopLoading(); it.destroy() }
        popupWebViews.clear()
        mainWebViewOrNull = null
    }

    companion object {
        const val KEY_WEB_INFO = "webInfo"
        /** The code a close reports: the user (or the game) closed the dialog. */
        const val CLOSE_CODE = 0
    }
}
