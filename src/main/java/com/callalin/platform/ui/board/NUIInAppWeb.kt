/*
 * Holds one in-app web page's request, listeners and back flag, and passes itself to
 * NUIInAppWebFragment through newInstance. show stores the request, clears the flag, and resets
 * the flow to IDLE. It then adds the fragment over the activity's content, unless the activity is
 * finishing or a fragment with the settings' tag already exists. load, goBack, close and a
 * settings change only set screenActionFlow, so they reach the page only through whatever reads
 * that flow.
 */
package com.callalin.platform.ui.board

import android.app.Activity
import android.graphics.Rect
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Web
import com.callalin.platform.ui.web.NUIInAppWebFragment
import com.callalin.platform.ui.web.NUIWebSettings
import com.callalin.platform.ui.web.NUIWebURLRequest
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A web view over the game's activity: show puts NUIInAppWebFragment on the activity, under the
 * settings' tag; later calls reach the fragment as actions on [screenActionFlow].
 */
class NUIInAppWeb {
    /**
     * A StateFlow holds only the newest value and ignores a value equal to the current one. A
     * second goBack or close, before anything else is set, therefore adds nothing new.
     */
    val screenActionFlow = MutableStateFlow<NUIInAppWebScreenAction>(NUIInAppWebScreenAction.IDLE)

    /**
     * The default settings carry an empty tag; assigning new settings also posts SETTING with
     * them.
     */
    var webSettings: NUIWebSettings = NUIWebSettings(Rect(), "")
        set(value) {
            field = value
            screenActionFlow.value = NUIInAppWebScreenAction.SETTING(value)
        }

    var request: NUIWebURLRequest = NUIWebURLRequest("")
        private set

    var closeListener: (() -> Unit)? = null
        private set

    var webViewListener: NUIWebViewListener? = null
        private set

    private var canGoBack = false

    fun setWebViewListener(listener: NUIWebViewListener?) {
        webViewListener = listener
    }

    fun setCloseListener(listener: (() -> Unit)?) {
        closeListener = listener
    }

    fun setCanGoBack(canGoBack: Boolean) {
        this.canGoBack = canGoBack
    }

    /** Whether the page (or a popup over it) can go back, as of the last finished load. */
    fun canGoBack(): Boolean = canGoBack

    fun show(activity: Activity, url: String) = show(activity, NUIWebURLRequest(url))

    /**
     * Resetting to IDLE here stops the flow from still holding the last page's action when the new
     * fragment appears.
     */
    fun show(activity: Activity, request: NUIWebURLRequest) {
        this.request = request
        canGoBack = false
        screenActionFlow.value = NUIInAppWebScreenAction.IDLE
        val manager = activity.fragmentManager
        // If a fragment with this tag is already showing, only the stored request changes and a
        // log line is written.
        if (activity.isFinishing || manager.findFragmentByTag(webSettings.tag) != null) {
            ToyLog.d(Web.IN_APP_WEB_VIEW, "in-app web not shown: ${webSettings.tag}")
            return
        }
        // commitAllowingStateLoss lets the add go through even after the activity has saved its
        // state; the fragment may then be missing after a restore.
        manager.beginTransaction()
            .add(android.R.id.content, NUIInAppWebFragment.newInstance(this), webSettings.tag)
            .commitAllowingStateLoss()
    }

    fun load(request: NUIWebURLRequest) {
        this.request = request
        screenActionFlow.value = NUIInAppWebScreenAction.LOAD(request)
    }

    fun goBack() {
        screenActionFlow.value = NUIInAppWebScreenAction.GO_BACK
    }

    fun close() {
        screenActionFlow.value = NUIInAppWebScreenAction.CLOSE
    }
}
