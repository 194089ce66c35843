/*
 * Builds a community home screen from three parts: a paged main banner with arrow buttons and a
 * dot indicator, a grid of up to four sub-banners, and a thread list with an empty state.
 * Subclasses supply the view model and both adapters. setCommunityInfo creates the view model and
 * calls initView. initView sets anything up only once the view model and both click listeners
 * exist. Orientation changes rebuild the main banner adapter, lay the sub-banner grid out again
 * and rebind its images, then restore the pager position. The view model holds shared state, such
 * as the last pager index and the sub-banner board picked by a TAB click, which the show-all
 * button later sends out.
 */
package com.callalin.platform.ui.community

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.gridlayout.widget.GridLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.Community
import com.callalin.platform.ui.R
import com.callalin.platform.ui.auth.util.NUILoginUtil
import com.callalin.platform.ui.community.interfaces.NUICommunityContentView
import com.callalin.platform.ui.community.interfaces.NUICommunityHomeViewBase
import com.callalin.platform.ui.community.interfaces.NUICommunitySubBannerCallback
import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.community.models.NUICommunityThread
import com.callalin.platform.ui.community.models.NUICommunityThreadsInfo
import com.callalin.platform.ui.community.models.getSubBoardLabelColorInfos
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * Community 메인 뷰의 공통 동작을 구현한 베이스 클래스입니다.
 *
 * 하위 뷰는 이 클래스를 상속해 화면별 뷰 모델과 어댑터를 제공합니다.
 * 메인 배너, 서브 배너, 스레드 목록, 빈 상태 처리, 화면 회전, 자동 스크롤 로직은
 * 이 클래스에 모여 있습니다.
 *
 * 하위 클래스에서 제공해야 하는 템플릿 메서드:
 * - [createViewModel]: 화면별 [NUICommunityHomeBannerViewModelBase] 구현체 생성.
 * - [createMainBannerAdapter]: 메인 배너 슬라이더가 사용할 어댑터.
 * - [createThreadAdapter]: 스레드 리스트를 렌더링할 어댑터.
 * - [getLogTag]: 로깅용 TAG.
 */
