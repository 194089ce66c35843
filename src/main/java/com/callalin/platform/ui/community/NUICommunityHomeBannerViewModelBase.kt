/*
 * Derives the community home's banner and thread lists from a NUICommunityInfo and holds the
 * paging state for the main banner pager. The lists are filtered once at construction. pageCount,
 * centerPosition and targetPosition are recomputed from mainBanner and lastIndexOnPager on every
 * read. startAutoScroll and stopAutoScroll share autoScrollJob, so a started loop keeps advancing
 * the pager until it is stopped.
 */
package com.callalin.platform.ui.community

import android.content.res.Configuration

import androidx.viewpager2.widget.ViewPager2

import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.community.models.NUICommunityThread

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class NUICommunityHomeBannerViewModelBase(
    communityInfo: NUICommunityInfo,
    internal val bannersPerPage: Int
) {
    /**
     * Banners whose osType matches the iOS constant in any letter case are dropped, and a missing
     * place1 or banner list gives an empty list.
     */
    internal val mainBanner: List<NUICommunityBanner> = communityInfo.communityHome?.place1?.banners
        ?.filterNot { it.osType.equals(OS_TYPE_IOS, ignoreCase = true) }
        ?: emptyList()
    internal val subBanner: List<NUICommunityBanner> = communityInfo.communityHome?.place2?.banners
        ?.filterNot { it.osType.equals(OS_TYPE_IOS, ignoreCase = true) }
        ?: emptyList()
    internal val threads: List<NUICommunityThread> = communityInfo.communityHome?.place3?.threads
        ?.filterNot { it.isAosHide }
        ?: emptyList()

    internal var subBannerTitle: String = ""
    internal var selectedSubBannerTitle: String = ""
    internal var selectedSubBannerBoardId: String = ""
    internal val isAutoScrollEnabled: Boolean = communityInfo.communityHome?.place1?.isRolling ?: false
    private var autoScrollJob: Job? = null
    private val autoScrollAnimInterval: Duration = 5.toDuration(DurationUnit.SECONDS)
    internal val autoScrollIntervalMs: Long = autoScrollAnimInterval.inWholeMilliseconds

    internal var lastIndexOnPager: Int = 0

    /**
     * An empty mainBanner still counts as one page; otherwise the count rounds up, e.g. 5 banners
     * at 2 per page give 3. If bannersPerPage is zero or negative, ceilDiv yields 0.
     */
    internal val pageCount: Int
        get() = if (mainBanner.isEmpty()) 1 else mainBanner.size.ceilDiv(bannersPerPage)

    internal val shouldShowIndicators: Boolean
        get() = mainBanner.size > bannersPerPage

    /**
     * Slots start with an empty first element. firstOrRandomExceptUsed writes a board id into a
     * slot the first time that board needs a color, so this pool is shared, mutable state across
     * binds.
     */
    internal val randomLabelColor = mutableListOf(
        Pair("", "FF728577"),
        Pair("", "FF736b95"),
        Pair("", "FF6088A5"),
        Pair("", "FF966653")
    )

    protected fun Int.ceilDiv(divisor: Int): Int {
        if (this <= 0 || divisor <= 0) return 0
        return (this + divisor - 1) / divisor
    }

    internal open fun calcMainBannerRatio(orientation: Int): String {
        return if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            "H,540:201"
        } else {
            "H,313:263"
        }
    }

    internal fun calcSubBannerRatio(orientation: Int): String {
        return if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            "H,540:30"
        } else {
            "H,313:60"
        }
    }

    internal fun startAutoScroll(mainBannerPager: ViewPager2) {
        // Returns without launching when a loop is already running or when every banner fits on
        // one page.
        if (autoScrollJob != null || mainBanner.size <= bannersPerPage) return
        autoScrollJob = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                delay(autoScrollAnimInterval)

                // The wait runs on IO, but the pager is only touched on Main. With no adapter or a
                // single item nothing moves, and the last item wraps to 0.
                withContext(Dispatchers.Main) {
                    val itemCount = mainBannerPager.adapter?.itemCount ?: 0
                    if (itemCount > 1) {
                        val nextItem = (mainBannerPager.currentItem + 1) % itemCount
                        mainBannerPager.setCurrentItem(nextItem)
                    }
                }
            }
        }
    }

    internal fun stopAutoScroll() {
        autoScrollJob?.cancel()
        autoScrollJob = null
    }

    internal fun selectBannerImageUrl(banner: NUICommunityBanner, orientation: Int): String {
        return if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            banner.verticalImageUrl
        } else {
            banner.horizontalImageUrl
        }
    }

    internal val centerPosition: Int
        get() {
            val count = pageCount
            if (count == 0) return 0

            // baseOffset is the largest multiple of count not above the constant, so the result
            // modulo count is the page index. For example, count 2 gives 1073741822, and
            // lastIndexOnPager 1 then gives 1073741823.
            val baseOffset = 1073741823 - (1073741823 % count)
            val indexOnCurrentPage = lastIndexOnPager.coerceIn(0, count - 1)
            return baseOffset + indexOnCurrentPage
        }

    internal val targetPosition: Int
        get() = if (lastIndexOnPager > 0) lastIndexOnPager else centerPosition

    private companion object {
        @Deprecated("OS스펙 변경안됨, 서버 회신기준 여전히 IOS로 내려옴")
        const val OS_TYPE_IOS = "iOS"
    }
}
