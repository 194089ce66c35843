/*
 * Value model of one input action, with empty defaults and remapping allowed by default.
 */
package com.callalin.platform.ui.support.input

data class NUIInputActionModel(
    override val id: Long = 0L,
    override val label: String = "",
    override val keycodes: List<Int> = emptyList(),
    override val mouseActions: List<Int> = emptyList(),
    override val remap: Boolean = true,
) : NUIGameInputAction
