/*
 * Wraps an NUIInAppWeb and turns its web view and close callbacks into NXPToyWebResult and
 * NXToyCloseResult objects, each stamped with the InAppWebView request tag. The init block applies
 * the margin and tag settings and registers one internal NUIWebViewListener. That listener reads
 * the five nullable callback fields only when an event fires, so callbacks can be set before or
 * after showing. GSInAppWebRequestInfo values are converted into NUIWebURLRequest objects before
 * being passed to show or load.
 */
package kr.co.callalin.npaccount.web

import android.app.Activity
import android.graphics.Rect
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.platform.ui.board.NUIInAppWeb
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.web.NUIWebSettings
import com.callalin.platform.ui.web.NUIWebURLRequest
import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.listener.NPCloseListener
import kr.co.callalin.npaccount.web.result.NXPToyWebResult

/**
 * The tag goes into the web settings and becomes the screenName of close results; the default
 * margin Rect is zero on all four sides.
 */
class GSInAppWeb @JvmOverloads constructor(
    marginSetting: Rect = Rect(0, 0, 0, 0),
    val tag: String = "DefaultWeb"
) {
    /**
     * Every public operation delegates to this single instance.
     */
    private val nuiInAppWeb = NUIInAppWeb()

    /**
     * A null field means the matching event is ignored and no result object is built.
     */
    private var startedLoadingListener: ((NXPToyWebResult) -> Unit)? = null
    private var finishedLoadingListener: ((NXPToyWebResult) -> Unit)? = null
    private var receivedErrorListener: ((NXPToyWebResult) -> Unit)? = null
    private var enteredFullscreenListener: ((NXPToyWebResult) -> Unit)? = null
    private var exitedFullscreenListener: ((NXPToyWebResult) -> Unit)? = null

    /**
     * The getter reads margins from the current settings, while the setter swaps in a new
     * NUIWebSettings built from the given Rect and the constructor tag.
     */
    var marginSetting: Rect
        get() = nuiInAppWeb.webSettings.margins
        set(value) {
            nuiInAppWeb.webSettings = NUIWebSettings(value, tag)
        }

    fun setOnStartedLoadingListener(listener: ((NXPToyWebResult) -> Unit)?) {
        this.startedLoadingListener = listener
    }

    fun setOnFinishedLoadingListener(listener: ((NXPToyWebResult) -> Unit)?) {
        this.finishedLoadingListener = listener
    }

    fun setOnReceivedErrorListener(listener: ((NXPToyWebResult) -> Unit)?) {
        this.receivedErrorListener = listener
    }

    fun setOnEnteredFullscreenListener(listener: ((NXPToyWebResult) -> Unit)?) {
        this.enteredFullscreenListener = listener
    }

    fun setOnExitedFullscreenListener(listener: ((NXPToyWebResult) -> Unit)?) {
        this.exitedFullscreenListener = listener
    }

    /**
     * Inside this block, marginSetting is the constructor parameter, which shadows the property of
     * the same name.
     */
    init {
        nuiInAppWeb.apply {
            this.webSettings = NUIWebSettings(marginSetting, tag)
            // Inside apply, this is nuiInAppWeb, so the listener is attached to the wrapped
            // instance while the constructor is still running.
            setWebListener(this)
        }
    }


    private fun setWebListener(inappWeb: NUIInAppWeb) {
        inappWeb.setWebViewListener(object : NUIWebViewListener {
            override fun onStartedLoading(url: String) {
                // The url from the web view is copied into the nested result before the callback
                // is invoked.
                startedLoadingListener?.also { listener ->
                    val toyResult = NXPToyWebResult()
                    toyResult.result.url = url
                    toyResult.requestTag = NXToyRequestTag.InAppWebView.value
                    listener.invoke(toyResult)
                }
            }

            override fun onFinishedLoading(url: String) {
                finishedLoadingListener?.also { listener ->
                    val toyResult = NXPToyWebResult()
                    toyResult.result.url = url
                    toyResult.requestTag = NXToyRequestTag.InAppWebView.value
                    listener.invoke(toyResult)
                }
            }

            // If the error is null, the result carries code 0 and an empty message and detail.
            override fun onReceivedError(url: String, result: NUIError?) {
                receivedErrorListener?.also { listener ->
                    val toyResult = NXPToyWebResult(
                        result?.code ?: 0,
                        result?.message ?: "",
                        result?.detail ?: "",
                        NXToyRequestTag.InAppWebView.value
                    )
                    toyResult.result.url = url
                    listener.invoke(toyResult)
                }
            }

            // Fullscreen results carry only the request tag and no url.
            override fun onEnteredFullscreen() {
                enteredFullscreenListener?.also { listener ->
                    val toyResult = NXPToyWebResult()
                    toyResult.requestTag = NXToyRequestTag.InAppWebView.value
                    listener.invoke(toyResult)
                }
            }

            override fun onExitedFullscreen() {
                exitedFullscreenListener?.also { listener ->
                    val toyResult = NXPToyWebResult()
                    toyResult.requestTag = NXToyRequestTag.InAppWebView.value
                    listener.invoke(toyResult)
                }
            }
        })
    }

    /**
     * Each call installs a new close handler on the wrapped instance. Passing null still installs
     * a handler, but that handler does nothing when the view closes.
     */
    fun setOnCloseListener(listener: NPCloseListener?) {
        nuiInAppWeb.setCloseListener {
            listener?.also { l ->
                val closeResult = NXToyCloseResult()
                closeResult.screenName = tag
                closeResult.requestTag = NXToyRequestTag.InAppWebView.value
                l.onClose(closeResult)
            }
        }
    }

    fun show(
        activity: Activity,
        url: String
    ) {
        nuiInAppWeb.show(activity, url)
    }

    fun show(
        activity: Activity,
        request: GSInAppWebRequestInfo
    ) {
        // The request is converted first, so its headers, scheme actions and link lists apply to
        // the first page.
        nuiInAppWeb.show(activity, toNuiWebUrlRequest(request))
    }

    fun load(url: String) {
        // A bare url becomes a GSInAppWebRequestInfo built with its one-argument constructor, so
        // both load paths share one conversion.
        load(GSInAppWebRequestInfo(url))
    }

    fun load(request: GSInAppWebRequestInfo) {
        nuiInAppWeb.load(toNuiWebUrlRequest(request))
    }

    /**
     * The headers are assigned directly, and every scheme action is wrapped in a
     * NUIWebSchemeActionListener that passes the scheme and url on to the caller's function.
     */
    private fun toNuiWebUrlRequest(request: GSInAppWebRequestInfo) =
        NUIWebURLRequest(request.url).apply {
            requestHeader = request.requestHeader

            // Forward each scheme action to the caller's handler
            request.schemeActions.entries.forEach { action ->
                putSchemeAction(action.key, NUIWebSchemeActionListener { scheme, url ->
                    action.value.invoke(scheme, url)
                })
            }

            // Web link urls and in-app web link urls go into separate lists on the request.
            request.webLinkURLs.forEach { url ->
                addWebLinkURL(url)
            }

            request.inAppWebLinkURLs.forEach { url ->
                addInAppWebLinkURL(url)
            }

        }

    /**
     * Returns whatever the wrapped web view reports, so callers can check it before calling
     * goBack.
     */
    fun canGoBack(): Boolean {
        return nuiInAppWeb.canGoBack()
    }

    fun goBack() {
        nuiInAppWeb.goBack()
    }

    fun close() {
        nuiInAppWeb.close()
    }

}
