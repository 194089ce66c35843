/*
 * Opens a passkey URL passed in the launching intent in a Custom Tab, then waits for the browser
 * to hand control back with a new intent, and finishes with a result for its caller. onResume
 * launches the tab only once, guarded by a flag that survives recreation through the saved
 * instance state. A later onResume posts a 500 ms check that cancels unless onNewIntent has run.
 * onNewIntent reads the membersn query value from the returned URI and finishes with
 * RESULT_SUCCESS and that value, or with RESULT_CANCELED. Every finish goes through
 * finishWithResult, which also drops any pending cancel check.
 */
package com.callalin.platform.ui.auth.provider.jp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.browser.customtabs.CustomTabsIntent
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Authentication
import com.callalin.platform.ui.R
import com.callalin.platform.ui.web.NUICustomTabs

class NUIJppcPasskeyCallbackActivity : Activity() {

    companion object {
        private const val TAG = "NUIJppcPasskeyCallbackActivity"
        const val KEY_PASSKEY_URL = "keyPasskeyUrl"
        const val KEY_MEMBER_SN = "keyMemberSN"
        /**
         * Custom result code sent with KEY_MEMBER_SN in the data intent; it differs from
         * Activity.RESULT_OK (-1), so callers must compare against this value.
         */
        const val RESULT_SUCCESS = 200

        private const val QUERY_KEY_MEMBER_SN = "membersn"
        private const val KEY_CUSTOM_TAB_OPENED = "keyCustomTabOpened"
    }

    /**
     * Becomes true once a Custom Tab launch has been attempted, so a recreated activity waits for
     * the redirect instead of opening the browser again.
     */
    private var hasOpenedBrowserAlready: Boolean = false
    /**
     * Set by onNewIntent and read by the delayed cancel check, so a redirect that arrived is not
     * turned into a cancel.
     */
    private var isCalledOnNewIntent: Boolean = false

