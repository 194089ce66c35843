/*
 * Bundles integer key codes and mouse action codes, both empty by default.
 */
package com.callalin.platform.ui.support.input

data class NUIInputControlsModel(
    override val keycodes: List<Int> = emptyList(),
    override val mouseActions: List<Int> = emptyList(),
) : NUIGameInputControls
