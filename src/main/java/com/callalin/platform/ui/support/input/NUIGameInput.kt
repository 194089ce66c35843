package com.callalin.platform.ui.support.input

/**
 * A game's input map for the Play Games Input SDK: groups of actions, the contexts that turn
 * groups on, reserved controls and mouse settings.
 */
interface NUIGameInputMap {
    val version: String
    val inputMapId: Long
    val mouseSettings: NUIGameMouseSettings?
    val reservedControls: List<NUIGameInputControls>
    val groups: List<NUIGameInputGroup>
    val contexts: List<NUIGameInputContext>
    val remap: Boolean
}

interface NUIGameMouseSettings {
    val allowMouseSensitivityAdjustment: Boolean
    val invertMouseMovement: Boolean
}

interface NUIGameInputControls {
    val keycodes: List<Int>
    val mouseActions: List<Int>
}

interface NUIGameInputGroup {
    val id: Long
    val label: String
    val actions: List<NUIGameInputAction>
    val remap: Boolean
}

interface NUIGameInputAction {
    val id: Long
    val label: String
    val keycodes: List<Int>
    val mouseActions: List<Int>
    val remap: Boolean
}

interface NUIGameInputContext {
    val id: Long
    val label: String
    val activeGroupIds: List<Long>
}