abstract class NUICommunityHomeBannerViewBase @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : NUICommunityHomeViewBase(context, attrs, defStyleAttr),
    NUICommunityContentView, NUICommunitySubBannerCallback {

    protected lateinit var mainBannerPager: ViewPager2
    private lateinit var leftIndicator: View
    private lateinit var rightIndicator: View
    /**
     * Internal rather than private, so code in the same module can reach the dot indicator.
     */
    internal lateinit var pageIndicator: NUICommunityPageIndicator
    /**
     * Set only by setCommunityInfo, so every entry point checks isInitialized before using it.
     */
    protected lateinit var viewModel: NUICommunityHomeBannerViewModelBase

    private lateinit var threadHeaderArea: ViewGroup
    private lateinit var emptyThread: ViewGroup
    private lateinit var emptyThreadText: TextView
    
    private lateinit var threadRecyclerView: RecyclerView
    private lateinit var btnShowLeftImg: View
    private lateinit var btnShowAllArea: View
    private lateinit var subBannerView: GridLayout
    private lateinit var mainBannerArea: ConstraintLayout

    /**
     * Assigned only when a non-null listener is passed, and initView stays a no-op until this is
     * set.
     */
    protected lateinit var threadClickListener: (NUICommunityThread) -> Unit
    protected lateinit var bannerClickListener: (NUICommunityBanner) -> Unit

    /**
     * Runs only inside initView's gate, so the view fields below are usable only after a
     * successful initView.
     */
    private fun findViews() {
        mainBannerPager = findViewById(R.id.main_banner_pager)
        leftIndicator = findViewById(R.id.left_indicator)
        rightIndicator = findViewById(R.id.right_indicator)
        pageIndicator = findViewById(R.id.indicator)
        threadRecyclerView = findViewById(R.id.thread_recyclerView)
        subBannerView = findViewById(R.id.sub_banner_view)
        mainBannerArea = findViewById(R.id.bannerArea)
        btnShowLeftImg = findViewById(R.id.btn_show_left_img)
        btnShowAllArea = findViewById(R.id.btn_show_all_area)
        threadHeaderArea = findViewById(R.id.thread_header_area)
        emptyThread = findViewById(R.id.empty_thread)
        emptyThreadText = findViewById(R.id.empty_thread_text)
    }

    /**
     * 전달받은 커뮤니티 정보를 주입하여 [viewModel] 인스턴스를 생성합니다.
     * @param communityInfo 가져올 정보
     */
    override fun setCommunityInfo(
        communityInfo: NUICommunityInfo?,
    ) {
        // A null info is ignored, and any earlier view model stays in place.
        communityInfo?.let {
            // Each non-null call replaces the view model, so state kept in the earlier one is no
            // longer read.
            viewModel = createViewModel(it)

            // Does nothing yet if either listener is still missing; initView must then be called
            // again once both are set.
            initView()
        }
    }

    override fun setBannerListener(listener: ((NUICommunityBanner) -> Unit)?) {
        ToyLog.d(Community.COMMUNITY, "${getLogTag()} setBannerListener called")
        // Passing null keeps the listener set earlier.
        listener?.let { bannerClickListener = it }
    }

    override fun setThreadListener(listener: ((NUICommunityThread) -> Unit)?) {
        ToyLog.d(Community.COMMUNITY, "${getLogTag()} setThreadListener called")
        listener?.let { threadClickListener = it }
    }

    override fun initView() {
        ToyLog.d(Community.COMMUNITY, "${getLogTag()} initView called")

        // Guards against reading lateinit fields that are not yet set, which would throw
        // UninitializedPropertyAccessException.
        if (this::viewModel.isInitialized &&
            this::bannerClickListener.isInitialized &&
            this::threadClickListener.isInitialized
        ) {
            findViews()
            // setScreenOrientation below assigns another fresh adapter, so the factory runs twice
            // on each initView.
            mainBannerPager.adapter = createMainBannerAdapter()

            // Applies the layout for the current orientation and sets the pager position from
            // viewModel.targetPosition; it starts auto scroll itself when that is enabled.
            setScreenOrientation(NUILoginUtil.getOrientation(context))
            setupBannerIndicators()
            setupThreadRecycler()
            setupButtonActions()
            if (viewModel.isAutoScrollEnabled) {
                startBannerAutoScroll()
            }
        }
    }

    /** 배너 오토 스크롤 시작 */
    protected open fun startBannerAutoScroll() {
        // The pager is handed over so the view model can advance it.
        viewModel.startAutoScroll(mainBannerPager)
    }

    /** 배너 오토 스크롤 종료 */
    protected open fun stopBannerAutoScroll() {
        viewModel.stopAutoScroll()
    }

    /**
     * 페이저와 좌/우 버튼, 페이지 인디케이터를 동기화합니다.
     */
    private fun setupBannerIndicators() {
        // When indicators are off, no page callback is registered, so paging does not update
        // lastIndexOnPager.
        if (!viewModel.shouldShowIndicators) {
            leftIndicator.visibility = View.GONE
            rightIndicator.visibility = View.GONE
            pageIndicator.visibility = View.GONE
            return
        }

        pageIndicator.visibility = View.VISIBLE
        pageIndicator.setPageCount(viewModel.pageCount)
        // Folds the saved pager position onto a dot. For example, pageCount 3 and lastIndexOnPager
        // 7 give dot 1; pageCount must not be zero here.
        pageIndicator.setCurrentIndex(viewModel.lastIndexOnPager % viewModel.pageCount)

        mainBannerPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // A missing adapter counts as zero items.
                val adapterItemCount = mainBannerPager.adapter?.itemCount ?: 0
                // Arrows hide at the ends. With 5 items, position 0 hides the left arrow and
                // position 4 hides the right one.
                leftIndicator.visibility = if (position == 0) View.GONE else View.VISIBLE
                rightIndicator.visibility = if (position == adapterItemCount - 1) View.GONE else View.VISIBLE

                // The pager position is folded modulo pageCount. With pageCount 3, position 5
                // lights dot 2.
                pageIndicator.setCurrentIndex(position % viewModel.pageCount)
                // Stored so that a later initView restores the indicator to this page.
                viewModel.lastIndexOnPager = position
            }
        })

        leftIndicator.setOnClickListener {
            // Never moves below the first item.
            if (mainBannerPager.currentItem > 0) {
                mainBannerPager.currentItem = mainBannerPager.currentItem - 1
            }
        }

        rightIndicator.setOnClickListener {
            val next = mainBannerPager.currentItem + 1
            val adapterItemCount = mainBannerPager.adapter?.itemCount ?: 0
            // With 5 items and currentItem 4, next is 5 and exceeds 4, so the pager stays put.
            if (next <= adapterItemCount - 1) {
                mainBannerPager.currentItem = next
            }
        }
    }

    /**
     * 스레드 카테고리 영역을 준비하고 기본 데이터로 초기화합니다.
     */
    private fun setupThreadRecycler() {
        threadRecyclerView.layoutManager =
            LinearLayoutManager(threadRecyclerView.context, RecyclerView.VERTICAL, false)
        // The first list shows at most four threads.
        val threadAdapter = createThreadAdapter().apply {
            // apply 블록 안의 viewModel은 어댑터의 뷰 모델입니다.
            submitList(viewModel.threads.take(4))
            // RecyclerView delays restoring scroll state until the adapter has items.
            stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            // Label colours come from the sub-banner list so thread labels can match their boards.
            subBannerLabelColorInfos = viewModel.subBanner.getSubBoardLabelColorInfos()
        }
        // Tests the adapter view model's full thread list, not the four submitted, so the empty
        // state shows only when there are no threads at all.
        emptyThread.visibility = if (threadAdapter.viewModel.threads.isEmpty()) View.VISIBLE else View.GONE
        // The text is set even while hidden, so it is ready when the empty state appears.
        emptyThreadText.text = NUILocaleManager.localizedContext(threadAdapter.context)
            .getString(R.string.npres_community_no_main_news_type4)

        threadRecyclerView.visibility =
            if (threadAdapter.viewModel.threads.isEmpty()) View.GONE else View.VISIBLE
        threadRecyclerView.adapter = threadAdapter
        val decorator =
            DividerItemDecoration(threadRecyclerView.context, DividerItemDecoration.VERTICAL)
        // One dp in pixels, truncated. Density 2.75 gives a 2 px divider, and a density below 1.0
        // gives 0.
        val divider = GradientDrawable().apply {
            setColor(
                ContextCompat.getColor(
                    threadRecyclerView.context,
                    R.color.community_thread_divider_color
                )
            )
            // from dp to pixel
            setSize(0, threadRecyclerView.context.resources.displayMetrics.density.toInt())
        }
        // The drawable replaces the decoration's default divider.
        decorator.setDrawable(divider)
        // A repeated initView keeps the one divider it added first.
        if (threadRecyclerView.itemDecorationCount == 0) threadRecyclerView.addItemDecoration(decorator)
    }

    /**
     * 전체보기/닫기 같은 보조 버튼의 클릭 이벤트를 설정합니다.
     */
    private fun setupButtonActions() {
        // Close action: returns from a sub-board list to the default list.
        btnShowLeftImg.setOnClickListener {
            threadHeaderArea.visibility = View.GONE
            // resetThreads reports how many threads remain; a missing or different adapter counts
            // as 0 and shows the empty state.
            val currentCount =
                (threadRecyclerView.adapter as? NUICommunityHomeThreadAdapter)?.resetThreads() ?: 0
            emptyThread.visibility = if (currentCount > 0) View.GONE else View.VISIBLE
            emptyThreadText.text = NUILocaleManager.localizedContext(context)
                .getString(R.string.npres_community_no_main_news_type4)
            threadRecyclerView.visibility = if (currentCount > 0) View.VISIBLE else View.GONE
            // Clearing the selection means a later show-all click sends an empty board id and
            // title.
            viewModel.selectedSubBannerBoardId = ""
            viewModel.selectedSubBannerTitle = ""
        }
        btnShowAllArea.setOnClickListener {
            // Reports the board picked by the last TAB sub-banner click as a BOARD link.
            bannerClickListener(
                NUICommunityBanner(
                    linkType = NUICommunityBanner.LinkType.BOARD,
                    title = viewModel.selectedSubBannerTitle,
                    linkValue = viewModel.selectedSubBannerBoardId
                )
            )
        }
    }

    /**
     * Needs the view model and the banner listener, because bindSubBanners wires clicks to
     * bannerClickListener.
     */
    override fun setScreenOrientation(orientation: Int) {
        if (this::viewModel.isInitialized &&
            this::bannerClickListener.isInitialized
        ) {
            // Auto scroll is stopped before the pager's adapter is swapped, then started again at
            // the end.
            if (viewModel.isAutoScrollEnabled) stopBannerAutoScroll()
            mainBannerPager.adapter = createMainBannerAdapter()

            adjustMainBannerHeight(mainBannerArea, orientation)
            // Lays out at most four slots; a grid with fewer children lays out only those.
            updateSubBannerGrid(orientation, subBannerView.childCount.coerceAtMost(SUB_BANNER_COUNT))
            bindSubBanners(subBannerView, viewModel.subBanner, orientation)
            adjustSubBannerHeight(subBannerView, orientation)
            // Requests a new layout, because the grid and its children got new layout params
            // above.
            subBannerView.requestLayout()
            // Jumps without animation to the position the view model reports.
            mainBannerPager.setCurrentItem(viewModel.targetPosition, false)
            // 오토 스크롤이 활성화되어 있다면 다시 시작
            if (viewModel.isAutoScrollEnabled) {
                startBannerAutoScroll()
            }
        }
    }

    /**
     * 회전 상태에 맞춰 서브 배너 GridLayout의 행/열 구성을 재배치합니다.
     */
    private fun updateSubBannerGrid(orientation: Int, childN: Int) {
        // Landscape uses one row of four. Child 3 goes to row 0, column 3.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            for (idx in 0 until childN) {
                val slot = subBannerView.getChildAt(idx)
                val params = slot.layoutParams as GridLayout.LayoutParams
                params.rowSpec = GridLayout.spec(0, 1f)
                params.columnSpec = GridLayout.spec(idx, 1f)
                slot.layoutParams = params
            }
            // The grid's counts are set to match the specs just assigned.
            subBannerView.rowCount = LAND_ROW_COUNT
            subBannerView.columnCount = LAND_COLUMN_COUNT
        } else {
            for (idx in 0 until childN) {
                val slot = subBannerView.getChildAt(idx)
                val params = slot.layoutParams as GridLayout.LayoutParams
                // Portrait fills a 2x2 grid row by row. Child 2 goes to row 1, column 0, and child
                // 3 to row 1, column 1.
                params.columnSpec = GridLayout.spec(idx % 2, 1f)
                params.rowSpec = GridLayout.spec(idx / 2, 1f)
                slot.layoutParams = params
            }
            subBannerView.columnCount = PORT_COLUMN_COUNT
            subBannerView.rowCount = PORT_ROW_COUNT
        }
    }

    /**
     * Glide를 통해 서브 배너 이미지를 바인딩하고 클릭 리스너를 연결합니다.
     */
    private fun bindSubBanners(
        container: GridLayout,
        items: List<NUICommunityBanner>,
        orientation: Int,
    ) {
        // Always visits four slots; slots that are missing or are not an ImageView are skipped.
        repeat(SUB_BANNER_COUNT) { index ->
            (container.getChildAt(index) as? ImageView)?.let { view ->
                val banner = items.getOrNull(index)
                if (banner != null) {
                    // The view model picks the image URL for the given orientation.
                    val imageUrl = viewModel.selectBannerImageUrl(banner, orientation)

                    if (!imageUrl.isNullOrEmpty()) {
                        // Glide ties the load to the view's lifecycle.
                        Glide.with(view).load(imageUrl).into(view)
                    } else {
                        // A pending load from an earlier binding is cancelled so it cannot
                        // replace the default image later.
                        Glide.with(view).clear(view)
                        view.setImageResource(R.drawable.community_sub_banner_default)
                    }

                    // The outer listener is called first; a TAB banner then also records its board
                    // for the show-all button.
                    view.setOnClickListener {
                        bannerClickListener(banner)
                        if (banner.linkType == NUICommunityBanner.LinkType.TAB) {
                            // A null linkValue or title is stored as an empty string.
                            viewModel.selectedSubBannerBoardId = banner.linkValue.orEmpty()
                            viewModel.selectedSubBannerTitle = banner.title.orEmpty()
                        }
                    }
                } else {
                    // A slot with no banner loses its click handler and any earlier image, so a
                    // stale banner cannot stay visible or clickable.
                    view.setOnClickListener(null)
                    Glide.with(view).clear(view)
                    view.setImageResource(R.drawable.community_sub_banner_default)
                }
            }
        }
    }

    /**
     * 선택된 회전 모드에 맞춰 메인 배너의 비율을 재계산합니다.
     */
    private fun adjustMainBannerHeight(mainBanner: View, orientation: Int) {
        // The banner area must sit in a ConstraintLayout, or the cast throws. Its ratio string
        // comes from the view model.
        val params = mainBanner.layoutParams as ConstraintLayout.LayoutParams
        params.dimensionRatio = viewModel.calcMainBannerRatio(orientation)
        // The params are assigned again so the view picks up the changed ratio.
        mainBanner.layoutParams = params
    }

    /**
     * 서브 배너 영역의 비율을 회전 모드에 맞춰 조정합니다.
     */
    private fun adjustSubBannerHeight(grid: GridLayout, orientation: Int) {
        val params = grid.layoutParams as ConstraintLayout.LayoutParams
        // Same approach as the main banner: the view model computes the grid's ratio for the
        // orientation.
        params.dimensionRatio = viewModel.calcSubBannerRatio(orientation)
        grid.layoutParams = params
    }

    /**
     * 선택한 서브 배너 게시판에 대한 새로운 스레드 목록을 표시합니다.
     */
    override fun setSubBoardThreads(subBoardId: Int, threadsResponse: NUICommunityThreadsInfo) {
        // Ignored before setCommunityInfo has created a view model.
        if (!this::viewModel.isInitialized) return

        val adapter = threadRecyclerView.adapter as? NUICommunityHomeThreadAdapter
        // A missing board title becomes an empty string.
        viewModel.subBannerTitle = threadsResponse.boardTitle.orEmpty()

        // Threads flagged isAosHide are removed before the list is submitted, and the empty state
        // below checks the list that is shown.
        val shownThreads = threadsResponse.threads.filterNot { it.isAosHide }
        // With no thread adapter, nothing is submitted, but the views below still reflect the
        // filtered list.
        adapter?.submitList(shownThreads)
        emptyThread.visibility =
            if (shownThreads.isEmpty()) View.VISIBLE else View.GONE
        // Uses a different message from the default list's empty state.
        emptyThreadText.text = NUILocaleManager.localizedContext(context)
            .getString(R.string.npres_community_no_posts)
        threadRecyclerView.visibility =
            if (shownThreads.isEmpty()) View.GONE else View.VISIBLE
        // Shown for a sub-board list; the close handler hides it again.
        threadHeaderArea.visibility = View.VISIBLE
    }

    /**
     * Auto scroll stopped by a detach starts again when the view is attached once more.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The pager is found only inside initView's gate, so its being initialised implies the
        // view model exists too.
        if (this::mainBannerPager.isInitialized && viewModel.isAutoScrollEnabled) {
            startBannerAutoScroll()
        }
    }

    /**
     * 뷰가 분리될 때 배너 오토 스크롤을 중지합니다.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Before setCommunityInfo there is no view model and no auto scroll to stop.
        if (this::viewModel.isInitialized &&
            viewModel.isAutoScrollEnabled
        ) {
            stopBannerAutoScroll()
        }
    }

    /**
     * 구체 화면 별로 다른 ViewModel 생성 로직을 구현합니다.
     */
    protected abstract fun createViewModel(communityInfo: NUICommunityInfo): NUICommunityHomeBannerViewModelBase

    /**
     * 구체 화면 별로 다른 Adapter 생성 로직을 구현합니다.
     */
    protected abstract fun createMainBannerAdapter(): RecyclerView.Adapter<*>

    /**
     * 구체 화면 별로 다른 스레드 Adapter 생성 로직을 구현합니다.
     */
    protected abstract fun createThreadAdapter(): NUICommunityHomeThreadAdapter

    /**
     * 로깅에 사용할 TAG를 반환합니다.
     */
    protected abstract fun getLogTag(): String

    // Constant for banner counts
    private companion object {
        /**
         * Portrait 2x2 and landscape 1x4 both hold four cells, matching SUB_BANNER_COUNT.
         */
        const val PORT_ROW_COUNT = 2
        const val LAND_ROW_COUNT = 1
        const val PORT_COLUMN_COUNT = 2
        const val LAND_COLUMN_COUNT = 4
        /**
         * Upper bound on the sub-banner slots that are laid out and bound.
         */
        const val SUB_BANNER_COUNT = 4
    }
}
