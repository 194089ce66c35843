/*
 * Dialog fragment that shows a web page in one of three layouts: with a title bar, in a legacy
 * layout, or with the web view under an overlay toolbar. newInstance stores the web info as JSON
 * and the legacy flag in the arguments; initContent reads them back, applies the media playback
 * setting, builds the chosen layout and only then calls the base class. createWindow gives popup
 * web views the same toolbar visibility control, but only in the overlay-toolbar layout.
 */
package com.callalin.platform.ui.web

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.callalin.core_ktx.core.utils.NXPJsonUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUIClickListener
import com.callalin.platform.ui.base.NUIDialogBase
import com.callalin.platform.ui.common.model.NUICommonTitleBarInfo
import com.callalin.platform.ui.databinding.NuiCommonWebBinding
import com.callalin.platform.ui.databinding.NuiWebToolbarBinding
import com.callalin.platform.ui.web.dialog.binding

class NUIWebDialog : NUIWebDialogBase() {

    override val screenName = "webview"

    /**
     * Stays false until initContent reads it from the arguments; createWindow checks it too.
     */
    private var isLegacyUi = false

    override fun initContent(dialog: Dialog) {
        // Arguments must be set, as newInstance does, or the non-null assertions throw.
        webInfo = NXPJsonUtil.fromObject(arguments!!.getString(KEY_WEB_INFO, "{}"), NUIWebInfo::class.java)!!
        isLegacyUi = arguments!!.getBoolean(KEY_IS_LEGACY_UI, false)

        currentWebView.webView.settings.mediaPlaybackRequiresUserGesture = webInfo.mediaPlaybackRequiresUserGesture

        val binding = dialog.binding()

        // The title bar wins over the legacy flag: hasTitleBar true with isLegacyUi true still
        // gives the titled layout.
        if(webInfo.hasTitleBar) initWithTitle(binding) else
            if(isLegacyUi) initLegacyWebView(dialog) else initWithoutTitle(binding)

        // The base class is called after webViewContainer and the buttons are set.
        super.initContent(dialog)
    }

    private fun initWithTitle(binding: NuiCommonWebBinding) {
        binding.hasTitleBar = true
        // A null title becomes an empty string; the click listener sends the back button to
        // onBackPressed and any other view to dismissAllowingStateLoss.
        binding.headerToolbar.commonTitleBarInfo = NUICommonTitleBarInfo(
            webInfo.title.orEmpty(),
            View.INVISIBLE,
            0,
        object : NUIClickListener() {
            override fun onSwallowClick(view: View) {
                // Handle your back and close buttons click here.
                if (view.id == R.id.backBtn) {
                    onBackPressed()
                } else {
                    // dismissAllowingStateLoss does not throw when the fragment's state is already
                    // saved.
                    dismissAllowingStateLoss()
                }
            }
        })
        setBackButton(binding.headerToolbar.backBtn)
        setTitleView(binding.headerToolbar.title)
        setCloseButton(binding.headerToolbar.closeBtn)

        val container = binding.webViewContainer
        container.addView(currentWebView)
        webViewContainer = container
    }

    private fun initWithoutTitle(binding: NuiCommonWebBinding) {
        binding.hasTitleBar = false

        val container = binding.webViewContainer
        container.addView(currentWebView)
        webViewContainer = container

        val toolbar = binding.toolbar
        toolbar.setOnTouchListener(toolbarTouchListener)
        setToolbar(toolbar)
        // The toolbar layout is inflated straight into binding.toolbar, since attachToParent is
        // true.
        val toolbarBinding = NuiWebToolbarBinding.inflate(LayoutInflater.from(binding.toolbar.context), binding.toolbar, true)

        // toolbar back button set invisible
        toolbarBinding.backBtn.visibility = View.INVISIBLE
        setBackButton(toolbarBinding.backBtn)
        setCloseButton(toolbarBinding.closeBtn)

        // In this layout the web view controls whether the toolbar is visible.
        setToolbarVisibleControlListener(currentWebView.webView)
    }

    override fun createWindow(): NUIWebView {
        val webView = super.createWindow()
        // isWebInfoInitialized keeps a popup opened before initContent from reading webInfo before
        // it is set.
        if(isWebInfoInitialized() && !webInfo.hasTitleBar && !isLegacyUi) {
            setToolbarVisibleControlListener(webView.webView)
        }

        return webView
    }

    private fun initLegacyWebView(dialog: Dialog) {
        // The legacy path sets its own content view instead of the binding and fills the container
        // with the web view.
        dialog.setContentView(R.layout.nui_common_web_legacy)
        webViewContainer = dialog.findViewById(R.id.webViewContainer)
        webViewContainer?.addView(
            currentWebView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        ))
        val backBtn = dialog.findViewById<Button>(R.id.backBtn)
        // The back button is hidden here, as in the overlay-toolbar layout.
        backBtn.visibility = View.INVISIBLE
        setBackButton(backBtn)
        setCloseButton(dialog.findViewById(R.id.closeBtn))
    }

    companion object {

        const val TAG = "NUIWebDialog"
        private const val KEY_IS_LEGACY_UI = "isLegacyUi"

        @JvmStatic
        fun newInstance(activity: Activity, webInfo: NUIWebInfo, isLegacyUi: Boolean): NUIWebDialog {
            val fragment = NUIWebDialog()
            val args = Bundle()
            args.putInt("android:theme", NUIDialogBase.getToyDefaultTheme(activity))
            args.putString(KEY_WEB_INFO, NXPJsonUtil.toJsonString(webInfo))
            args.putBoolean(KEY_IS_LEGACY_UI, isLegacyUi)

            fragment.arguments = args
            fragment.schemeActions = webInfo.schemeActions

            return fragment
        }
    }
}
