/*
 * Declares what a game calls on a community home view, and how one board's threads, keyed by board
 * id, come back to it from a sub-banner.
 */
package com.callalin.platform.ui.community.interfaces

import com.callalin.platform.ui.community.models.NUICommunityBanner
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.community.models.NUICommunityThread
import com.callalin.platform.ui.community.models.NUICommunityThreadsInfo

/**
 * A community home view as a game uses it.
 */
interface NUICommunityContentView {
    fun setCommunityInfo(communityInfo: NUICommunityInfo?)
    fun setBannerListener(listener: ((NUICommunityBanner) -> Unit)?)
    fun setThreadListener(listener: ((NUICommunityThread) -> Unit)?)
    fun initView()
    fun setScreenOrientation(orientation: Int)
    fun setSubBoardThreads(subBoardId: Int, threadsResponse: NUICommunityThreadsInfo)
}

/**
 * Where a sub-banner's board threads come back to.
 */
interface NUICommunitySubBannerCallback {
    /**
     * Same signature as the content view's method, so one override serves both interfaces in a
     * view that implements them.
     */
    fun setSubBoardThreads(subBoardId: Int, threadsResponse: NUICommunityThreadsInfo)
}
