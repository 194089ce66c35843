package com.callalin.platform.ui.board

import com.callalin.platform.ui.web.NUIWebSettings
import com.callalin.platform.ui.web.NUIWebURLRequest

/**
 * What the in-app web asks of its fragment; IDLE when nothing is asked.
 */
sealed class NUIInAppWebScreenAction {
    object IDLE : NUIInAppWebScreenAction()
    object CLOSE : NUIInAppWebScreenAction()
    object GO_BACK : NUIInAppWebScreenAction()
    object REFRESH : NUIInAppWebScreenAction()
    data class LOAD(val request: NUIWebURLRequest) : NUIInAppWebScreenAction()
    data class SETTING(val settings: NUIWebSettings) : NUIInAppWebScreenAction()
}
