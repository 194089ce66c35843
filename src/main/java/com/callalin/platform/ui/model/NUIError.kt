package com.callalin.platform.ui.model

/**
 * An error as the UI reports it: a code, a message and a detail.
 */
data class NUIError(
    val code: Int = 0,
    val message: String = "",
    val detail: String = "",
)
