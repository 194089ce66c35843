package com.callalin.platform.ui.web

import com.callalin.platform.ui.web.interfaces.NUIWebSchemeActionListener

/**
 * A page for a web dialog. It travels in the dialog's arguments as JSON; the scheme actions are
 * transient and travel on the instance.
 */
class NUIWebInfo @JvmOverloads constructor(
    var url: String = "",
    var hasTitleBar: Boolean = true,
    var title: String? = null,
    var postData: String? = null,
    var headers: Map<String, String> = emptyMap(),
    var isEventWeb: Boolean = false,
    var isInSignSSO: Boolean = false,
    var completionUrl: String? = null,
    var isShopDialog: Boolean = false,
    var mediaPlaybackRequiresUserGesture: Boolean = true,
) {
    @Transient
    var schemeActions: MutableMap<String, NUIWebSchemeActionListener> = linkedMapOf()

    fun addSchemeAction(scheme: String, listener: NUIWebSchemeActionListener) {
        schemeActions[scheme] = listener
    }
}
