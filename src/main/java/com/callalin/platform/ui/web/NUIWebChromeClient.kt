/*
 * Connects a WebView's browser-side events to native UI: file picking, popup windows, JavaScript
 * alert and confirm dialogs, and full-screen custom views. The dialog and file-picker paths use
 * the host activity only when it is still running; otherwise the page's request gets an immediate
 * answer so its script does not wait. Popup creation and closing, and custom view showing and
 * hiding, go through the delegate, so they do nothing while it is null. Open alert and confirm
 * dialogs are kept in a list, and each dialog's dismiss listener removes it, so
 * closeAllAlertDialogs reaches only dialogs still on screen.
 */
package com.callalin.platform.ui.web

import android.app.Activity
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.callalin.core.toylog.ToyLog
import com.callalin.core.util.NXActivityUtil
import com.callalin.platform.ui.R
import com.callalin.platform.ui.common.NUIAlertDialog
import com.callalin.platform.ui.util.NUILocaleManager
import com.callalin.platform.ui.web.interfaces.NUIFileChooserListener
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientContainerChecker
import com.callalin.platform.ui.web.interfaces.NUIWebChromeClientDelegate
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

open class NUIWebChromeClient(activity: Activity) : WebChromeClient() {

    var delegate: NUIWebChromeClientDelegate? = null

    /**
     * 한 번 설정된 이후에는 수정하지 않는 것이 좋음.
     * */
    var fileChooserPermissionTitle: String? = null

    /**
     * Each dialog or picker method reads the activity through get() and also checks that it is
     * running before using it.
     */
    private val weakActivity: WeakReference<Activity> by lazy { WeakReference(activity) }

    /**
     * A non-null customView means a full-screen view is showing; onShowCustomView refuses new ones
     * until onHideCustomView clears both fields.
     */
    private var customView: View? = null
    private var customViewCallback: CustomViewCallback? = null


    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        // Returning false tells WebView this client will not call filePathCallback for this
        // request.
        val activity = weakActivity.get()?.takeIf { NXActivityUtil.isRunningActivity(it) } ?: return false

        val acceptType = fileChooserParams.acceptTypes.joinToString(" ")

        // The listener gets one string or null: a string becomes a one-element Uri array, and null
        // is passed on as null.
        showFileChooser(activity, acceptType, NUIFileChooserListener { uris ->
            filePathCallback.onReceiveValue(uris?.let { arrayOf(Uri.parse(it)) })
        })

        // True commits this client to calling filePathCallback once the chooser reports back.
        return true
    }

    private fun showFileChooser(
        activity: Activity,
        acceptType: String,
        listener: NUIFileChooserListener
    ) = NUIFileChooser.show(activity, fileChooserPermissionTitle, acceptType, listener)


    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
        // Without a delegate window, false tells WebView that no popup was opened; otherwise the
        // new web view is set on the message's WebViewTransport and sendToTarget hands it back.
        val nuiWebView = delegate?.createWindow() ?: return false
        (resultMsg.obj as WebView.WebViewTransport).webView = nuiWebView.webView
        resultMsg.sendToTarget()
        return true
    }

    override fun onCloseWindow(window: WebView) {
        delegate?.closeWindow()
    }


    /**
     * Copy-on-write iteration works on a snapshot, so dismiss listeners can remove entries while
     * closeAllAlertDialogs walks the list.
     */
    protected val alertDialogList = CopyOnWriteArrayList<NUIAlertDialog>()

    /**
     * 웹에서 호출한 jsAlert 을 네이티브에서 다이얼로그로 랜더링하려면
     * [com.callalin.platform.ui.web.NUIWebChromeClient.alertDialogList] 에 추가하고,
     * OS 에서 지워진 경우도 지워주도록 해야한다.
     */
    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        ToyLog.dd("jsAlert view:$view, url:$url, message:$message")

        // Returning true stops WebView's default dialog even when no activity is running, so the
        // alert is confirmed at once and the page's script goes on.
        val activity = weakActivity.get()?.takeIf { NXActivityUtil.isRunningActivity(it) }
            ?: return true.also { result.confirm() }

        // If the container has already been dismissed, the alert is confirmed instead of being
        // shown over a closed screen.
        if(delegate is NUIWebChromeClientContainerChecker){
            val container = delegate as NUIWebChromeClientContainerChecker
            if(container.didDismiss()){
                ToyLog.d("jsAlert popup ignored. url:$url, message:$message")
                result.confirm()
                return true
            }
        }

        // An alert has one outcome, so both the button and cancelling the dialog confirm the
        // result.
        val dialog = NUIAlertDialog(activity)
        dialog.setMessage(message)
        dialog.setPositiveButton(
            NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.confirm),
            View.OnClickListener { result.confirm() }
        )
        dialog.setOnCancelListener { result.confirm() }
        // A closed dialog leaves the list, so the list holds only open ones.
        dialog.setOnDismissListener { alertDialogList.remove(dialog) }
        dialog.create()

        dialog.show()

        alertDialogList.add(dialog)

        return true
    }

    /**
     * 웹에서 호출한 jsConfirm 을 네이티브에서 다이얼로그로 랜더링하려면
     * [com.callalin.platform.ui.web.NUIWebChromeClient.alertDialogList] 에 추가하고,
     * OS 에서 지워진 경우도 지워주도록 해야한다.
     */
    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        // With no running activity the confirm is answered "no" at once.
        val activity = weakActivity.get()?.takeIf { NXActivityUtil.isRunningActivity(it) }
            ?: return true.also { result.cancel() }

        // Yes confirms; No and cancelling both cancel, so closing without choosing counts as a
        // refusal.
        val dialog = NUIAlertDialog(activity)
        dialog.setMessage(message)
        dialog.setPositiveButton(
            NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.yes),
            View.OnClickListener { result.confirm() }
        )
        dialog.setNegativeButton(
            NUILocaleManager.localizedContext(activity.applicationContext).getString(R.string.no),
            View.OnClickListener { result.cancel() }
        )
        dialog.setOnCancelListener { result.cancel() }
        dialog.setOnDismissListener { alertDialogList.remove(dialog) }
        dialog.create()
        dialog.show()

        alertDialogList.add(dialog)

        return true
    }

    override fun onShowCustomView(view: View, callback: CustomViewCallback?) {
        ToyLog.dd("onShowCustomView: $view, $callback")
        // A second request is refused by telling its callback it is already hidden, so only one
        // custom view is ever tracked.
        if (customView != null) {
            callback?.onCustomViewHidden()
            return
        }

        this.customView = view
        this.customViewCallback = callback

        delegate?.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        ToyLog.dd("onHideCustomView")
        // The callback is told first, then the delegate gets the tracked view to remove, and the
        // fields are cleared last so a later show is accepted.
        customViewCallback?.onCustomViewHidden()

        customView?.let {
            delegate?.onHideCustomView(it, customViewCallback)
        }

        customView = null
        customViewCallback = null
    }


    fun closeAllAlertDialogs() {
        // dismiss triggers each dialog's listener, which removes it, and clear empties whatever is
        // left.
        alertDialogList.forEach { it.dismiss() }
        alertDialogList.clear()
    }
}
