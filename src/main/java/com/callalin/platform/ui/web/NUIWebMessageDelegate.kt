/*
 * Shows toasts and error alerts for web pages on an activity that may be null, keeping open alerts
 * in a list that each dismiss listener shrinks, so closeAllAlerts dismisses only what is still
 * shown.
 */
package com.callalin.platform.ui.web

import android.app.Activity
import android.widget.Toast
import com.callalin.core.util.NXActivityUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.util.NUIToastUtil
import java.util.concurrent.CopyOnWriteArrayList

open class NUIWebMessageDelegate(protected val activity: Activity?) {

    protected val alertDialogList = CopyOnWriteArrayList<NUIAlertDialog>()

    open fun showToast(message: String) = NUIToastUtil.show(activity, message, Toast.LENGTH_SHORT)

    open fun showErrorAlert(message: String) {
        // With a null or stopped activity the error alert is dropped without notice.
        val activity = activity?.takeIf { NXActivityUtil.isRunningActivity(it) } ?: return

        val dialog = NUIAlertDialog(activity)
        dialog.setMessage(message)
        dialog.setPositiveButton(
            NUILocaleManager.localizedContext(activity).getString(R.string.confirm),
            null
        )
        // Unlike onJsAlert, the dialog is added to the list before it is shown.
        dialog.setOnDismissListener { alertDialogList.remove(dialog) }
        alertDialogList.add(dialog)
        dialog.show()
    }

    open fun closeAllAlerts() {
        // Dismiss listeners remove entries during forEach; the copy-on-write snapshot keeps the
        // iteration valid.
        alertDialogList.forEach { it.dismiss() }
        alertDialogList.clear()
    }
}
