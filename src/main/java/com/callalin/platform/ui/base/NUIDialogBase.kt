package com.callalin.platform.ui.base

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.WindowManager
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIDialogFragment

/**
 * A full-screen dialog fragment whose content a subclass sets up in [initContent], once the
 * dialog exists.
 */
abstract class NUIDialogBase : NUIDialogFragment() {

    abstract fun initContent(dialog: Dialog)

    @Deprecated("Deprecated in Java")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).also {
            it.setOwnerActivity(activity)
            initContent(it)
        }
    }

    companion object {
        /**
         * The SDK's dialog theme: full screen when the activity is, else below the status bar.
         */
        @JvmStatic
        fun getToyDefaultTheme(activity: Activity): Int {
            val fullScreen = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0
            return if (fullScreen) R.style.ToyTheme_Dialog_Fullscreen else R.style.ToyTheme_Dialog
        }
    }
}
