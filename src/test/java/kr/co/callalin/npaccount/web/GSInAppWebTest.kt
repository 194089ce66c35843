/*
 * Drives GSInAppWeb under Robolectric. Showing it adds an NUIInAppWebFragment tagged with the name
 * given at construction, whose root FrameLayout holds one NUIWebView per open page, with the last
 * one on top. The tests call the web and chrome clients directly, then call idle() so that posted
 * work has run before the view tree is read. They cover loading, close results, request headers,
 * scheme actions, link routing, popup windows, margins and listener results.
 */
package kr.co.callalin.npaccount.web

import android.app.Activity
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout
import com.callalin.core.requestpostman.constants.NXToyRequestTag
import com.callalin.platform.ui.testing.idle
import com.callalin.platform.ui.testing.newActivity
import com.callalin.platform.ui.testing.shadow
import com.callalin.platform.ui.web.NUIInAppWebFragment
import com.callalin.platform.ui.web.NUIWebView
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult
import kr.co.callalin.npaccount.web.result.NXPToyWebResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GSInAppWebTest {
    private val activity: Activity = newActivity()
    /**
     * The Rect gives left, top, right and bottom margins of 10, 20, 30 and 40, which later show up
     * as marginStart, topMargin, marginEnd and bottomMargin of the page's layout params.
     */
    private val web = GSInAppWeb(Rect(10, 20, 30, 40), "notice")

    /**
     * These getters query again on every read, so fragment becomes null after close, and webViews
     * follows pages being added or removed.
     */
    private val fragment get() = activity.fragmentManager.findFragmentByTag("notice") as NUIInAppWebFragment?
    private val container get() = fragment!!.view as FrameLayout
    private val webViews get() = (0 until container.childCount).map { container.getChildAt(it) as NUIWebView }
    private val top get() = webViews.last().webView

    /**
     * This calls the String overload, which is deprecated, on the client that the shadow records
     * as installed; true means the client handled the URL itself instead of letting the WebView
     * load it.
     */
    @Suppress("DEPRECATION")
    private fun WebView.navigate(url: String) = shadow.webViewClient.shouldOverrideUrlLoading(this, url)

    @Test
    fun showLoadsThePageAndCloseReportsTheTag() {
        val closes = mutableListOf<NXToyCloseResult>()
        web.setOnCloseListener { closes += it }
        web.show(activity, "https://notice.test/")
        idle()
        assertEquals("https://notice.test/", top.shadow.lastLoadedUrl)

        web.load("https://notice.test/2")
        idle()
        assertEquals("https://notice.test/2", top.shadow.lastLoadedUrl)

        val video = View(activity)
        // A custom view is shown before closing so that the test can check that close also
        // detaches it.
        webViews.single().chromeClient.onShowCustomView(video, null)
        web.close()
        idle()
        assertNull(fragment)
        assertNull(video.parent)
        // The close result carries the screen name from construction and the InAppWebView request
        // tag.
        assertEquals("notice", closes.single().screenName)
        assertEquals(NXToyRequestTag.InAppWebView.value, closes.single().requestTag)
    }

    @Test
    fun requestHeadersSchemeActionsAndWebLinksApply() {
        val actions = mutableListOf<Pair<String, String>>()
        web.show(activity, GSInAppWebRequestInfo(
            url = "https://a.test/",
            requestHeader = mapOf("Authorization" to "Bearer t"),
            schemeActions = mapOf("game://close" to { scheme: String, data: String -> actions += scheme to data }),
            webLinkURLs = listOf("https://a.test/"),
            inAppWebLinkURLs = listOf("https://a.test/in/"),
        ))
        idle()
        assertEquals(mapOf("Authorization" to "Bearer t"), top.shadow.lastAdditionalHttpHeaders)
        assertTrue(top.navigate("game://close?reason=done"))
        assertEquals(listOf("game://close" to "reason=done"), actions)
        assertFalse(top.navigate("https://a.test/in/page"))
        assertTrue(top.navigate("https://a.test/out"))
        assertEquals("https://a.test/out", org.robolectric.Shadows.shadowOf(activity.application).nextStartedActivity.dataString)
    }

    @Test
    fun popupsStackCountForGoBackAndCloseWindowPopsThem() {
        web.show(activity, "https://a.test/")
        idle()
        val main = webViews.single()
        val transport = main.webView.WebViewTransport()
        // The new window is added as a second page, and its WebView is placed in the transport;
        // returning true reports that the window was created.
        assertTrue(main.chromeClient.onCreateWindow(main.webView, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport)))
        assertEquals(2, webViews.size)
        assertEquals(webViews[1].webView, transport.webView)
        // With a popup on top, the fragment can go back even though the main page has no history.
        assertTrue(fragment!!.canGoBack())

        webViews[1].webViewClient.onPageFinished(webViews[1].webView, "https://popup.test/")
        assertTrue(web.canGoBack())
        // Closing the popup window removes its page after idle(), and going back is no longer
        // possible because the main page's shadow reports no history.
        webViews[1].chromeClient.onCloseWindow(webViews[1].webView)
        idle()
        assertEquals(listOf(main), webViews)
        assertFalse(fragment!!.canGoBack())

        // Once the main page reports history, goBack is forwarded to that WebView exactly once.
        main.webView.shadow.setCanGoBack(true)
        web.goBack()
        idle()
        assertEquals(1, main.webView.shadow.goBackInvocations)
    }

    @Test
    fun marginsApplyAndChangeOnTheShownPage() {
        web.show(activity, "https://a.test/")
        idle()
        val params = webViews.single().layoutParams as FrameLayout.LayoutParams
        assertEquals(listOf(10, 20, 30, 40), listOf(params.marginStart, params.topMargin, params.marginEnd, params.bottomMargin))
        // Setting marginSetting relays out the shown page; the getter returns the Rect that was
        // set.
        web.marginSetting = Rect(0, 5, 0, 0)
        idle()
        assertEquals(5, (webViews.single().layoutParams as FrameLayout.LayoutParams).topMargin)
        assertEquals(Rect(0, 5, 0, 0), web.marginSetting)
    }

    @Test
    fun listenersGetResultsTaggedInAppWebView() {
        val results = mutableListOf<Pair<String, NXPToyWebResult>>()
        web.setOnStartedLoadingListener { results += "started" to it }
        web.setOnFinishedLoadingListener { results += "finished" to it }
        web.setOnReceivedErrorListener { results += "error" to it }
        web.setOnEnteredFullscreenListener { results += "entered" to it }
        web.setOnExitedFullscreenListener { results += "exited" to it }
        web.show(activity, "https://a.test/")
        idle()
        val main = webViews.single()
        val client = main.webViewClient
        client.onPageStarted(main.webView, "https://a.test/", null)
        client.onPageFinished(main.webView, "https://a.test/")
        // A minimal main-frame request; the error's code of -2 and its description are expected
        // back as errorCode and errorText.
        val request = object : WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("https://a.test/")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "host lookup"
        }
        client.onReceivedError(main.webView, request, error)
        val video = View(activity)
        main.chromeClient.onShowCustomView(video, null)
        main.chromeClient.onHideCustomView()

        // Results arrive in call order, each one carries the InAppWebView tag, and the finished
        // result carries the loaded URL.
        assertEquals(listOf("started", "finished", "error", "entered", "exited"), results.map { it.first })
        assertTrue(results.all { it.second.requestTag == NXToyRequestTag.InAppWebView.value })
        assertEquals("https://a.test/", results[1].second.result.url)
        assertEquals(-2, results[2].second.errorCode)
        assertEquals("host lookup", results[2].second.errorText)
    }
}
