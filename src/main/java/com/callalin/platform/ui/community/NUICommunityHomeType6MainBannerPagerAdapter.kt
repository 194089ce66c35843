/*
 * Pages the main banners of NUICommunityHomeType6ViewModel. Each page is a
 * NUICommunityHomeType6PageRow that gets a slice of bannersPerPage banners. With more than one
 * page the adapter reports Int.MAX_VALUE items and maps positions to pages by modulo, so paging
 * loops.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.community.models.NUICommunityBanner

/**
 * 메인 배너 슬롯이 6개인 Home 타입 6 전용 메인 배너 어댑터.
 * 페이지는 [NUICommunityHomeType6ViewModel.bannersPerPage]개 의 배너를 표시한다.
 */
class NUICommunityHomeType6MainBannerPagerAdapter(
    private val context: Context,
    private val viewModel: NUICommunityHomeType6ViewModel,
    private val listener: (NUICommunityBanner) -> Unit,
) : RecyclerView.Adapter<NUICommunityHomeType6MainBannerPagerAdapter.BannerPageViewHolder>() {

    /**
     * With a single page there is one item and no looping.
     */
    override fun getItemCount(): Int =
        if (viewModel.pageCount > 1) Int.MAX_VALUE else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerPageViewHolder {
        val pageRow = NUICommunityHomeType6PageRow(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
            // initView creates the image slots, so it must run before the holder's first bind.
            initView(listener)
        }
        return BannerPageViewHolder(pageRow)
    }

    override fun onBindViewHolder(holder: BannerPageViewHolder, position: Int) {
        val all = viewModel.mainBanner
        // With no banners, an empty list is passed so every slot takes the empty style.
        if (all.isEmpty()) {
            holder.bind(emptyList())
            return
        }
        // For example, with pageCount 3, bannersPerPage 6 and position 7, pageIndex is 1 and the
        // page shows banners 6 to 11. A short last page leaves its remaining slots empty.
        val pageIndex = position % viewModel.pageCount
        val size = viewModel.bannersPerPage
        val start = pageIndex * size
        holder.bind(all.drop(start).take(size))
    }

    class BannerPageViewHolder(
        private val pageRow: NUICommunityHomeType6PageRow,
    ) : RecyclerView.ViewHolder(pageRow) {

        fun bind(banners: List<NUICommunityBanner>) {
            pageRow.setBanners(banners)
        }
    }
}
