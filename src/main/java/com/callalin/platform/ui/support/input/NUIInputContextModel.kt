/*
 * Value model of an input context; defaults give id 0 and no groups.
 */
package com.callalin.platform.ui.support.input

data class NUIInputContextModel(
    override val id: Long = 0L,
    override val label: String = "",
    override val activeGroupIds: List<Long> = emptyList(),
) : NUIGameInputContext
