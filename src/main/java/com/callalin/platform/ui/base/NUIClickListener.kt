package com.callalin.platform.ui.base

import android.os.SystemClock
import android.view.View

/**
 * A click listener that swallows repeated clicks: a click within [intervalMs] of the last one
 * that was handled is dropped.
 */
abstract class NUIClickListener(private val intervalMs: Long = DEFAULT_INTERVAL_MS) : View.OnClickListener {
    private var lastClickTime = 0L

    abstract fun onSwallowClick(view: View)

    override fun onClick(view: View) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < intervalMs) return
        lastClickTime = now
        onSwallowClick(view)
    }

    companion object {
        const val DEFAULT_INTERVAL_MS = 500L
    }
}

/**
 * Sets a click listener that swallows repeated clicks.
 */
fun View.setOnSwallowClickListener(onClick: (View) -> Unit) {
    setOnClickListener(object : NUIClickListener() {
        override fun onSwallowClick(view: View) = onClick(view)
    })
}
