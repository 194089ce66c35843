/*
 * Lists the current page of threads held by NUICommunityHomeType4ViewModel. The item count and
 * each item are read from the view model, and row clicks are sent back to it. Each view holder
 * sets the thread and an author line on a data-binding layout, then flushes the bindings at once.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.community.models.NUICommunityThread
import com.callalin.platform.ui.databinding.NuiCommunityThreadItemType4LightBinding

class NUICommunityHomeType4ThreadAdapter(
    private val context: Context, private val viewModel: NUICommunityHomeType4ViewModel
) : RecyclerView.Adapter<NUICommunityHomeType4ThreadAdapter.NUIThreadItemViewHolder>() {
    /**
     * 리스트 아이템 생성, 아이템 Adapter간의 interface 역할을 하는 ViewModel 주입
     * @param parent RecyclerView
     * @param viewType 뷰 타입
     * @return NUIThreadItemViewHolder
     *
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NUIThreadItemViewHolder {
        // The RecyclerView attaches the row itself, so the layout is not attached to the parent
        // here.
        val binding = NuiCommunityThreadItemType4LightBinding.inflate(LayoutInflater.from(context), parent, false)

        return NUIThreadItemViewHolder(binding, viewModel)
    }

    override fun onBindViewHolder(holder: NUIThreadItemViewHolder, position: Int) {
        // The position must stay below currentPageThreadSize, the same value getItemCount reports.
        holder.bind(viewModel.getThread(position))
    }

    override fun getItemCount(): Int {
        return viewModel.currentPageThreadSize
    }

    /**
     * 리스트 아이템 ViewHolder, 아이템 Adapter간의 interface 역할을 하는 ViewModel 주입
     * @param viewModel viewModel
     *
     */
    inner class NUIThreadItemViewHolder(
        private val binding: NuiCommunityThreadItemType4LightBinding,
        private val viewModel: NUICommunityHomeType4ViewModel
    ) : RecyclerView.ViewHolder(binding.root) {

        init {
            // The listener is set once per holder. It reads binding.thread at click time, so after
            // recycling it reports the thread that is bound now. A holder that was never bound
            // does nothing.
            binding.root.setOnClickListener {
                binding.thread?.also {
                    viewModel.onThreadClick(it)
                }
            }
        }

        /**
         * 리스트 아이템 데이터 바인딩
         * @param thread item object
         *
         */
        fun bind(thread: NUICommunityThread) {
            binding.thread = thread
            // The author line shows the board title when there are no sub-board threads and the
            // user's nickname otherwise. Either one may be null.
            binding.threadAuthor = if (viewModel.subBoardThreads.isEmpty()) {
                thread.boardTitle
            } else {
                thread.user?.nickname
            }
            // Applies the bindings right away so a recycled row does not show its old thread for a
            // frame.
            binding.executePendingBindings()
        }

    }
}
