package com.callalin.platform.ui.community.interfaces

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.callalin.platform.ui.R

/**
 * A community home view holds its own layout, so a caller can create it in code.
 */
abstract class NUICommunityHomeViewBase @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    init {
        LayoutInflater.from(context).inflate(R.layout.nui_community_home_banner_view, this, true)
    }
}
