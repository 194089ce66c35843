/*
 * Tests NUIWeb's web dialog under Robolectric. show() calls showWeb, records each close as a URL
 * and a code in closes, and idles so the fragment is shown before any assertion. view() finds
 * views through the dialog's window, and the shadow holds the WebView state that the assertions
 * read.
 */
package com.callalin.platform.ui.board

import android.view.View
import android.widget.TextView
import com.callalin.platform.ui.R
import com.callalin.platform.ui.testing.idle
import com.callalin.platform.ui.testing.newActivity
import com.callalin.platform.ui.testing.shadow
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo
import kr.co.callalin.mdev.android.web.NXPWebInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NUIWebTest {
    private val activity = newActivity()
    private val closes = mutableListOf<Pair<String, Int>>()

    private fun show(info: NUIWebInfo, legacy: Boolean = false): NUIWebDialog =
        NUIWeb.showWeb(activity, info, legacy) { url, code -> closes += url to code }.also { idle() }

    private fun NUIWebDialog.view(id: Int): View = dialog!!.findViewById(id)

    /**
     * Covers three layouts. With a title bar, headerToolbar shows the title. Without one, the
     * floating toolbar shows and its back button is invisible. The legacy layout has
     * webViewContainer but no headerToolbar.
     */
    @Test
    fun showWebLoadsTheUrlAndHeadersInEachLayout() {
        val titled = show(NUIWebInfo(url = "https://a.test/", title = "Notice", headers = mapOf("X-Token" to "t")))
        assertEquals("https://a.test/", titled.currentWebView.webView.shadow.lastLoadedUrl)
        assertEquals(mapOf("X-Token" to "t"), titled.currentWebView.webView.shadow.lastAdditionalHttpHeaders)
        assertEquals("Notice", (titled.view(R.id.title) as TextView).text.toString())
        assertEquals(View.VISIBLE, titled.view(R.id.headerToolbar).visibility)
        assertEquals(View.GONE, titled.view(R.id.toolbar).visibility)
        NUIWeb.closeWeb(activity)
        idle()

        val floating = show(NUIWebInfo(url = "https://b.test/", hasTitleBar = false))
        assertEquals("https://b.test/", floating.currentWebView.webView.shadow.lastLoadedUrl)
        assertEquals(View.GONE, floating.view(R.id.headerToolbar).visibility)
        val toolbar = floating.view(R.id.toolbar) as android.view.ViewGroup
        assertEquals(View.INVISIBLE, toolbar.findViewById<View>(R.id.backBtn).visibility)
        // The close button removes the fragment under WEB_TAG and records the second close. The
        // first close came from closeWeb, and both have code 0.
        toolbar.findViewById<View>(R.id.closeBtn).performClick()
        idle()
        assertNull(activity.fragmentManager.findFragmentByTag(NUIWeb.WEB_TAG))
        assertEquals(listOf("https://a.test/" to 0, "https://b.test/" to 0), closes)

        val legacy = show(NUIWebInfo(url = "https://c.test/", hasTitleBar = false), legacy = true)
        assertEquals("https://c.test/", legacy.currentWebView.webView.shadow.lastLoadedUrl)
        assertNotNull(legacy.dialog!!.findViewById<View>(R.id.webViewContainer))
        assertNull(legacy.dialog!!.findViewById<View>(R.id.headerToolbar))
        assertEquals(View.INVISIBLE, legacy.view(R.id.backBtn).visibility)
    }

    /**
     * Back goes back inside the page while the WebView can go back. Only when it cannot does back
     * close the dialog, which records exactly one close.
     */
    @Test
    fun backGoesBackInThePageThenClosesTheDialog() {
        val dialog = show(NUIWebInfo(url = "https://a.test/"))
        val webView = dialog.currentWebView.webView
        webView.shadow.setCanGoBack(true)
        dialog.dialog!!.onBackPressed()
        assertEquals(1, webView.shadow.goBackInvocations)
        webView.shadow.setCanGoBack(false)
        dialog.dialog!!.onBackPressed()
        idle()
        assertFalse(dialog.isAdded)
        assertEquals(1, closes.size)
    }

    /**
     * closeWeb with SHOP_WEB_TAG leaves the dialog under the default tag in place, and closeWeb
     * with no tag closes it. evaluateJavascript reaches the current web view of the shown dialog.
     */
    @Test
    fun closeWebTakesOnlyTheGivenTagAndScriptsReachTheWebDialog() {
        val dialog = show(NUIWebInfo(url = "https://a.test/"))
        NUIWeb.evaluateJavascript(activity, "app.ready()")
        assertEquals("app.ready()", dialog.currentWebView.webView.shadow.lastEvaluatedJavascript)

        NUIWeb.closeWeb(activity, NUIWeb.SHOP_WEB_TAG)
        idle()
        assertTrue(dialog.isAdded)
        NUIWeb.closeWeb(activity)
        idle()
        assertFalse(dialog.isAdded)
    }

    /**
     * A scheme action on NXPWebInfo, converted with toNUIWebInfo, reaches NUIWebViewClient. The
     * matching URL is consumed, and the listener receives the text after the scheme with the
     * leading '?' removed. The page does not load, while an ordinary https URL returns false and
     * loads.
     */
    @Test
    fun aSchemeActionFiresWithItsDataInsteadOfLoading() {
        val fired = mutableListOf<Pair<String, String>>()
        val info = NXPWebInfo("https://a.test/").apply {
            setTitleBar(false)
            addSchemeAction("game://done") { scheme, data -> fired += scheme to data }
        }
        val dialog = show(NXPWebInfo.toNUIWebInfo(info))
        val webView = dialog.currentWebView.webView
        val client = webView.shadow.webViewClient

        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(webView, "game://done?result=ok&id=3"))
        assertEquals(listOf("game://done" to "result=ok&id=3"), fired)
        assertEquals("https://a.test/", webView.shadow.lastLoadedUrl)
        @Suppress("DEPRECATION")
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://a.test/next"))
    }

    /**
     * onCreateWindow adds a new web view on top in the container and returns it through the
     * transport. Back closes this popup first, which leaves the main page and the dialog in place.
     */
    @Test
    fun popupWindowsStackOverThePageAndBackClosesThem() {
        val dialog = show(NUIWebInfo(url = "https://a.test/"))
        val main = dialog.currentWebView
        val transport = main.webView.WebViewTransport()
        val message = android.os.Message.obtain(android.os.Handler(android.os.Looper.getMainLooper()), 0, transport)
        assertTrue(main.chromeClient.onCreateWindow(main.webView, false, true, message))
        val popup = dialog.currentWebView
        assertTrue(popup !== main)
        assertEquals(popup.webView, transport.webView)
        assertEquals(2, dialog.webViewContainer!!.childCount)

        dialog.dialog!!.onBackPressed()
        idle()
        assertTrue(dialog.currentWebView === main)
        assertEquals(1, dialog.webViewContainer!!.childCount)
        assertTrue(dialog.isAdded)
    }
}
