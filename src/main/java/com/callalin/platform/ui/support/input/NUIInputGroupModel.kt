/*
 * Describes a labeled group of input actions, with remapping allowed unless set false.
 */
package com.callalin.platform.ui.support.input

data class NUIInputGroupModel(
    override val id: Long = 0,
    override val label: String = "",
    override val actions: List<NUIInputActionModel> = emptyList(),
    override val remap: Boolean = true,
) : NUIGameInputGroup
