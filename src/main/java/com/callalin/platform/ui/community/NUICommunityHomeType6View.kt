/*
 * Plugs the type 6 pieces into NUICommunityHomeBannerViewBase: its own view model, the looping
 * six-slot banner pager adapter and the shared thread adapter with the base's click listeners.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.callalin.platform.ui.community.models.NUICommunityInfo

/**
 * 홈 타입 6: 메인 배너는 6개(슬롯)를 페이지 단위로 표시한다.
 */
class NUICommunityHomeType6View @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NUICommunityHomeBannerViewBase(context, attrs, defStyleAttr) {

    /**
     * Tag used for this view's log output.
     */
    override fun getLogTag() = "NUICommunityHomeType6View"

    override fun createViewModel(communityInfo: NUICommunityInfo): NUICommunityHomeBannerViewModelBase =
        NUICommunityHomeType6ViewModel(communityInfo)

    /**
     * The cast depends on viewModel having been created by createViewModel above.
     */
    override fun createMainBannerAdapter(): RecyclerView.Adapter<*> =
        NUICommunityHomeType6MainBannerPagerAdapter(
            context,
            viewModel as NUICommunityHomeType6ViewModel,
            bannerClickListener,
        )

    override fun createThreadAdapter(): NUICommunityHomeThreadAdapter =
        NUICommunityHomeThreadAdapter(context, viewModel, threadClickListener)
}
