/*
 * Shows a horizontal row of dot views, one per page, with at most one dot marked through its
 * selected state. setPageCount adds or removes dots at the end until the count matches, clears
 * every selection, then reselects the old index clamped into the new range. setCurrentIndex moves
 * the mark from one dot to another.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.callalin.platform.ui.R
import com.callalin.platform.ui.base.NUILinearLayout

internal open class NUICommunityPageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NUILinearLayout(context, attrs, defStyleAttr) {

    protected val dotViews: MutableList<View> = mutableListOf()
    /**
     * -1 means no dot is selected.
     */
    protected var currentIndex: Int = -1
        private set

    override fun initView() {
        orientation = HORIZONTAL
    }

    open fun setPageCount(count: Int) {
        // A negative count or an unchanged count leaves the dots and the selection as they are.
        if (count < 0 || dotViews.size == count) return

        val previousIndex = currentIndex

        while (dotViews.size < count) {
            createDotView().also {
                addView(it)
                dotViews.add(it)
            }
        }

        while (dotViews.size > count) {
            removeView(dotViews.removeAt(dotViews.lastIndex))
        }

        dotViews.forEach { setDotSelected(it, false) }
        // Reset so the next setCurrentIndex does not return early for an unchanged index. Example:
        // index 4 with count shrunk to 3 clamps to 2; when there were no dots before, -1 clamps to
        // 0, so the first dot is selected.
        currentIndex = -1

        if (count > 0) {
            setCurrentIndex(previousIndex.coerceIn(0, count - 1))
        }
    }

    open fun setCurrentIndex(index: Int) {
        // Out-of-range or already current indices are ignored.
        if (index !in dotViews.indices || currentIndex == index) return

        val previousIndex = currentIndex
        currentIndex = index
        setDotSelected(dotViews[index], true)

        if (previousIndex in dotViews.indices) {
            setDotSelected(dotViews[previousIndex], false)
        }
    }

    protected open fun createDotView(): View =
        LayoutInflater.from(context)
            .inflate(R.layout.nui_community_page_indicator_dot_view_light, this, false)

    protected open fun setDotSelected(dot: View, selected: Boolean) {
        dot.isSelected = selected
    }
}
