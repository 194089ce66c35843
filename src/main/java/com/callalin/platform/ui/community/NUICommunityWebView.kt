/*
 * Hosts community pages in a web view, wiring its own page client and chrome client into the inner
 * webView during construction. Page loading shows and hides the progress bar through the listener
 * callbacks. A page's full-screen custom view replaces this view in the root view until the page
 * hides it again. Navigations to a host other than the community constant are routed: a first path
 * segment equal to the sdk constant returns false, the community's own alias leads to a tab or
 * page through linkHandler, and anything else goes to linkHandler.openBrowser. The nested subclass
 * fills its parent, adds a back button and loads a sign-in URL with that routing switched off.
 */
package com.callalin.platform.ui.community

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.callalin.core_ktx.core.extensions.dpToPx
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.community.interfaces.NUICommunityLinkHandler
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.NUIWebChromeClient
import com.callalin.platform.ui.web.NUIWebURLRequest
import com.callalin.platform.ui.web.NUIWebView
import com.callalin.platform.ui.web.NUIWebViewClient
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientDelegate
import com.callalin.platform.ui.web.interfaces.NUIWebViewListener
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

internal open class NUICommunityWebView(
    activity: Activity,
    open val communityInfo: NUICommunityInfo,
    open val linkHandler: NUICommunityLinkHandler
) : NUIWebView(activity), NUIWebViewListener {

    /**
     * Assigned once in init and then handed to webView; final so subclasses cannot replace them.
     */
    final override var webViewClient: NUIWebViewClient
    final override var chromeClient: NUIWebChromeClient
    /**
     * When true, handleUrl skips all host routing and defers to the base client; only
     * loadInSignSSOUrlOnInApp sets it, and nothing here sets it back to false.
     */
    var isInSignSSO = false

    init {
        // As an inner class, this client reads isInSignSSO, communityInfo and linkHandler of this
        // view and reports loading events back to it.
        webViewClient = NUICommunityWebViewClient(activity)
        chromeClient = NUIWebChromeClient(activity).apply {
            fileChooserPermissionTitle =
                NUILocaleManager.localizedContext(this@NUICommunityWebView.context)
                    .getString(R.string.npres_community_runtime_permission_title)
            delegate = object : NUIWebChromeClientDelegate {
                override fun createWindow(): NUIWebView? {
                    // A request for a new window gets this same view back.
                    return this@NUICommunityWebView
                }

                override fun onShowCustomView(
                    view: View,
                    callback: WebChromeClient.CustomViewCallback?
                ) {
                    // The custom view is added to the root view at full size while this view is
                    // hidden; onHideCustomView reverses both steps.
                    this@NUICommunityWebView.visibility = View.GONE
                    (rootView as ViewGroup).addView(
                        view,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                }

                override fun onHideCustomView(
                    view: View,
                    callback: WebChromeClient.CustomViewCallback?
                ) {
                    this@NUICommunityWebView.visibility = View.VISIBLE
                    (rootView as ViewGroup).removeView(view)
                }

                override fun closeWindow() {
                }
            }
        }

        webView.settings.apply {
            setSupportMultipleWindows(false)
        }
        // Both fields must be assigned above before they are handed to webView here.
        webView.webViewClient = webViewClient
        webView.webChromeClient = chromeClient
    }

    override fun onStartedLoading(url: String?) {
        progressBar.visibility = VISIBLE
    }

    override fun onFinishedLoading(url: String?) {
        progressBar.visibility = GONE
    }

    /**
     * Errors are ignored, so the progress bar keeps whatever state it last had.
     */
    override fun onReceivedError(url: String?, result: NUIError?) {
    }

    fun currentPageUrl(): String {
        // Returns an empty string before any page has a URL.
        return webView.url ?: ""
    }

    fun appendUserAgent(userAgent: String) {
        webView.settings.apply {
            // Appended with no separator, so callers include any leading space themselves, as the
            // sign-in subclass does.
            userAgentString = userAgentString + userAgent
        }
    }

    private inner class NUICommunityWebViewClient(context: Context) : NUIWebViewClient(context) {
        override var webViewListener: NUIWebViewListener? = this@NUICommunityWebView

        // Links to other hosts are routed to community pages, tabs or the external browser
        override fun handleUrl(url: String, action: BrowserAction): Boolean {
            val uri = Uri.parse(url)
            val pathSegments = uri.pathSegments
            val host = uri.host
            // Routing applies only to a non-empty host that differs from the community constant,
            // and only outside sign-in mode.
            if (!host.isNullOrEmpty() && NI_COMMUNITY != host && !this@NUICommunityWebView.isInSignSSO) {
                // First path segment, or an empty string when there is none.
                var alias: String? = if (pathSegments != null && pathSegments.size > 0) pathSegments[0] else ""
                if (alias.equals(SDK, ignoreCase = true)) {
                    return false
                } else if (communityInfo.alias == alias) {
                    // The second path segment becomes the page name, or null when the path holds
                    // only the alias.
                    alias = pathSegments!!.let {
                        if (it.size >= 2) {
                            it[1]
                        } else {
                            null
                        }
                    }

                    val params = hashMapOf<String, Any?>().apply {
                        uri.queryParameterNames.forEach {
                            this[it] = try {
                                // getQueryParameter returns a decoded value, so each value is
                                // URL-encoded again before it is passed on; an encoding failure
                                // stores null for that key.
                                URLEncoder.encode(uri.getQueryParameter(it), "UTF-8")
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()
                                null
                            }
                        }
                    }
                    // Example: path /myalias/notice?id=5 with communityInfo.alias "myalias" calls
                    // handlePage("notice", {id=5}); /myalias or /myalias/main switches to the HOME
                    // tab instead.
                    if (alias.isNullOrEmpty() || alias == "main") {
                        linkHandler.changeTab(NUICommunityDialog.NUICommunityTab.HOME)
                    } else {
                        alias?.run {
                            linkHandler.handlePage(this, params)
                        }
                    }
                    return true
                } else {
                    // Any other first segment is handed to the handler's browser call and reported
                    // as handled.
                    linkHandler.openBrowser(uri)
                    return true
                }
            }

            // The community host, an empty host or sign-in mode all fall through to the base
            // client.
            return super.handleUrl(url, action)
        }
    }

    companion object {
        private const val NI_COMMUNITY = "community"
        private const val SDK = "sdk"
    }

    internal class NUICommunityInsignWebView(
        activity: Activity,
        communityInfo: NUICommunityInfo,
        linkHandler: NUICommunityLinkHandler
    ) : NUICommunityWebView(activity, communityInfo, linkHandler) {

        /**
         * insignWebUrl is set only by loadInSignSSOUrlOnInApp, and backButtonClickListener must be
         * assigned before the button is tapped, or reading it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var insignWebUrl: String
        lateinit var backButtonClickListener: () -> Unit

        init {
            layoutParams = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )

            // The leading space keeps this token apart from the existing user agent string.
            appendUserAgent(" TOYSDK-MOBILE/1.6.30.4")
            // A 44dp button sits at the bottom-end corner with 20dp margins and forwards taps to
            // backButtonClickListener.
            ImageButton(activity).apply {
                layoutParams = FrameLayout.LayoutParams(
                    44f.dpToPx().toInt(),
                    44f.dpToPx().toInt()
                ).apply {
                    gravity = Gravity.BOTTOM or Gravity.END
                    rightMargin = 20f.dpToPx().toInt()
                    bottomMargin = 20f.dpToPx().toInt()
                }
                background = null
                setImageResource(R.drawable.ic_community_insignweb_back)
                setOnClickListener(object : NUIClickListener() {
                    override fun onSwallowClick(v: View) {
                        backButtonClickListener.invoke()
                    }
                })
            }.run {
                addView(this)
            }
        }

        fun loadInSignSSOUrlOnInApp(urlRequest: NUIWebURLRequest) {
            // The flag is set before load so that navigations during sign-in skip routing and go
            // to the base client.
            isInSignSSO = true
            insignWebUrl = urlRequest.url
            load(urlRequest)
        }
    }
}
