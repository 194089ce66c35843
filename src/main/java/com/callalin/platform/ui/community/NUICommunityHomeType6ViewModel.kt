/*
 * Home type 6 view model: the base banner view model with 6 passed in.
 */
package com.callalin.platform.ui.community

import com.callalin.platform.ui.community.models.NUICommunityInfo

class NUICommunityHomeType6ViewModel(communityInfo: NUICommunityInfo) :
    NUICommunityHomeBannerViewModelBase(communityInfo, 6)
