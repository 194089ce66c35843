package kr.co.callalin.npaccount.games.input

import com.callalin.platform.ui.support.input.NUIGameMouseSettings

/**
 * Mouse settings model.
 *
 * @property allowMouseSensitivityAdjustment Whether mouse sensitivity can be changed
 * @property invertMouseMovement Whether mouse movement should be inverted
 */
data class NPGameMouseSettings(
    override val allowMouseSensitivityAdjustment: Boolean = false,
    override val invertMouseMovement: Boolean = false,
) : NUIGameMouseSettings
