/*
 * Checks a set of permissions and, when any is missing, asks for them through a fragment without a
 * view that is added to the activity. A permission the user denied before first gets an alert with
 * its reason: confirming sends the request, and cancelling answers with all denied. The fragment
 * holds the listener, receives the system's answer and then removes itself.
 */
package com.callalin.platform.ui.policy.permission

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * The answer to a permission request, as Activity.onRequestPermissionsResult has it.
 */
fun interface NUIPermissionResultListener {
    fun onResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
}

object NUIRuntimePermission {
    private const val FRAGMENT_TAG = "NUIRuntimePermission"

    /**
     * Answers at once when every permission is granted; otherwise asks the user (after the
     * reasons, for a permission the user denied before) and answers with the user's choice.
     */
    @JvmStatic
    fun requestPermissionsInternal(
        activity: Activity,
        info: NUIRequestPermissionInfo,
        requestCode: Int,
        listener: NUIPermissionResultListener,
    ) {
        // The info's map is a linked map, so these keys keep their insertion order and the result
        // arrays line up with them.
        val permissions = info.permissions.keys.toTypedArray()
        val results = permissions.map { activity.checkSelfPermission(it) }.toIntArray()
        // An empty info gives no results and so is not all granted; it goes on to a request with
        // an empty array.
        if (isGrantsAllPermission(results)) {
            listener.onResult(requestCode, permissions, results)
            return
        }
        // Kept as a lambda so the same request can run now or from the dialog's button.
        val request = { activity.fragmentManager.beginTransaction()
            .add(RequestFragment.newInstance(permissions, requestCode).also { it.listener = listener }, FRAGMENT_TAG)
            .commitAllowingStateLoss() }
        // Only the reasons of permissions the system says need a rationale, in the info's order.
        val reasons = info.permissions.filterKeys { activity.shouldShowRequestPermissionRationale(it) }.values
        if (reasons.isEmpty()) {
            request()
            return
        }
        NUIAlertDialog(activity).apply {
            // The title comes first when it is set, then one reason per line.
            setMessage(listOfNotNull(info.title, *reasons.toTypedArray()).joinToString("\n"))
            setPositiveButton(NUILocaleManager.localizedContext(activity).getString(R.string.confirm), View.OnClickListener { request() })
            // Cancelling reports every permission as denied without asking the system.
            setOnCancelListener { listener.onResult(requestCode, permissions, IntArray(permissions.size) { PackageManager.PERMISSION_DENIED }) }
            show()
        }
    }

    /**
     * True when there are results and every one is a grant.
     */
    @JvmStatic
    fun isGrantsAllPermission(grantResults: IntArray): Boolean =
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

    /**
     * Asks for the permissions from a fragment without a view, which gets the user's answer.
     */
    class RequestFragment : Fragment() {
        var listener: NUIPermissionResultListener? = null

        @Deprecated("Deprecated in Java")
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // After a recreation the request is not sent again; only the arguments are restored,
            // so the recreated fragment's listener is null.
            if (savedInstanceState == null) {
                requestPermissions(arguments.getStringArray(KEY_PERMISSIONS), arguments.getInt(KEY_REQUEST_CODE))
            }
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            listener?.onResult(requestCode, permissions, grantResults)
            // Once it has answered, the fragment removes itself.
            fragmentManager?.beginTransaction()?.remove(this)?.commitAllowingStateLoss()
        }

        companion object {
            private const val KEY_PERMISSIONS = "permissions"
            private const val KEY_REQUEST_CODE = "requestCode"

            fun newInstance(permissions: Array<String>, requestCode: Int) = RequestFragment().apply {
                arguments = Bundle().apply {
                    putStringArray(KEY_PERMISSIONS, permissions)
                    putInt(KEY_REQUEST_CODE, requestCode)
                }
            }
        }
    }
}
