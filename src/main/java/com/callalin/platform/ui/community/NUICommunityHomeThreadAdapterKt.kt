@file:JvmName("NUICommunityHomeThreadAdapterKt")

package com.callalin.platform.ui.community

/**
 * Returns the board's existing pair or claims a free slot in place; with none free, a random,
 * possibly shared pair is returned.
 */
internal fun MutableList<Pair<String, String>>.firstOrRandomExceptUsed(
    boardId: String
): Pair<String, String> {
    val existedExact = find { it.first == boardId }
    if (existedExact != null) return existedExact

    // Claim the first color slot not yet bound to a board
    val emptyIndex = indexOfFirst { it.first.isEmpty() }
    if (emptyIndex != -1) {
        val targetColor = this[emptyIndex].second
        val newPair = boardId to targetColor

        this[emptyIndex] = newPair
        return newPair
    }

    return random()
}
