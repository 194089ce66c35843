/*
 * Robolectric tests that show NUIDialogFragment and NXPDialogFragment in a plain Activity and
 * check four behaviours: the dialog appears with the theme it was created with, a back press
 * removes the fragment, landscape is read from the activity's configuration, and a finishing
 * activity gets no fragment. Each test builds its own activity. showDialog only queues a fragment
 * transaction, so the main looper is idled before any assertion on the dialog or the fragment
 * manager.
 */
package com.callalin.platform.ui.common

import android.app.Activity
import android.app.DialogFragment
import kr.co.callalin.mdev.android.view.dialog.NXPDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class DialogFragmentTest {
    /**
     * Theme passed to newInstance and expected back from fragment.theme.
     */
    private val theme = android.R.style.Theme_Black_NoTitleBar

    /**
     * The show lambda must use the tag "tag", because the final check looks the fragment up under
     * that tag. The first idle commits the transaction so dialog is non-null and showing. The
     * second idle lets the dismissal from the back action take effect.
     */
    private fun showAndBack(activity: Activity, show: () -> DialogFragment, back: (DialogFragment) -> Unit) {
        val fragment = show()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragment.dialog!!.isShowing)
        assertEquals(theme, fragment.theme)
        back(fragment)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.fragmentManager.findFragmentByTag("tag"))
    }

    @Test
    fun nuiDialogShowsWithItsThemeAndBackPressDismisses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        showAndBack(activity, {
            NUIDialogFragment.newInstance(theme).also { it.showDialog(activity, "tag") }
        }) { it.dialog!!.onBackPressed() }
        // A second instance, tagged "p", runs under the default configuration and must report
        // false once its transaction has run.
        assertFalse(NUIDialogFragment.newInstance(theme).also { it.showDialog(activity, "p") }
            .also { shadowOf(Looper.getMainLooper()).idle() }.isLandscape)
    }

    @Test
    fun nxpDialogShowsWithItsThemeAndBackPressDismisses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        showAndBack(activity, {
            NXPDialogFragment.newInstance(theme).also { it.showDialog(activity, "tag") }
        }) { it.dialog!!.onBackPressed() }
    }

    /**
     * The "land" qualifier puts only this test's configuration in landscape.
     */
    @Test
    @Config(qualifiers = "land")
    fun landscapeIsReportedFromTheActivity() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val nui = NUIDialogFragment.newInstance(theme).also { it.showDialog(activity, "a") }
        val nxp = NXPDialogFragment.newInstance(theme).also { it.showDialog(activity, "b") }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(nui.isLandscape)
        assertTrue(nxp.isLandscape)
    }

    @Test
    fun aFinishingActivityShowsNothing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The activity is finishing before either dialog is requested; distinct tags let each
        // absence be checked separately.
        activity.finish()
        NUIDialogFragment.newInstance(theme).showDialog(activity, "x")
        NXPDialogFragment.newInstance(theme).showDialog(activity, "y")
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(activity.fragmentManager.findFragmentByTag("x"))
        assertNull(activity.fragmentManager.findFragmentByTag("y"))
    }
}
