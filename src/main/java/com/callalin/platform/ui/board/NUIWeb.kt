package com.callalin.platform.ui.board

import android.app.Activity
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Web
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebInfo
import com.callalin.platform.ui.web.dialog.NUIShopWebDialog
import com.callalin.platform.ui.web.interfaces.NUIWebDialogHandle

/**
 * Dialogs are found again by fragment tag, so closing or scripting only reaches a dialog shown
 * under the tag being looked up.
 */
object NUIWeb {
    const val WEB_TAG = "NUIWebDialog"
    const val SHOP_WEB_TAG = "NUIShopWebDialog"
    /**
     * Active web view dialog display.
     *
     * @param activity activity
     * @param webInfo To load url and Open web view information.
     * @param isLegacyUI true if you want legacy ui
     * @param closeCallback close dialog listener
     */
    @JvmOverloads
    @JvmStatic
    fun showWeb(activity: Activity,
                webInfo: NUIWebInfo,
                isLegacyUI: Boolean = false,
                closeCallback: ((String, Int) -> Unit)? = null): NUIWebDialog {
        val webDialog = NUIWebDialog.newInstance(activity, webInfo, isLegacyUI)
        webDialog.setCloseListener(closeCallback)
        // showDialog does nothing while the activity is finishing, but the unattached instance is
        // still returned.
        webDialog.showDialog(activity, WEB_TAG)
        return webDialog
    }

    /**
     * Active nexon shop web view dialog display.
     *
     * @param activity activity
     * @param url Url to be displayed on the web view dialog.
     * @param closeCallback close dialog listener
     */
    @JvmStatic
    fun showShopWeb(activity: Activity,
                    url: String,
                    closeCallback: ((String, Int) -> Unit)? = null): NUIShopWebDialog {
        val webInfo = NUIWebInfo(
            url = url,
            isShopDialog = true
        )
        val webDialog =
            NUIShopWebDialog.newInstance(activity, webInfo)
        webDialog.setCloseListener(closeCallback)
        // The shop dialog uses SHOP_WEB_TAG, so closeWeb must be given that tag to close it, and
        // evaluateJavascript never reaches it.
        webDialog.showDialog(activity, SHOP_WEB_TAG)
        return webDialog
    }

    /**
     * Close the web view dialog shown with the given tag.
     *
     * @param activity activity
     * @param tag fragment tag of the dialog to close
     */
    @JvmOverloads
    @JvmStatic
    fun closeWeb(activity: Activity,
                 tag: String = WEB_TAG) {
        ToyLog.d(Web.WEB_VIEW, "closeWeb, tag: $tag")
        // Any exception here is swallowed; a missing tag, or a fragment that is not an
        // NUIWebDialogHandle, is a silent no-op.
        kotlin.runCatching {
            val dialog = activity.fragmentManager.findFragmentByTag(tag)
            if (dialog is NUIWebDialogHandle) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Execute javascript
     *
     * @param activity activity
     * @param script script to evaluate in the web view dialog
     */
    @JvmStatic
    fun evaluateJavascript(activity: Activity, script: String) {
        ToyLog.d(Web.WEB_VIEW, "evaluateJavascript")
        kotlin.runCatching {
            // Only the dialog under WEB_TAG receives the script; nothing runs if none is shown.
            val dialog = activity.fragmentManager.findFragmentByTag(WEB_TAG)
            if (dialog is NUIWebDialogHandle) {
                dialog.evaluateJavascript(script)
            }
        }
    }
}
