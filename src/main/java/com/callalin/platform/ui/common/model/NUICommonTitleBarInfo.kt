package com.callalin.platform.ui.common.model

import com.callalin.platform.ui.base.NUIClickListener

/**
 * What a common title bar shows: its title, the back and close buttons' visibility (View
 * constants) and the listener of both buttons.
 */
data class NUICommonTitleBarInfo(
    val title: String,
    val backButtonVisibility: Int,
    val closeButtonVisibility: Int,
    val clickListener: NUIClickListener?,
)
