/*
 * Shows one community thread as a row with a colored label, a header holding the board title or a
 * fallback title, the thread title and media icons. The view binding is created in
 * onFinishInflate, so bind may only be called on an inflated row. The two drawables belong to the
 * row and are recolored on each bind rather than recreated. All colors come from a hex ARGB string
 * in the second element of the pair.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import com.callalin.platform.ui.community.models.NUICommunityThread
import com.callalin.platform.ui.databinding.NuiCommunityHomeThreadBinding

class NUICommunityHomeThreadRow @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var binding: NuiCommunityHomeThreadBinding

    private val labelBgDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
    }
    private val headerBgDrawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        // Converts an 8dp radius to pixels, so a density of 2.0 gives 16px.
        cornerRadius = 8f * resources.displayMetrics.density
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = NuiCommunityHomeThreadBinding.bind(this)
    }

    fun bind(
        thread: NUICommunityThread,
        labelColorInfo: Pair<String, String>,
        subBannerTitle: String,
        isRandomColor: Boolean,
        listener: (NUICommunityThread) -> Unit
    ) {
        // Parses the string as base-16 and keeps the low 32 bits, so "FF3366CC" becomes the ARGB
        // int 0xFF3366CC. A string that is not hex throws NumberFormatException.
        val baseArgb = labelColorInfo.second.toLong(16).toInt()
        // In random-color mode the RGB is kept and the alpha is replaced, so 0xFF3366CC becomes
        // 0x663366CC.
        val labelBg = if (isRandomColor) 0x66000000.toInt() or (baseArgb and 0x00FFFFFF) else baseArgb
        // Same masking with alpha 0x1A, so the header gets a faint tint such as 0x1A3366CC.
        val headerFg = if (isRandomColor) 0x1A000000 or (baseArgb and 0x00FFFFFF) else baseArgb
        // The full base color is readable on the faint header; white is used on the solid base
        // color.
        val textColor = if (isRandomColor) baseArgb else Color.WHITE

        labelBgDrawable.setColor(labelBg)
        binding.threadLabel.background = labelBgDrawable

        // A null or empty board title falls back to subBannerTitle.
        binding.threadHeader.text = thread.boardTitle?.takeIf { it.isNotEmpty() } ?: subBannerTitle
        headerBgDrawable.setColor(headerFg)
        binding.threadHeader.background = headerBgDrawable
        binding.threadHeader.setTextColor(textColor)

        binding.threadTitle.text = thread.title

        val isSurvey = thread.threadType == "SURVEY"
        binding.threadMediaIcSurvey.visibility = if (isSurvey) VISIBLE else GONE
        // Surveys show only the survey icon; the picture and video icons also need a positive
        // count.
        binding.threadMediaIcPicture.visibility = if (isSurvey || thread.pictureCount <= 0) GONE else VISIBLE
        binding.threadMediaIcVideo.visibility = if (isSurvey || thread.videoCount <= 0) GONE else VISIBLE

        // Each bind replaces the click listener, so a reused row reports the latest thread.
        setOnClickListener { listener(thread) }
    }
}
