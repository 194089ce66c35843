/*
 * Gathers an input map's groups, contexts, reserved controls and optional mouse settings into one
 * NUIGameInputMap data object.
 */
package com.callalin.platform.ui.support.input

/**
 * Every parameter has a default, so NUIInputMapModel() gives version "1.0.0", id 0, null mouse
 * settings, empty lists and remap true.
 */
data class NUIInputMapModel(
    override val version: String = "1.0.0",
    override val inputMapId: Long = 0,
    override val mouseSettings: NUIInputMouseSettingsModel? = null,
    override val reservedControls: List<NUIInputControlsModel> = emptyList(),
    override val groups: List<NUIInputGroupModel> = emptyList(),
    override val contexts: List<NUIInputContextModel> = emptyList(),
    override val remap: Boolean = true,
) : NUIGameInputMap
