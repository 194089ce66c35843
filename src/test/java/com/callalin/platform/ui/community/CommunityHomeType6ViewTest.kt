/*
 * Tests that drive NUICommunityHomeType6View with community info built from JSON by Gson. They
 * check the rolling main banner pager and its dot indicator, the sub-banner grid, the thread list,
 * the switch between home and sub-board threads, and landscape layout. Clicks are collected into
 * banners and threads through the listeners set in show, which sets the content view, gives the
 * info, attaches listeners and only then calls initView. Thread list changes go through a
 * ListAdapter that applies them asynchronously, so waitFor polls until the expected rows appear.
 */
package com.callalin.platform.ui.community

import android.app.Activity
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.community.models.NUICommunityThread
import com.callalin.platform.ui.community.models.NUICommunityThreadsInfo
import com.callalin.platform.ui.testing.idle
import com.callalin.platform.ui.testing.newActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommunityHomeType6ViewTest {
    private val activity: Activity = newActivity()
    /**
     * Banners passed to the banner listener, in click order.
     */
    private val banners = mutableListOf<NUICommunityBanner>()
    private val threads = mutableListOf<NUICommunityThread>()

    /**
     * osType defaults to Android; title is "b" plus the index and linkValue is the index, so
     * banner 0 is titled "b0".
     */
    private fun banner(i: Int, os: String = "Android") = """{"linkType":"BOARD","title":"b$i","linkValue":"$i","osType":"$os"}"""
    /**
     * isAosHide marks a thread hidden; boardId ties a thread to a sub-banner whose linkValue is
     * the same number.
     */
    private fun thread(id: Int, board: Int, hidden: Boolean = false, type: String = "NORMAL", pictures: Int = 0) =
        """{"threadId":$id,"boardId":$board,"boardTitle":"Board $board","title":"t$id","threadType":"$type","pictureCount":$pictures,"isAosHide":$hidden}"""

    /**
     * Main banners are mainBanners Android entries followed by one iOS entry numbered 99. The
     * tests expect 13 Android banners to give three indicator dots and six to fit on one page. The
     * four sub-banners include one iOS entry, and only Guides (board 101) has a labelColor.
     */
    private fun info(mainBanners: Int, rolling: Boolean = false, threadJson: List<String> = emptyList()): NUICommunityInfo {
        val main = (0 until mainBanners).map { banner(it) } + banner(99, "iOS")
        val sub = listOf(
            """{"linkType":"TAB","title":"Guides","linkValue":"101","labelColor":"#3366CC"}""",
            """{"linkType":"BOARD","title":"Events","linkValue":"102"}""",
            """{"linkType":"TAB","title":"Art","linkValue":"103","osType":"iOS"}""",
            """{"linkType":"BOARD","title":"Faq","linkValue":"104"}""",
        )
        // place1 holds the main banners and isRolling, place2 the sub-banners, place3 the home
        // threads.
        val json = """{"communityHome":{"place1":{"banners":[${main.joinToString(",")}],"isRolling":$rolling},
            "place2":{"banners":[${sub.joinToString(",")}]},"place3":{"threads":[${threadJson.joinToString(",")}]}}}"""
        return Gson().fromJson(json, NUICommunityInfo::class.java)
    }

    /**
     * Six threads: 1 is a survey on board 101 with two pictures, 2 is hidden, 3 has one picture on
     * board 102, and 4 to 6 sit on board 104.
     */
    private val defaultThreads = listOf(thread(1, 101, type = "SURVEY", pictures = 2), thread(2, 102, hidden = true),
        thread(3, 102, pictures = 1), thread(4, 104), thread(5, 104), thread(6, 104))

    /**
     * initView comes after the info and listeners are set; the final idle lets posted layout work
     * finish before the view is returned.
     */
    private fun show(info: NUICommunityInfo): NUICommunityHomeType6View =
        NUICommunityHomeType6View(activity).apply {
            activity.setContentView(this)
            setCommunityInfo(info)
            setBannerListener { banners += it }
            setThreadListener { threads += it }
            initView()
            idle()
        }

    /** ListAdapter diffs a new list on a background thread, then applies it on the main looper. */
    private fun waitFor(condition: () -> Boolean) {
        // Gives up after 8 seconds without failing, leaving the next assertion to report the
        // problem. Each pass sleeps 20 ms so the background diff can finish, then idles so its
        // result is applied.
        val deadline = System.currentTimeMillis() + 8000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            idle()
        }
    }

    private fun <T : View> View.find(id: Int): T = findViewById(id)
    /**
     * Only row views currently attached to the RecyclerView are listed, in display order.
     */
    private val View.threadRows get() = find<RecyclerView>(R.id.thread_recyclerView).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
    private val View.subBanners get() = find<GridLayout>(R.id.sub_banner_view)

    @Test
    fun showsPagesSubBannersAndThreadsAndReportsClicks() {
        val view = show(info(13, threadJson = defaultThreads))
        val pager = view.find<ViewPager2>(R.id.main_banner_pager)
        // With several pages the adapter reports Int.MAX_VALUE items, whereas a single page
        // reports 1 in the short-page test.
        assertEquals(Int.MAX_VALUE, pager.adapter!!.itemCount)
        // Three dots for the three pages, with the first selected.
        val dots = view.find<ViewGroup>(R.id.indicator)
        assertEquals(3, dots.childCount)
        assertTrue(dots.getChildAt(0).isSelected)
        assertEquals(4, view.subBanners.childCount)
        assertEquals(4, view.threadRows.size)
        // Threads exist, so the empty placeholder stays hidden.
        assertEquals(View.GONE, view.find<View>(R.id.empty_thread).visibility)

        // ViewPager2's first child is its internal RecyclerView, and the holder at currentItem is
        // the page on screen.
        val page = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)!!.itemView as ViewGroup
        val slot = page.find<ImageView>(R.id.img0)
        slot.performClick()
        view.subBanners.getChildAt(1).performClick()
        // Row 1 is thread 3, because hidden thread 2 is skipped; this gives the expected id 3.
        view.threadRows[1].performClick()
        // img0 on the current page gives banner b0, and grid child 1 is the Events sub-banner.
        assertEquals(listOf("b0", "Events"), banners.map { it.title })
        assertEquals(listOf(3L), threads.map { it.threadId })
    }

    @Test
    fun threadRowsShowLabelColoursAndMediaIcons() {
        val view = show(info(2, threadJson = defaultThreads))
        val survey = view.threadRows[0]
        // Thread 1 is on board 101, so its label takes Guides' colour #3366CC, with full alpha
        // expected.
        assertEquals(0xFF3366CC.toInt(), (survey.find<View>(R.id.thread_label).background as GradientDrawable).color!!.defaultColor)
        assertEquals(View.VISIBLE, survey.find<View>(R.id.thread_media_ic_survey).visibility)
        assertEquals(View.GONE, survey.find<View>(R.id.thread_media_ic_picture).visibility)
        val picture = view.threadRows[1]
        // Thread 3's board 102 (Events) has no labelColor; its label is expected to carry an alpha
        // byte of 0x66, which ushr 24 extracts.
        assertEquals(0x66, (picture.find<View>(R.id.thread_label).background as GradientDrawable).color!!.defaultColor ushr 24)
        assertEquals(View.VISIBLE, picture.find<View>(R.id.thread_media_ic_picture).visibility)
        assertEquals(View.GONE, picture.find<View>(R.id.thread_media_ic_video).visibility)
    }

    @Test
    fun oneShortPageHasNoIndicatorsAndNoThreadsShowTheEmptyText() {
        // Six banners and no threads: one page, so no indicators, plus the home empty text.
        val view = show(info(6))
        assertEquals(1, view.find<ViewPager2>(R.id.main_banner_pager).adapter!!.itemCount)
        assertEquals(View.GONE, view.find<View>(R.id.indicator).visibility)
        assertEquals(View.GONE, view.find<View>(R.id.left_indicator).visibility)
        assertEquals(View.VISIBLE, view.find<View>(R.id.empty_thread).visibility)
        assertEquals(activity.getString(R.string.npres_community_no_main_news_type4),
            view.find<TextView>(R.id.empty_thread_text).text.toString())
        assertEquals(View.GONE, view.find<View>(R.id.thread_recyclerView).visibility)
    }

    @Test
    fun subBoardThreadsShowUnderTheHeaderAndShowAllReportsTheLastTab() {
        val view = show(info(2, threadJson = defaultThreads))
        // Selecting Guides (board 101) and then giving its threads shows the header. Of the two
        // threads, the hidden one is dropped, which leaves one row.
        view.subBanners.getChildAt(0).performClick()
        view.setSubBoardThreads(101, NUICommunityThreadsInfo("Guides", listOf(
            Gson().fromJson(thread(7, 101), NUICommunityThread::class.java),
            Gson().fromJson(thread(8, 101, hidden = true), NUICommunityThread::class.java))))
        waitFor { view.threadRows.size == 1 }
        assertEquals(View.VISIBLE, view.find<View>(R.id.thread_header_area).visibility)
        assertEquals(1, view.threadRows.size)

        // Show-all on a sub-board reports a BOARD link carrying that board's id and title.
        view.find<View>(R.id.btn_show_all_area).performClick()
        assertEquals(NUICommunityBanner.LinkType.BOARD, banners.last().linkType)
        assertEquals("101" to "Guides", banners.last().linkValue to banners.last().title)

        // The left button goes back to the home threads, hides the header, and show-all then
        // reports empty linkValue and title.
        view.find<View>(R.id.btn_show_left_img).performClick()
        waitFor { view.threadRows.size == 4 }
        assertEquals(View.GONE, view.find<View>(R.id.thread_header_area).visibility)
        assertEquals(4, view.threadRows.size)
        view.find<View>(R.id.btn_show_all_area).performClick()
        assertEquals("" to "", banners.last().linkValue to banners.last().title)

        // An empty sub-board uses the no-posts text, not the home list's empty text.
        view.setSubBoardThreads(104, NUICommunityThreadsInfo("Faq", emptyList()))
        assertEquals(activity.getString(R.string.npres_community_no_posts), view.find<TextView>(R.id.empty_thread_text).text.toString())
    }

    @Test
    fun landscapeLaysTheSubBannersInOneRow() {
        val view = show(info(2))
        // The four sub-banners go into one row of four in landscape and back to a 2 by 2 grid in
        // portrait.
        view.setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE)
        val grid = view.subBanners
        assertEquals(1, grid.rowCount)
        assertEquals(4, grid.columnCount)
        view.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT)
        assertEquals(2, grid.rowCount)
        assertEquals(2, grid.columnCount)
    }

    @Test
    fun rollingBannersMoveToTheNextPageByThemselves() {
        val view = show(info(13, rolling = true))
        val pager = view.find<ViewPager2>(R.id.main_banner_pager)
        val start = pager.currentItem
        // Rolling is enabled, so the pager should advance by itself without any input.
        waitFor { pager.currentItem != start }
        assertEquals(start + 1, pager.currentItem)
        // The dot index wraps with the page count: page start + 1 maps to dot (start + 1) % 3.
        assertTrue(view.find<ViewGroup>(R.id.indicator).getChildAt((start + 1) % 3).isSelected)
        // Replaces the content so the banner view is detached before the test ends.
        activity.setContentView(View(activity))
    }

    @Test
    fun pageIndicatorKeepsItsSelectionInRange() {
        // The selection is clamped to the page count. After shrinking from 3 to 2 pages, index 2
        // becomes 1, and index 5 also lands on the last dot. Setting 0 moves the selection and
        // clears the old dot.
        val indicator = NUICommunityPageIndicator(activity)
        indicator.setPageCount(3)
        indicator.setCurrentIndex(2)
        indicator.setPageCount(2)
        assertTrue(indicator.getChildAt(1).isSelected)
        indicator.setCurrentIndex(5)
        assertTrue(indicator.getChildAt(1).isSelected)
        indicator.setCurrentIndex(0)
        assertTrue(indicator.getChildAt(0).isSelected)
        assertNotEquals(true, indicator.getChildAt(1).isSelected)
    }
}
