/*
 * Shows a shop web page inside a dialog and sends any navigation that is not a plain web load to
 * another app. newInstance stores the theme and the serialized web info in the arguments.
 * initContent reads them back, inflates the common web layout, places the current web view and
 * attaches a floating toolbar. ShopWebViewClient routes each URL through loadingUrl. If no app can
 * open a parsed intent, it tries, in order, a fallback URL, the intent's package in the market,
 * and a scheme-to-package table loaded lazily from resources.
 */
package com.callalin.platform.ui.web.dialog

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.FrameLayout

import com.callalin.core.util.NXToyApplicationInfoUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Web
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.databinding.NuiCommonWebBinding
import com.callalin.platform.ui.databinding.NuiWebFloatToolbarBinding
import com.callalin.platform.ui.web.NUIWebDialogBase
import com.callalin.platform.ui.web.NUIWebInfo
import com.callalin.platform.ui.web.NUIWebView
import com.callalin.platform.ui.web.NUIWebViewClient

import java.net.URISyntaxException

class NUIShopWebDialog : NUIWebDialogBase() {

    override val screenName = "webview"

    /**
     * 결제 스킴과 패키지명 매핑 정보를 나타냅니다.
     * resource(xml)에 명시된 리스트 중 포맷이 `{scheme}:{package_name}` 형태인 스트링만 추출합니다.
     */
    private val schemeToPackages: Map<String, String> by lazy {
        // Built on first use, which is the first failed intent launch. Each entry is split at its
        // first colon only, so "abc:com.x" gives "abc" to "com.x". Entries such as "abc:" or ones
        // with no colon are logged and dropped. If a scheme repeats, toMap keeps its last package.
        NXToyApplicationInfoUtil.getPaymentSchemePackages(activity)
            .mapNotNull { entry ->
                val parts = entry.split(":", limit = 2)
                when {
                    parts.size == 2 && parts[0].isNotEmpty() && parts[1].isNotEmpty() -> {
                        parts[0] to parts[1]
                    }
                    else -> {
                        ToyLog.e(Web.WEB_VIEW, "Invalid entry in payment_scheme_packages array: $entry")
                        null
                    }
                }
            }.toMap()
    }

    companion object {
        @JvmStatic
        fun newInstance(activity: Activity, webInfo: NUIWebInfo): NUIShopWebDialog {
            return NUIShopWebDialog().apply {
                arguments = Bundle().apply {
                    putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
                    putString(KEY_WEB_INFO, NXPJsonUtil.toJsonString(webInfo))
                }
                // schemeActions is set as a field on the new instance, not stored in the Bundle.
                schemeActions = webInfo.schemeActions
            }
        }
    }

    /**
     * 다이얼로그 초기화를 진행합니다.
     */
    override fun initContent(dialog: Dialog) {
        // A missing key falls back to "{}", and the !! throws if parsing returns null. webInfo
        // must be assigned here because the next line reads it.
        webInfo = NXPJsonUtil.fromObject(arguments.getString(KEY_WEB_INFO, "{}"), NUIWebInfo::class.java)!!

        currentWebView.webView.settings.mediaPlaybackRequiresUserGesture = webInfo.mediaPlaybackRequiresUserGesture

        // Inflates a new layout and makes it the dialog's content view, so the dialog must already
        // have an owner activity.
        val binding = dialog.binding()
        binding.setHasTitleBar(false)
        binding.webViewContainer.apply {
            addView(currentWebView)
        }.also { webViewContainer = it }
        setToolbar(binding.toolbar)

        val toolbarInflater = LayoutInflater.from(binding.toolbar.context)
        // Forces the container to fill its parent's height.
        binding.webViewContainer.layoutParams.apply {
            height = FrameLayout.LayoutParams.MATCH_PARENT
        }.also { binding.webViewContainer.layoutParams = it }

        // attachToParent is true, so the toolbar views are added directly inside binding.toolbar.
        val toolbarBinding = NuiWebFloatToolbarBinding.inflate(toolbarInflater, binding.toolbar, true)

        with(toolbarBinding) {
            // INVISIBLE keeps the button's space in the layout, and the button is still handed to
            // the base class.
            backBtn.visibility = View.INVISIBLE
            setBackButton(backBtn)
            setCloseButton(closeBtn)
        }
        setToolbarVisibleControlListener(currentWebView.webView)
        super.initContent(dialog)
    }

