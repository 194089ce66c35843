/*
 * A GridLayout that shows one page of up to six banner image slots. initView inflates the page
 * layout into this view, collects the six ImageViews in order, styles their borders and stores the
 * click callback. Because imageSlots is lateinit, setBanners may only be called after initView.
 * Rendering puts banner i in slot i and sets empty styling on slots with no banner.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.gridlayout.widget.GridLayout
import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.databinding.NuiCommunityHomeType6MainBannersPageBinding

/**
 * 홈 타입 6의 단일 메인 배너 페이지를 담당하는 뷰.
 */
class NUICommunityHomeType6PageRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : GridLayout(context, attrs, defStyleAttr) {

    private companion object {
        @Deprecated("사용 중단")
        const val SLOT_BORDER_WIDTH_DP = 1f
    }

    /**
     * The order img0 to img5 decides which banner index each slot shows.
     */
    private lateinit var imageSlots: Array<ImageView>
    private var onBannerClick: ((NUICommunityBanner) -> Unit)? = null

    fun initView(listener: (NUICommunityBanner) -> Unit = {}) {
        val layout = NuiCommunityHomeType6MainBannersPageBinding.inflate(
            LayoutInflater.from(context),
            this,
            true,
        )
        imageSlots = arrayOf(
            layout.img0,
            layout.img1,
            layout.img2,
            layout.img3,
            layout.img4,
            layout.img5,
        )
        // The border color is looked up once and applied to every slot with the same width.
        val defaultBorder =
            ContextCompat.getColor(context, R.color.community_banner_slot_border_type6)
        imageSlots.forEach {
            it.applyBannerSlotStyle(defaultBorder, SLOT_BORDER_WIDTH_DP)
        }
        // The callback is kept in a field, and the slot click lambdas read that field when
        // clicked.
        onBannerClick = listener
        // The device's landscape or portrait becomes the grid's own HORIZONTAL or VERTICAL.
        orientation = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) HORIZONTAL else VERTICAL
    }

    fun setBanners(banners: List<NUICommunityBanner>) {
        render(banners)
    }

    private fun render(banners: List<NUICommunityBanner>) {
        imageSlots.forEachIndexed { index, imageSlot ->
            val banner = banners.getOrNull(index)
            if (banner != null) {
                bindBannerSlot(imageSlot, banner, context) { onBannerClick?.invoke(it) }
            } else {
                applyEmptyBannerSlot(imageSlot)
            }
        }
    }
}
