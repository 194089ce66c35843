/*
 * Tests NUIJppcPasskeyCallbackActivity. The activity takes a URL from KEY_PASSKEY_URL, opens it in
 * a browser that offers Custom Tabs, and finishes with a result when the callback intent arrives
 * through onNewIntent. installCustomTabsBrowser registers one package both as an https viewer and
 * as a Custom Tabs service. Without it, no provider exists.
 */
package com.callalin.platform.ui.auth.provider.jp

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import androidx.browser.customtabs.CustomTabsService
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.platform.ui.testing.installViewer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PasskeyCallbackActivityTest {
    private val url = "https://passkey.example.test/start"
    private val browser = "com.example.browser"

    /**
     * Call this before start(), because the activity looks for a browser as soon as it is created.
     */
    private fun installCustomTabsBrowser() {
        installViewer(browser, "https")
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        val service = ComponentName(browser, "$browser.Tabs")
        pm.addServiceIfNotPresent(service)
        pm.addIntentFilterForService(service, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
    }

    private fun start(passkeyUrl: String? = url): ActivityController<NUIJppcPasskeyCallbackActivity> =
        Robolectric.buildActivity(NUIJppcPasskeyCallbackActivity::class.java,
            Intent().putExtra(NUIJppcPasskeyCallbackActivity.KEY_PASSKEY_URL, passkeyUrl)).setup()

    /**
     * Builds a VIEW intent with the callback URI as its data, or with no data when uri is null.
     */
    private fun callback(uri: String?) = Intent(Intent.ACTION_VIEW).apply { uri?.let { data = Uri.parse(it) } }

    @Test
    fun opensTheUrlInACustomTabAndReturnsTheRawMemberSn() {
        installCustomTabsBrowser()
        val controller = start()
        val launched = shadowOf(controller.get()).nextStartedActivity
        assertEquals(browser, launched.`package`)
        assertEquals(Uri.parse(url), launched.data)

        // The member SN comes back as it appeared in the query, without URL decoding, so a%2Bb
        // stays a%2Bb. The result is RESULT_SUCCESS and the activity finishes.
        controller.newIntent(callback("app.passkey://callback?state=1&membersn=a%2Bb"))
        val shadow = shadowOf(controller.get())
        assertTrue(controller.get().isFinishing)
        assertEquals(NUIJppcPasskeyCallbackActivity.RESULT_SUCCESS, shadow.resultCode)
        assertEquals("a%2Bb", shadow.resultIntent.getStringExtra(NUIJppcPasskeyCallbackActivity.KEY_MEMBER_SN))
    }

    @Test
    fun callbackWithoutMemberSnOrDataIsACancel() {
        installCustomTabsBrowser()
        // An empty membersn value and a callback with no data both end as RESULT_CANCELED.
        for (uri in listOf("app.passkey://callback?membersn=", null)) {
            val controller = start()
            controller.newIntent(callback(uri))
            assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).resultCode)
            assertTrue(controller.get().isFinishing)
        }
    }

    /**
     * If the activity is resumed with no callback, it cancels after a delay between 400 and 600
     * ms. It is still running at 400 ms and finishing at 600 ms.
     */
    @Test
    fun resumedWithoutACallbackCancelsAfterHalfASecond() {
        installCustomTabsBrowser()
        val controller = start()
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertTrue(!controller.get().isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertTrue(controller.get().isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).resultCode)
    }

    /**
     * An empty URL cancels at once and launches nothing.
     */
    @Test
    fun emptyUrlIsACancel() {
        installCustomTabsBrowser()
        val empty = start("")
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty.get()).resultCode)
        assertNull(shadowOf(empty.get()).nextStartedActivity)
    }

    /**
     * With no Custom Tabs browser installed, the activity finishes with
     * CUSTOM_TABS_SUPPORT_NOT_FOUND's code as its result code.
     */
    @Test
    fun noCustomTabsBrowserReportsNotFound() {
        val controller = start()
        assertTrue(controller.get().isFinishing)
        assertEquals(NXToyErrorCode.CUSTOM_TABS_SUPPORT_NOT_FOUND.code, shadowOf(controller.get()).resultCode)
    }
}