    /**
     * 윈도우 생성
     * @return 신규 [NUIWebView]
     */
    override fun createWindow(): NUIWebView {
        val newWebView = super.createWindow()
        // This can run before initContent has assigned webInfo. In that case the new window gets
        // no toolbar listener.
        if (!isWebInfoInitialized()) {
            return newWebView
        }
        setToolbarVisibleControlListener(newWebView.webView)

        return newWebView
    }

    override fun getWebViewClient(): NUIWebViewClient = ShopWebViewClient(activity)

    private inner class ShopWebViewClient(context: Context) : NUIWebViewClient(context) {
        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            ToyLog.dd("shouldOverrideUrlLoading() url : [${url ?: ""}]")
            return loadingUrl(view, url)
        }

        // A null request returns false, which lets the WebView load normally.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = (request ?: return false).url.toString()
            ToyLog.dd("shouldOverrideUrlLoading() url : [$url]")
            return loadingUrl(view, url)
        }

        private fun handleActivityNotFound(intent: Intent): Boolean {
            intent.getStringExtra("browser_fallback_url")
                ?.takeIf { it.isNotBlank() }
                ?.let { fallbackUrl ->
                    ToyLog.dd("fallbackUrl : [$fallbackUrl]")
                    // This return exits handleActivityNotFound. A failed fallback launch therefore
                    // returns false without trying the market.
                    return tryStartActivity(fallbackUrl.trim())
                }

            intent.`package`?.takeIf { it.isNotEmpty() }?.let { return openMarket(it) }

            ToyLog.i(Web.WEB_VIEW, "schemeToPackages : [${schemeToPackages}}]")
            intent.scheme?.takeIf { it.isNotEmpty() }
                ?.let { schemeToPackages[it] }
                ?.takeIf { it.isNotEmpty() }
                ?.let { return openMarket(it) }

            return false
        }

        private fun openMarket(packageName: String): Boolean {
            val marketUrl = "market://details?id=$packageName"
            ToyLog.dd("market url : [$marketUrl]")
            return tryStartActivity(marketUrl)
        }

        // Only ActivityNotFoundException becomes false here; any other exception propagates to the
        // caller.
        private fun tryStartActivity(url: String): Boolean =
            try {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                )
                true
            } catch (e: ActivityNotFoundException) {
                ToyLog.e(Web.WEB_VIEW, "tryStartActivity failed: ${e.message}")
                false
            }

        // Returning true stops the WebView from loading the URL, and false lets it load. The three
        // handlers run before the http check, so they can claim web URLs first.
        private fun loadingUrl(@Suppress("UNUSED_PARAMETER") view: WebView?, url: String?): Boolean = when {
            url.isNullOrEmpty() || url.isBlank() -> false
            url.startsWith("about:blank") -> false
            handleURLScheme(url) -> true
            handleToyScheme(url) -> true
            handleWebLink(url) -> true
            url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:") -> false
            else -> {
                // The intent is declared outside the try so the catch can use it. It stays null if
                // parseUri throws.
                var intent: Intent? = null
                try {
                    // A page may only reach browsable activities, so an explicit component or
                    // selector in the URL is dropped.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        addCategory(Intent.CATEGORY_BROWSABLE)
                        component = null
                        selector = null
                    }
                    context.startActivity(intent)
                    true
                } catch (e: ActivityNotFoundException) {
                    ToyLog.e(Web.WEB_VIEW, "ActivityNotFoundException: ${e.message}")
                    // The intent is only non-null when parsing succeeded and startActivity then
                    // failed.
                    intent?.let { handleActivityNotFound(it) } ?: false
                } catch (e: URISyntaxException) {
                    ToyLog.e(Web.WEB_VIEW, "URISyntaxException: ${e.message}")
                    false
                } catch (e: Exception) {
                    ToyLog.e(Web.WEB_VIEW, "exception: ${e.message}")
                    false
                }
            }
        }
    }
}

/**
 * Each call inflates a new NuiCommonWebBinding from the owner activity's inflater, and the !!
 * throws if no owner activity is set.
 */
internal fun Dialog.binding(): NuiCommonWebBinding =
    NuiCommonWebBinding.inflate(
        ownerActivity!!.layoutInflater
    ).also { setContentView(it.root) }
