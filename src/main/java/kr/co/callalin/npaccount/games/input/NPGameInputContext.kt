/*
 * Immutable game input context that names, by id and label, which group ids are active. None are
 * active by default.
 */
package kr.co.callalin.npaccount.games.input

import com.callalin.platform.ui.support.input.NUIGameInputContext

data class NPGameInputContext(
    override val id: Long,
    override val label: String,
    override val activeGroupIds: List<Long> = emptyList()
) : NUIGameInputContext
