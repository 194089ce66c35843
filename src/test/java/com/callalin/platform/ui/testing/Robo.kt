/*
 * Shared Robolectric helpers for the UI tests. They run or advance the main looper, build a fully
 * set-up plain Activity, reach a WebView's shadow, and register a fake app that takes VIEW intents
 * for one scheme so intent resolution finds a target.
 */
package com.callalin.platform.ui.testing

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.webkit.WebView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/**
 * Runs every task due on the main looper without moving its clock.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Advances the main looper's clock by millis, running tasks that fall due, such as delayed toasts
 * or timers.
 */
fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

fun newActivity(): Activity = Robolectric.buildActivity(Activity::class.java).setup().get()

val WebView.shadow: ShadowWebView get() = shadowOf(this)

/** Installs an app whose activity takes VIEW intents for the scheme. */
fun installViewer(pkg: String, scheme: String) {
    val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    // The activity class name is the package name plus ".View".
    val component = ComponentName(pkg, "$pkg.View")
    pm.addActivityIfNotPresent(component)
    // DEFAULT and BROWSABLE are both added so the activity matches implicit and browser-style VIEW
    // intents.
    pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
        addCategory(Intent.CATEGORY_DEFAULT)
        addCategory(Intent.CATEGORY_BROWSABLE)
        addDataScheme(scheme)
    })
}
