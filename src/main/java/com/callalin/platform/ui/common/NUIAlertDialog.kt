/*
 * Shows a message with up to two buttons. The setters store the text and listeners, and onCreate,
 * which runs when the dialog is first shown, puts them into nui_alert_dialog. A button that was
 * never set is hidden. A button that was set runs its listener, if any, then dismisses the dialog.
 * Setters called after creation do not change the views.
 */
package com.callalin.platform.ui.common

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.callalin.platform.ui.R

/**
 * A message with one or two buttons; a button runs its listener, then closes the dialog.
 */
open class NUIAlertDialog(activity: Activity) : Dialog(activity) {

    private var message: CharSequence = ""
    /**
     * A null value means the button was never set, and bindButton hides it.
     */
    private var positive: Pair<String, View.OnClickListener?>? = null
    private var negative: Pair<String, View.OnClickListener?>? = null

    fun setMessage(message: CharSequence) {
        this.message = message
    }

    fun setPositiveButton(text: String, listener: View.OnClickListener?) {
        positive = text to listener
    }

    fun setNegativeButton(text: String, listener: View.OnClickListener?) {
        negative = text to listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.nui_alert_dialog)
        findViewById<TextView>(R.id.message).text = message
        bindButton(findViewById(R.id.positiveBtn), positive)
        bindButton(findViewById(R.id.negativeBtn), negative)
    }

    private fun bindButton(button: Button, spec: Pair<String, View.OnClickListener?>?) {
        if (spec == null) {
            button.visibility = View.GONE
            return
        }
        button.text = spec.first
        // The listener runs before dismiss, so the dialog is still showing while it runs.
        button.setOnClickListener {
            spec.second?.onClick(it)
            dismiss()
        }
    }
}
