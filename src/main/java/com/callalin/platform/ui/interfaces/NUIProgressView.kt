package com.callalin.platform.ui.interfaces

/**
 * A screen that shows its own progress view while it works.
 */
interface NUIProgressView<T> {
    val progressView: T
    fun showProgress()
    fun hideProgress()
    fun isShowingProgress(): Boolean
}
