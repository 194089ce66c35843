package com.callalin.platform.ui.base

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A LinearLayout that sets itself up in [initView] when it is created.
 */
abstract class NUILinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    abstract fun initView()

    init {
        @Suppress("LeakingThis")
        initView()
    }
}
