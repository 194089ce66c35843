/*
 * A legacy platform Fragment that shows web content as a stack of NUIWebView children inside one
 * transparent FrameLayout, where the last child is always the current view and windows opened by a
 * page are pushed on top. Commands arrive on nuiInAppWeb.screenActionFlow, which is collected on a
 * MainScope created in onViewCreated and cancelled in onDestroyView. Load events from every child
 * pass through _webViewListener, which toggles the current view's progress bar and forwards to
 * nuiInAppWeb.webViewListener. Because the instance is retained, onDestroyView saves each child's
 * state during a configuration change and onViewCreated rebuilds the stack from those states.
 */
package com.callalin.platform.ui.web

import android.app.Fragment
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import androidx.core.view.children
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Web
import com.callalin.platform.ui.board.NUIInAppWeb
import com.callalin.platform.ui.board.NUIInAppWebScreenAction
import com.callalin.platform.ui.common.NUIProgressBar
import com.callalin.platform.ui.interfaces.NUIProgressView
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientContainerChecker
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class NUIInAppWebFragment : Fragment(), NUIProgressView<NUIProgressBar> {
    companion object {
        /**
         * nuiInAppWeb is set on the instance, not put in arguments, so a fragment the framework
         * recreates on its own starts with it unset.
         */
        internal fun newInstance(nuiInAppWeb: NUIInAppWeb): NUIInAppWebFragment {
            val fragment = NUIInAppWebFragment()
            fragment.nuiInAppWeb = nuiInAppWeb
            return fragment
        }
    }

    lateinit var nuiInAppWeb: NUIInAppWeb

    private var viewScope: CoroutineScope? = null
    /**
     * Holds one Bundle per child web view, in stacking order. onDestroyView fills it only during a
     * configuration change, and the next onViewCreated consumes it and then empties it.
     */
    private val savedWebViewStates = mutableListOf<Bundle>()

    /**
     * Throws when the container holds no web view, for example before onViewCreated or after
     * onDestroyView. The show, hide and query methods below do nothing or return false in that
     * case instead.
     */
    override val progressView: NUIProgressBar
        get() = currentWebViewOrNull()?.progressBar
            ?: throw IllegalStateException("NUIInAppWebFragment has no active NUIWebView")

    override fun showProgress() {
        val webView = currentWebViewOrNull() ?: return
        (webView.layoutParams as? FrameLayout.LayoutParams)?.let {
            webView.progressBar.layoutParams = it
        }
        webView.progressBar.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        currentWebViewOrNull()?.progressBar?.visibility = View.GONE
    }

    override fun isShowingProgress(): Boolean {
        return currentWebViewOrNull()?.progressBar?.isShown == true
    }

    @Deprecated("Deprecated in Java")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this object, with nuiInAppWeb and savedWebViewStates, across configuration
        // changes. onDestroyView checks this flag before it saves web view state.
        retainInstance = true
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateView(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val frameLayout = FrameLayout(activity)
        frameLayout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        frameLayout.setBackgroundColor(Color.TRANSPARENT)

        return frameLayout
    }

    @Deprecated("Deprecated in Java")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the fragment was rebuilt without newInstance, there is nothing to load and no
        // listeners, so it logs an error and removes itself.
        if (!this::nuiInAppWeb.isInitialized) {
            ToyLog.e(Web.IN_APP_WEB_VIEW, "NUIInAppWeb should be initialized. close restored fragment.")
            close()
            return
        }

        val frameLayout = view as FrameLayout
        // An empty list means a fresh start with one view loading the request. Otherwise every
        // saved view is rebuilt in order, so the last restored view is current again.
        if (savedWebViewStates.isEmpty()) {
            val webView = createWebView()
            webView.load(nuiInAppWeb.request)
            frameLayout.addView(webView)
        } else {
            savedWebViewStates.forEach { state ->
                val webView = createWebView()
                webView.webView.restoreState(state)
                frameLayout.addView(webView)
            }
            savedWebViewStates.clear()
        }

        viewScope = MainScope().apply {
            launch {
                nuiInAppWeb.screenActionFlow.collect { action ->
                    when (action) {
                        NUIInAppWebScreenAction.IDLE -> Unit
                        // LOAD, REFRESH and GO_BACK act only on the topmost web view. SETTING
                        // re-lays out every child.
                        NUIInAppWebScreenAction.CLOSE -> close()
                        NUIInAppWebScreenAction.GO_BACK -> goBack()
                        is NUIInAppWebScreenAction.LOAD -> currentWebViewOrNull()?.load(action.request)
                        NUIInAppWebScreenAction.REFRESH -> currentWebViewOrNull()?.refresh()
                        is NUIInAppWebScreenAction.SETTING -> {
                            getWebViewContainer()?.let { container ->
                                setWebViewsLayout(container, action.settings)
                            }
                        }
                    }
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onResume() {
        super.onResume()
        // Only the topmost web view is resumed or paused here. Popups underneath it are left as
        // they are.
        currentWebViewOrNull()?.onResume()
    }

    @Deprecated("Deprecated in Java")
    override fun onPause() {
        super.onPause()
        currentWebViewOrNull()?.onPause()
    }

    @Deprecated("Deprecated in Java")
    override fun onDestroyView() {
        super.onDestroyView()
        viewScope?.cancel()
        viewScope = null

        // True only for a retained fragment that is not being removed while the activity changes
        // configuration, such as on rotation. In every other case the states list ends up empty,
        // and the next onViewCreated loads the request again.
        val retainChildWebViews = retainInstance &&
            !isRemoving &&
            activity?.isChangingConfigurations == true

        val webViewContainer = getWebViewContainer()
        // The children are copied to a list before removeAllViews empties the container, so
        // teardown can still reach them.
        val webViews = webViewContainer?.children
            ?.filterIsInstance<NUIWebView>()
            ?.toList()
            ?: emptyList()

        savedWebViewStates.clear()
        if (retainChildWebViews) {
            webViews.forEach { webView ->
                val state = Bundle()
                // saveState returns null when it fails. That view is then dropped, so the restored
                // stack can be shorter than the one saved.
                if (webView.webView.saveState(state) != null) {
                    savedWebViewStates += state
                }
            }
        }

        getWebViewContainer()?.removeAllViews()
        // Views are detached first and only then destroyed.
        webViews.forEach(::teardown)
    }

    fun close() {
        // commitAllowingStateLoss lets close run even after the activity saved its state. The flow
        // is then reset to IDLE so CLOSE does not stay as its latest value.
        fragmentManager?.beginTransaction()?.run {
            remove(this@NUIInAppWebFragment)
            commitAllowingStateLoss()
        }
        if (this::nuiInAppWeb.isInitialized) {
            nuiInAppWeb.screenActionFlow.value = NUIInAppWebScreenAction.IDLE
            nuiInAppWeb.closeListener?.invoke()
        }
    }

    fun canGoBack(): Boolean {
        val webViewContainer = getWebViewContainer() ?: return false
        // Returns true whenever a popup is stacked, even if that popup has no history of its own.
        // Otherwise it asks the topmost view.
        return hasPopupWebView(webViewContainer) || currentWebViewOrNull()?.canGoBack() == true
    }

    fun goBack() {
        currentWebViewOrNull()?.goBack()
    }

    // True when a popup web view is stacked on top of the main one
    private fun hasPopupWebView(viewGroup: ViewGroup): Boolean =
        viewGroup.children.count { it is NUIWebView } > 1

    private fun removeLastWebView(viewGroup: ViewGroup) {
        // Teardown is posted to a later main-loop message, so destroy does not run inside the
        // chrome client call that asked to close the window.
        viewGroup.children.filterIsInstance<NUIWebView>().lastOrNull()?.let { webView ->
            viewGroup.removeView(webView)
            viewGroup.post { teardown(webView) }
        }
        if (this::nuiInAppWeb.isInitialized) {
            nuiInAppWeb.screenActionFlow.value = NUIInAppWebScreenAction.IDLE
        }
    }

    private fun setWebViewsLayout(viewGroup: ViewGroup, webSettings: NUIWebSettings) {
        viewGroup.children.filterIsInstance<NUIWebView>().forEach {
            setWebViewLayout(it, webSettings)
        }
    }

    private fun setWebViewLayout(view: View, webSettings: NUIWebSettings) {
        // Fresh MATCH_PARENT params drop any earlier margins before the new ones are set. left and
        // right map to start and end, so under a right-to-left layout a left margin of 16 appears
        // on the right edge.
        view.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val params = view.layoutParams as FrameLayout.LayoutParams

        params.marginStart = webSettings.margins.left
        params.marginEnd = webSettings.margins.right
        params.topMargin = webSettings.margins.top
        params.bottomMargin = webSettings.margins.bottom

        view.layoutParams = params
        if (this::nuiInAppWeb.isInitialized) {
            nuiInAppWeb.screenActionFlow.value = NUIInAppWebScreenAction.IDLE
        }
    }

    /**
     * The getter builds a new delegate on every access, so each web view gets its own instance,
     * and every instance routes back to this fragment.
     */
    private val chromeClientDelegate: NUIWebChromeClientContainerChecker
        get() = object : NUIWebChromeClientContainerChecker {
            override fun createWindow(): NUIWebView {
                // The new window is appended last and so becomes the current web view that
                // receives actions and back navigation.
                val newWebView = createWebView()
                getWebViewContainer()?.addView(newWebView)
                return newWebView
            }

            override fun closeWindow() {
                getWebViewContainer()?.let {
                    if (hasPopupWebView(it)) {
                        removeLastWebView(it)
                    }
                }
            }

            override fun onShowCustomView(view: View, customViewCallback: WebChromeClient.CustomViewCallback?) {
                // The full-screen view goes onto the window's root view so it covers everything,
                // while the current web view is hidden beneath it.
                val viewGroup = this@NUIInAppWebFragment.view?.rootView as? ViewGroup ?: return
                currentWebViewOrNull()?.visibility = View.GONE
                viewGroup.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                if (this@NUIInAppWebFragment::nuiInAppWeb.isInitialized) {
                    nuiInAppWeb.webViewListener?.onEnteredFullscreen()
                }
            }

            override fun onHideCustomView(view: View, customViewCallback: WebChromeClient.CustomViewCallback?) {
                currentWebViewOrNull()?.visibility = View.VISIBLE
                (view.parent as? ViewGroup)?.removeView(view)
                if (this@NUIInAppWebFragment::nuiInAppWeb.isInitialized) {
                    nuiInAppWeb.webViewListener?.onExitedFullscreen()
                }
            }

            // Reports dismissal only when the fragment is neither added nor visible.
            override fun didDismiss(): Boolean = !isAdded && !isVisible
        }

    private val _webViewListener: NUIWebViewListener = object : NUIWebViewListener {
        override fun onStartedLoading(url: String?) {
            // Events that arrive after the fragment was removed are ignored.
            if (isAdded) {
                showProgress()
                if (this@NUIInAppWebFragment::nuiInAppWeb.isInitialized) {
                    nuiInAppWeb.webViewListener?.onStartedLoading(url)
                }
            }
        }

        override fun onFinishedLoading(url: String?) {
            if (isAdded) {
                hideProgress()
                if (this@NUIInAppWebFragment::nuiInAppWeb.isInitialized) {
                    // The back state is recomputed after each finished load, because the load may
                    // have changed the history or the popup count.
                    nuiInAppWeb.setCanGoBack(canGoBack())
                    nuiInAppWeb.webViewListener?.onFinishedLoading(url)
                    nuiInAppWeb.screenActionFlow.value = NUIInAppWebScreenAction.IDLE
                }
            }
        }

        override fun onReceivedError(url: String?, result: NUIError?) {
            if (isAdded) {
                hideProgress()
                if (this@NUIInAppWebFragment::nuiInAppWeb.isInitialized) {
                    nuiInAppWeb.webViewListener?.onReceivedError(url, result)
                }
            }
        }
    }

    /**
     * The fragment's root view serves as the container. It is null before onCreateView returns and
     * after the view is destroyed.
     */
    private fun getWebViewContainer(): FrameLayout? = view as? FrameLayout

    private fun currentWebViewOrNull(): NUIWebView? =
        getWebViewContainer()?.children?.filterIsInstance<NUIWebView>()?.lastOrNull()

    private fun createWebView(): NUIWebView {
        // Every child shares one listener but gets its own chrome delegate, and takes the current
        // layout settings when nuiInAppWeb is set.
        return NUIWebView(activity).apply {
            webViewListener = _webViewListener
            chromeClient.delegate = chromeClientDelegate
            if (this@NUIInAppWebFragment::nuiInAppWeb.isInitialized) {
                setWebViewLayout(this, nuiInAppWeb.webSettings)
            }
        }
    }

    private fun teardown(webView: NUIWebView) {
        // A full-screen view on the window root leaves with its web view.
        webView.chromeClient.onHideCustomView()
        webView.stopLoading()
        // The listener and delegate are cleared before destroy, so late callbacks from this view
        // no longer reach the fragment.
        webView.webViewListener = null
        webView.chromeClient.delegate = null
        webView.destroy()
    }

}
