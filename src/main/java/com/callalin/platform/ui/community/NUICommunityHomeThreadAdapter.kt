/*
 * Binds up to four community threads into rows and gives each row a board label color. The color
 * comes from subBannerLabelColorInfos when that board is listed there. Otherwise
 * firstOrRandomExceptUsed draws it from the view model's shared randomLabelColor pool, and the row
 * is told the color was not pre-assigned.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.callalin.platform.ui.R
import com.callalin.platform.ui.community.models.NUICommunityThread

class NUICommunityHomeThreadAdapter(
    val context: Context,
    val viewModel: NUICommunityHomeBannerViewModelBase,
    val listener: (NUICommunityThread) -> Unit
) : ListAdapter<NUICommunityThread, NUICommunityHomeThreadAdapter.ThreadViewHolder>(
    DiffCallback
) {
    /**
     * Must be assigned before the first bind, because onBindViewHolder reads it unconditionally.
     */
    internal lateinit var subBannerLabelColorInfos: List<Pair<String, String>>

    object DiffCallback : DiffUtil.ItemCallback<NUICommunityThread>() {
        // A thread counts as the same item only when both threadId and boardId match.
        override fun areItemsTheSame(
            oldItem: NUICommunityThread,
            newItem: NUICommunityThread
        ): Boolean =
            oldItem.threadId == newItem.threadId && oldItem.boardId == newItem.boardId

        override fun areContentsTheSame(
            oldItem: NUICommunityThread,
            newItem: NUICommunityThread
        ): Boolean =
            oldItem == newItem
    }

    class ThreadViewHolder(val row: NUICommunityHomeThreadRow) : RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThreadViewHolder {
        val itemView =
            LayoutInflater.from(context).inflate(R.layout.nui_community_home_thread, parent, false)
        /**
         * The layout's root view must be a NUICommunityHomeThreadRow, or this cast throws.
         */
        return ThreadViewHolder(itemView as NUICommunityHomeThreadRow)
    }

    override fun onBindViewHolder(holder: ThreadViewHolder, position: Int) {
        val data = getItem(position)
        val boardIdString = data.boardId.toString()
        val existedColorInfo =
            subBannerLabelColorInfos.find { it.first == boardIdString }
        val colorInfo =
            existedColorInfo ?: viewModel.randomLabelColor.firstOrRandomExceptUsed(boardIdString)

        holder.row.bind(
            data,
            colorInfo,
            viewModel.subBannerTitle,
            existedColorInfo == null,
            listener
        )
    }

    fun resetThreads(): Int {
        // Submits at most the first four filtered threads and returns how many were submitted.
        val threadList = viewModel.threads.take(4)
        submitList(threadList)
        return threadList.size
    }
}

/**
 * Once a board claims a slot, it gets that slot's color on every later call. After all slots are
 * claimed, random() returns any pair, possibly another board's, and stores nothing, so that
 * board's color can change between binds; random() throws on an empty list.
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
