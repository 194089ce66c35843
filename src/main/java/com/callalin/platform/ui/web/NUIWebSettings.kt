package com.callalin.platform.ui.web

import android.graphics.Rect

/**
 * How an in-app web sits on its activity: the margins around it and its tag.
 */
data class NUIWebSettings(val margins: Rect, val tag: String)
