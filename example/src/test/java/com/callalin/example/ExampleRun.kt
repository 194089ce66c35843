/*
 * Drives the example activity under Robolectric. It starts the library's provider, then builds and
 * sets up the activity. It prints the counts of banner pages, sub-banners and threads, taps the
 * first image of the current banner page, and reads the URL the web dialog loaded before closing
 * it with back. It then taps the second thread, reads the in-app web's URL and closes it, and
 * finally prints a LINE login URI and the shown log. After each step, idle runs queued main-looper
 * work so the next lookup sees its result.
 */
package com.callalin.example

import android.os.Looper
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.callalin.core.android.NXPInitializeProvider
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.provider.line.NUILineWebOAuthDataHandler
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.web.NUIInAppWebFragment
import com.callalin.platform.ui.web.NUIWebDialog
import com.callalin.platform.ui.web.NUIWebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs the example game under Robolectric as a player would use it and prints what it showed.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {
    /**
     * Runs every task queued on the paused main looper, so posted fragment transactions and view
     * updates land before the next lookup.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun run() {
        // A device creates the library's start-up provider before the app starts.
        Robolectric.setupContentProvider(NXPInitializeProvider::class.java)
        val activity = Robolectric.buildActivity(ExampleGameActivity::class.java).setup().get()
        idle()
        val view = activity.communityView
        val pager = view.findViewById<ViewPager2>(R.id.main_banner_pager)
        val threads = view.findViewById<RecyclerView>(R.id.thread_recyclerView)
        println("EXAMPLE community home: ${view.findViewById<ViewGroup>(R.id.indicator).childCount} banner pages, " +
            "${view.findViewById<ViewGroup>(R.id.sub_banner_view).childCount} sub-banners, ${threads.childCount} threads")

        // ViewPager2 keeps its pages in an inner RecyclerView at child 0; the holder at
        // currentItem is the page now shown.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView
        page.findViewById<android.view.View>(R.id.img1).performClick()
        idle()
        // The tag is the one NUIWeb uses for its dialog; a missing fragment or another type fails
        // the cast here.
        val dialog = activity.fragmentManager.findFragmentByTag(NUIWeb.WEB_TAG) as NUIWebDialog
        println("EXAMPLE web dialog loaded ${shadowOf(dialog.currentWebView.webView).lastLoadedUrl}")
        dialog.dialog!!.onBackPressed()
        idle()

        // Index 1 is the second row that the thread list laid out.
        threads.getChildAt(1).performClick()
        idle()
        // "thread" is the tag the activity gave threadWeb.
        val fragment = activity.fragmentManager.findFragmentByTag("thread") as NUIInAppWebFragment
        val webView = (fragment.view as ViewGroup).getChildAt(0) as NUIWebView
        println("EXAMPLE in-app web loaded ${shadowOf(webView.webView).lastLoadedUrl}")
        // Closes through the object rather than back; idle then lets the fragment act on it.
        activity.threadWeb.close()
        idle()

        println("EXAMPLE LINE login from the app's settings: ${NUILineWebOAuthDataHandler(activity).createLoginUri()}")
        activity.shown.forEach { println("EXAMPLE shown: $it") }
    }
}
