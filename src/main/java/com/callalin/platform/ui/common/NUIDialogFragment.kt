/*
 * A base framework DialogFragment that takes its theme from arguments, builds a Dialog whose back
 * press goes to an overridable onBackPressed, and adds itself with a transaction that tolerates
 * state loss. Callers create it with newInstance(theme), then call showDialog(activity, tag),
 * which skips finishing activities and delegates to show.
 */
package com.callalin.platform.ui.common

import android.app.Activity
import android.app.Dialog
import android.app.DialogFragment
import android.app.FragmentManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import com.callalin.core_ktx.core.log.ToyLog

open class NUIDialogFragment : DialogFragment() {

    /**
     * Read from the activity's configuration on every access, so the value follows rotation.
     */
    open val isLandscape: Boolean
        get() {
            return activity.resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE
        }

    companion object {
        const val KEY_THEME = "android:theme"

        /**
         * The theme travels in arguments under KEY_THEME, so it survives fragment recreation.
         */
        fun newInstance(theme: Int): NUIDialogFragment {
            NUIDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_THEME, theme)
                }

                return this
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Copies the theme from arguments into the bundle under the key the base DialogFragment
        // restores its theme from, so the theme passed to newInstance takes effect; arguments must
        // be set, and a missing key yields 0.
        super.onCreate((savedInstanceState ?: Bundle()).apply {
            putInt(KEY_THEME, arguments.getInt(KEY_THEME))
        })
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Back presses are routed to this fragment's onBackPressed, so subclasses can change back
        // handling.
        return object : Dialog(activity, theme) {
            override fun onBackPressed() {
                this@NUIDialogFragment.onBackPressed()
            }
        }
    }

    /**
     * onSaveInstanceState 이후에 호출되어도 크래시가 나지 않도록
     * commitAllowingStateLoss 로 추가하고, IllegalStateException 은 무시함.
     */
    @Deprecated("Deprecated in Java")
    override fun show(manager: FragmentManager, tag: String) {
        try {
            manager.beginTransaction().let {
                it.add(this, tag)
                it.commitAllowingStateLoss()
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    fun showDialog(activity: Activity, tag: String) {
        if (!activity.isFinishing) {
            show(activity.fragmentManager, tag)
        }
    }

    open fun onBackPressed() {
        ToyLog.dd("${this.javaClass.simpleName} is dismiss")
        // Allowing state loss means a back press after onSaveInstanceState does not throw.
        dismissAllowingStateLoss()
    }

    val supportLayoutInflater: LayoutInflater
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.layoutInflater
        } else {
            activity.layoutInflater
        }
}
