package com.callalin.platform.ui.web

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import com.callalin.platform.ui.R
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.policy.permission.NUIPermissionRequestCodes
import com.callalin.platform.ui.policy.permission.NUIRuntimePermission
import com.callalin.platform.ui.testing.idle
import com.callalin.platform.ui.testing.idleFor
import com.callalin.platform.ui.testing.installViewer
import com.callalin.platform.ui.testing.newActivity
import com.callalin.platform.ui.testing.shadow
import com.callalin.platform.ui.util.NUIToastUtil
import kr.co.callalin.mdev.android.activity.NPActivityResultManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private val activity: Activity = newActivity()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Calls the WebViewClient's String overload; true means the client handled the URL instead of
     * loading it.
     */
    @Suppress("DEPRECATION")
    private fun WebView.navigate(url: String) = shadow.webViewClient.shouldOverrideUrlLoading(this, url)

    /**
     * Pops the next started activity and returns its data, or null when nothing was started.
     */
    private fun nextViewed(): Uri? = shadowOf(activity).nextStartedActivity?.data

    @Test
    fun shopWebStartsPaymentAppsOrFallsBackToTheBrowserAndMarket() {
        // With checkActivities on, starting an intent that no installed activity resolves fails.
        // The tests therefore depend on the three viewers registered here.
        shadowOf(app).checkActivities(true)
        installViewer("com.example.browser", "https")
        installViewer("com.example.market", "market")
        installViewer("com.example.kbpay", "kb-acp")
        val dialog = NUIWeb.showShopWeb(activity, "https://shop.test/")
        idle()
        val webView = dialog.currentWebView.webView
        assertEquals("https://shop.test/", webView.shadow.lastLoadedUrl)

        // An ordinary https page stays in the WebView.
        assertFalse(webView.navigate("https://shop.test/pay"))
        assertTrue(webView.navigate("kb-acp://pay?order=1"))
        assertEquals(Uri.parse("kb-acp://pay?order=1"), nextViewed())
        // The component from the intent URI is not kept, and BROWSABLE is added to the launched
        // intent.
        assertTrue(webView.navigate("intent://pay#Intent;scheme=kb-acp;component=com.example.kbpay/.Internal;end"))
        val started = shadowOf(activity).nextStartedActivity
        assertNull(started.component)
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE))
        // No app handles ispmobile, so the decoded browser_fallback_url is opened.
        assertTrue(webView.navigate("intent://pay#Intent;scheme=ispmobile;S.browser_fallback_url=https%3A%2F%2Ffallback.test%2F;end"))
        assertEquals(Uri.parse("https://fallback.test/"), nextViewed())
        // Without a fallback, the intent's package leads to its market details page.
        assertTrue(webView.navigate("intent://pay#Intent;scheme=ispmobile;package=com.pay.app;end"))
        assertEquals(Uri.parse("market://details?id=com.pay.app"), nextViewed())
        assertTrue(webView.navigate("ispmobile://pay?order=2"))
        // A bare ispmobile URL with no handler goes to the market page of a package fixed in the
        // client.
        assertEquals(Uri.parse("market://details?id=kvp.jjy.MispAndroid320"), nextViewed())
        // An unknown scheme with no package is not handled and starts nothing.
        assertFalse(webView.navigate("unknownpay://pay"))
        assertNull(nextViewed())
    }

    /**
     * Chooser parameters for picking one image without capture.
     */
    private val chooserParams = object : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = false
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent()
    }

    @Test
    fun fileChooserAnswersThePageWithThePickedUriOrNullOnDenial() {
        val client = NUIWebChromeClient(activity)
        val answers = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { answers += it }

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertTrue(client.onShowFileChooser(WebView(activity), callback, chooserParams))
        // With camera permission granted, a chooser is started for a result. Its request code
        // routes the picked Uri back through NPActivityResultManager to the page's callback.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, started.intent.action)
        val picked = Uri.parse("content://media/external/images/7")
        assertTrue(NPActivityResultManager.getInstance().onActivityResult(started.requestCode, Activity.RESULT_OK, Intent().setData(picked)))
        assertArrayEquals(arrayOf(picked), answers.single())

        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        assertTrue(client.onShowFileChooser(WebView(activity), callback, chooserParams))
        idle()
        // When the permission is denied, a RequestFragment is added; the test feeds it a denial
        // for the file chooser request code.
        val request = activity.fragmentManager.findFragmentByTag("NUIRuntimePermission") as NUIRuntimePermission.RequestFragment
        @Suppress("DEPRECATION")
        request.onRequestPermissionsResult(NUIPermissionRequestCodes.REQUEST_PERMISSIONS_FILE_CHOOSER.code,
            arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals(2, answers.size)
        // Denial answers the page with null and shows the after-deny toast.
        assertNull(answers[1])
        assertEquals(activity.getString(R.string.npres_runtime_permission_short_message_after_deny), ShadowToast.getTextOfLatestToast())
        // Advances past the toast's display time.
        idleFor(5000)
    }

    /**
     * Records the value of the JsResult it is given, true after confirm.
     */
    private class Answer : JsResult.ResultReceiver {
        var confirmed: Boolean? = null
        override fun onJsResultComplete(result: JsResult) {
            confirmed = result.result
        }
    }

    private fun clickOnLatestDialog(id: Int) =
        (ShadowDialog.getLatestDialog() as NUIAlertDialog).findViewById<Button>(id).performClick()

    @Test
    fun javascriptAlertAndConfirmAnswerThePage() {
        val client = NUIWebChromeClient(activity)
        val webView = WebView(activity)
        val alert = Answer()
        assertTrue(client.onJsAlert(webView, "https://a.test/", "Saved", JsResult(alert)))
        clickOnLatestDialog(R.id.positiveBtn)
        assertEquals(true, alert.confirmed)

        val confirm = Answer()
        assertTrue(client.onJsConfirm(webView, "https://a.test/", "Delete?", JsResult(confirm)))
        val confirmDialog = ShadowDialog.getLatestDialog() as NUIAlertDialog
        assertEquals("No", confirmDialog.findViewById<Button>(R.id.negativeBtn).text.toString())
        clickOnLatestDialog(R.id.positiveBtn)
        assertEquals(true, confirm.confirmed)

        assertTrue(client.onJsAlert(webView, "https://a.test/", "Again", JsResult(Answer())))
        // Dismisses the still-open "Again" alert.
        client.closeAllAlertDialogs()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun closedAlertsLeaveTheListAndAPageWithNoScreenIsAnsweredAtOnce() {
        val client = object : NUIWebChromeClient(activity) {
            // alertDialogList is reachable from a subclass, which exposes its size.
            val open get() = alertDialogList.size
        }
        val webView = WebView(activity)
        client.onJsAlert(webView, "https://a.test/", "Saved", JsResult(Answer()))
        client.onJsConfirm(webView, "https://a.test/", "Delete?", JsResult(Answer()))
        clickOnLatestDialog(R.id.negativeBtn)
        idle()
        // Declining the confirm removes it from the list, leaving only the alert.
        assertEquals(1, client.open)

        val dialog = NUIWeb.showWeb(activity, NUIWebInfo(url = "https://a.test/"), false) { _, _ -> }
        idle()
        val pageClient = dialog.currentWebView.chromeClient
        NUIWeb.closeWeb(activity)
        idle()
        val afterClose = Answer()
        // Once the web page is closed, its chrome client confirms an alert at once without showing
        // anything.
        assertTrue(pageClient.onJsAlert(webView, "https://a.test/", "Late", JsResult(afterClose)))
        assertEquals(true, afterClose.confirmed)

        // With the activity finishing, an alert is confirmed at once and a confirm is cancelled.
        activity.finish()
        val alert = Answer()
        val confirm = JsResult(Answer())
        assertTrue(client.onJsAlert(webView, "https://a.test/", "Saved", JsResult(alert)))
        assertTrue(client.onJsConfirm(webView, "https://a.test/", "Delete?", confirm))
        assertEquals(true, alert.confirmed)
        assertTrue(shadowOf(confirm).wasCancelled())
    }

    @Test
    fun messageDelegateShowsToastsAndClosesItsAlerts() {
        val delegate = NUIWebMessageDelegate(activity)
        delegate.showErrorAlert("Network error")
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.isShowing)
        // closeAllAlerts dismisses the error alert shown just before.
        delegate.closeAllAlerts()
        assertFalse(alert.isShowing)

        delegate.showToast("Copied")
        idle()
        assertEquals("Copied", ShadowToast.getTextOfLatestToast())
        // Advances past the toast's display time.
        idleFor(5000)
    }

    @Test
    fun toastsShowOneAtATime() {
        NUIToastUtil.show(activity, "first")
        NUIToastUtil.show(activity, "second")
        idle()
        // The second toast waits while the first is shown.
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("first", ShadowToast.getTextOfLatestToast())
        // After 2.6 seconds of looper time the second toast has been shown.
        idleFor(2600)
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("second", ShadowToast.getTextOfLatestToast())
        idleFor(5000)
    }
}
