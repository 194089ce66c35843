/*
 * Mouse options for a game input map, both off unless set.
 */
package com.callalin.platform.ui.support.input

data class NUIInputMouseSettingsModel(
    override val allowMouseSensitivityAdjustment: Boolean = false,
    override val invertMouseMovement: Boolean = false
) : NUIGameMouseSettings
