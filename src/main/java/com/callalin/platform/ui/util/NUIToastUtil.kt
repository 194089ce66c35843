/*
 * Queues toast requests so that only one is shown at a time. show launches a coroutine on the main
 * dispatcher. That coroutine takes a shared mutex, picks a context through getToastContext, shows
 * the toast, then keeps the lock through a fixed wait before the next queued request can run. Only
 * the application context and a weak Activity reference are captured. When getToastContext returns
 * null, the request is dropped and the lock is released without waiting.
 */
package com.callalin.platform.ui.util

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.callalin.core.util.NXActivityUtil
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.utils.NXPGooglePlayGamesUtil
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object NUIToastUtil {
    /**
     * Millisecond waits held after each toast: LENGTH_LONG maps to 4100, and any other duration,
     * including unknown values, maps to 2600.
     */
    private const val LONG_DELAY = 4100
    private const val SHORT_DELAY = 2600

    /**
     * Shared by every call, so toasts run in the order their coroutines acquire the lock.
     */
    private val mutex = Mutex()
    /**
     * SupervisorJob keeps one failed toast coroutine from cancelling the scope for later toasts.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    @JvmStatic
    fun show(context: Context?, message: CharSequence) {
        // Uses LENGTH_SHORT, so the 2600 ms wait applies.
        show(context, message, Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun show(
        context: Context?,
        message: CharSequence,
        @Toast.Duration duration: Int,
    ) {
        // A null context makes the whole call a no-op.
        context?.also { ctx ->
            val applicationContext = ctx.applicationContext
            val activity = ctx as? Activity
            // Held weakly so a queued toast does not keep the Activity reachable while it waits
            // for the lock.
            val activityRef = activity?.let { WeakReference(it) }
            // Toasts are shown one at a time; the lock is held for the toast's display time.
            scope.launch {
                mutex.withLock {
                    val delayMillis = when (duration) {
                        Toast.LENGTH_LONG -> LONG_DELAY
                        else -> SHORT_DELAY
                    }
                    val toastContext = getToastContext(applicationContext, activityRef)
                    toastContext?.also { ctxForToast ->
                        Toast.makeText(ctxForToast, message, duration).show()
                        // Suspends while still holding the mutex, so the next toast starts only
                        // after this wait ends.
                        delay(delayMillis.toDuration(DurationUnit.MILLISECONDS))
                    }
                }
            }
        }
    }

    /**
     * Returns the application context unless isHpePlatform is true. In that case it uses the
     * Activity, falls back to the application context only when no Activity was passed, and
     * returns null if the Activity was collected or isNotRunningActivity reports it.
     */
    private fun getToastContext(
        applicationContext: Context,
        activityRef: WeakReference<Activity>?
    ): Context? {
        return if (NXPGooglePlayGamesUtil.isHpePlatform(applicationContext)) {
            // On GPG PC the toast uses a running Activity when one was given.
            if (activityRef == null) {
                ToyLog.d(message = "Toast on GPG PC requires an Activity.")
                applicationContext
            } else {
                val activity = activityRef.get() ?: return null
                if (NXActivityUtil.isNotRunningActivity(activity)) {
                    return null
                }
                activity
            }
        } else {
            applicationContext
        }
    }
}
