/*
 * Immutable pair of key code and mouse action lists for a game input binding, both empty by
 * default.
 */
package kr.co.callalin.npaccount.games.input

import com.callalin.platform.ui.support.input.NUIGameInputControls

data class NPGameInputControls(
    override val keycodes : List<Int> = emptyList(),
    override val mouseActions : List<Int> = emptyList()
) : NUIGameInputControls