    private val cancelHandler = Handler(Looper.getMainLooper())
    /**
     * Posted from onResume after the browser was opened; if the activity came back without a
     * redirect, for example after the tab was closed, it finishes with RESULT_CANCELED.
     */
    private val cancelIfNoNewIntent = Runnable {
        if (!isCalledOnNewIntent) {
            ToyLog.dd("$TAG onResume(), canceled (onNewIntent not called)")
            finishWithResult(RESULT_CANCELED)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setTheme(R.style.ToyTheme_AppCompat_Translucent_NoActionBar_Fullscreen)
        // Restoring the flag here as well means the first onResume after recreation takes the
        // waiting branch.
        hasOpenedBrowserAlready =
            savedInstanceState?.getBoolean(KEY_CUSTOM_TAB_OPENED, false) ?: false
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        isCalledOnNewIntent = true
        val data = intent?.data ?: run {
            ToyLog.e(Authentication.AUTHENTICATION, "$TAG onNewIntent(), intent data is null")
            finishWithResult(RESULT_CANCELED)
            return
        }
        ToyLog.dd("$TAG onNewIntent(), host: ${data.host}, scheme: ${data.scheme}")
        // The raw value goes to the caller still percent-encoded: "a%2Bb" stays "a%2Bb", and "a+b"
        // keeps its plus.
        val memberSN = getRawQueryParameterValue(QUERY_KEY_MEMBER_SN, data.encodedQuery)
        // A missing key or an empty value such as "membersn=" both yield "" and end as
        // RESULT_CANCELED.
        if (memberSN.isNotEmpty()) {
            finishWithResult(RESULT_SUCCESS, Intent().apply {
                putExtra(KEY_MEMBER_SN, memberSN)
            })
        } else {
            ToyLog.e(Authentication.AUTHENTICATION, "$TAG onNewIntent(), membersn is empty, uri: $data")
            finishWithResult(RESULT_CANCELED)
        }
    }

    /**
     * Returns the raw (still percent-encoded) value of a query parameter without decoding it.
     * Unlike Uri.getQueryParameter(), '+' is not turned into a space.
     */
    private fun getRawQueryParameterValue(name: String, encodedQuery: String?): String {
        if (encodedQuery.isNullOrEmpty()) return ""
        val prefix = "$name="
        // Splits on '&' and keeps the first pair that starts with "name=", so
        // "x=1&membersn=ab%3D&membersn=zz" gives "ab%3D", and "membersnx=1" does not match because
        // the prefix includes '='.
        return encodedQuery.split("&")
            .firstOrNull { it.startsWith(prefix) }
            ?.substring(prefix.length) ?: ""
    }

    override fun onResume() {
        super.onResume()
        // Only the first resume launches the tab; a missing URL or a failed launch finishes right
        // away.
        if (!hasOpenedBrowserAlready) {
            hasOpenedBrowserAlready = true
            val url = intent.getStringExtra(KEY_PASSKEY_URL)
            if (!url.isNullOrEmpty()) {
                val launched = launchCustomTab(url)
                if (!launched) {
                    // A missing Custom Tabs browser and a launch that throws both finish with this
                    // NXToyErrorCode value as the result code.
                    finishWithResult(NXToyErrorCode.CUSTOM_TABS_SUPPORT_NOT_FOUND.code)
                }
            } else {
                ToyLog.e(Authentication.AUTHENTICATION, "$TAG onResume(), url is null or empty")
                finishWithResult(RESULT_CANCELED)
            }
        } else {
            // Browser was already opened: wait a bit for onNewIntent; if it is not called,
            // treat as canceled.
            ToyLog.dd("$TAG onResume(), browser already opened, waiting for onNewIntent")
            // Every later onResume posts another check; onNewIntent, finishWithResult and
            // onDestroy keep it from cancelling a completed flow.
            cancelHandler.postDelayed(cancelIfNoNewIntent, 500L)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any pending check so it cannot call finishWithResult after the activity is gone.
        cancelHandler.removeCallbacks(cancelIfNoNewIntent)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        ToyLog.dd("$TAG onRestoreInstanceState(), hasOpenedBrowser: $hasOpenedBrowserAlready")
        // The value logged above is the one before this restore; this line overwrites it with the
        // saved flag.
        hasOpenedBrowserAlready = savedInstanceState.getBoolean(KEY_CUSTOM_TAB_OPENED, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        ToyLog.dd("$TAG onSaveInstanceState(), hasOpenedBrowser: $hasOpenedBrowserAlready")
        outState.putBoolean(KEY_CUSTOM_TAB_OPENED, hasOpenedBrowserAlready)
    }

    private fun launchCustomTab(url: String): Boolean {
        // A null or blank package means no Custom Tabs browser was found for this URL, and the
        // method returns false.
        val customTabsPackage = NUICustomTabs.getCustomTabBrowserPackage(context = this, url = url)
        return if (!customTabsPackage.isNullOrBlank()) {
            val customTabsIntent = CustomTabsIntent.Builder().build().apply {
                // Pins the launch to the package that was found, so no other browser is used.
                intent.setPackage(customTabsPackage)
            }
            try {
                ToyLog.dd("$TAG launchCustomTab(), url: $url, package: $customTabsPackage")
                customTabsIntent.launchUrl(this, Uri.parse(url))
                true
            } catch (e: Exception) {
                ToyLog.e(Authentication.AUTHENTICATION, "$TAG launchCustomTab(), failed: $e")
                false
            }
        } else {
            ToyLog.dd("$TAG launchCustomTab(), custom tab browser not found")
            false
        }
    }

    private fun finishWithResult(resultCode: Int, data: Intent? = null) {
        // Dropping the pending check first stops a queued cancel from running after a success
        // result has been set.
        cancelHandler.removeCallbacks(cancelIfNoNewIntent)
        setResult(resultCode, data)
        finish()
    }
}
