/*
 * Binds image slots for community banners. A slot gets a transparent background with a stroke
 * sized in dp, then either an orientation-specific image loaded by Glide plus a click handler, or
 * the default placeholder with clicks disabled. Both bind paths first clear the slot's pending
 * Glide request, so a reused view does not show an earlier image.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.target.Target
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.util.NUILoginUtil
import com.callalin.platform.ui.base.setOnSwallowClickListener
import com.callalin.platform.ui.community.models.NUICommunityBanner

/**
 * 배너 슬롯에 대한 공통 스타일 적용
 */
internal fun ImageView.applyBannerSlotStyle(borderColor: Int, borderWidthDp: Float) {
    // Converts dp to pixels and truncates: 1.5 dp at density 2.0 gives 3 px, but 0.4 dp gives 0
    // px.
    val strokeWidthPx = (borderWidthDp * (resources.displayMetrics.density)).toInt()
    background = GradientDrawable().apply {
        setColor(Color.TRANSPARENT)
        setStroke(strokeWidthPx, borderColor)
    }
    scaleType = ImageView.ScaleType.FIT_XY
}

/**
 *  배너 이미지 로딩 및 클릭
 */
internal fun bindBannerSlot(
    slot: ImageView,
    banner: NUICommunityBanner,
    context: Context,
    onClick: (NUICommunityBanner) -> Unit,
) {
    val orientation = NUILoginUtil.getOrientation(context)
    // Portrait uses the vertical image; any other orientation uses the horizontal one.
    val imageUrl = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        banner.verticalImageUrl
    } else {
        banner.horizontalImageUrl
    }
    Glide.with(slot).clear(slot)
    slot.setImageDrawable(null)

    if (imageUrl.isNullOrEmpty().not()) {
        // Decodes at full source size in ARGB_8888, showing a 10%-scale thumbnail until the full
        // image arrives.
        Glide.with(slot)
            .load(imageUrl)
            .override(Target.SIZE_ORIGINAL)
            .format(DecodeFormat.PREFER_ARGB_8888)
            .thumbnail(0.1f)
            .into(slot)
    } else {
        // A missing URL still leaves the slot clickable below.
        slot.setImageResource(R.drawable.community_main_banner_default)
    }

    slot.setOnSwallowClickListener {
        onClick(banner)
    }
}

internal fun applyEmptyBannerSlot(slot: ImageView) {
    Glide.with(slot).clear(slot)
    slot.setImageResource(R.drawable.community_main_banner_default)
    // Removing the listener stops an earlier bindBannerSlot handler from firing on an empty slot.
    slot.setOnClickListener(null)
    slot.isClickable = false
}
