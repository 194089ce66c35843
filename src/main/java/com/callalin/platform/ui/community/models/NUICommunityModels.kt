package com.callalin.platform.ui.community.models

/**
 * The community home as the community service sends it (JSON, parsed with Gson): main banners
 * (place1), sub-banners (place2) and threads (place3).
 */
data class NUICommunityInfo(
    val communityHome: NUICommunityHome? = null,
)

data class NUICommunityHome(
    val place1: NUICommunityBannerPlace? = null,
    val place2: NUICommunityBannerPlace? = null,
    val place3: NUICommunityThreadPlace? = null,
)

/**
 * A banner place; isRolling makes its banners scroll by themselves.
 */
data class NUICommunityBannerPlace(
    val banners: List<NUICommunityBanner> = emptyList(),
    val isRolling: Boolean = false,
)

data class NUICommunityThreadPlace(
    val threads: List<NUICommunityThread> = emptyList(),
)

/**
 * A banner: where it links (a board, or a tab that shows a board's threads), its images, the OS
 * it is for, and for a tab the label colour ("RRGGBB" or "AARRGGBB", '#' optional) of its
 * board's threads.
 */
data class NUICommunityBanner(
    val linkType: LinkType? = null,
    val title: String? = null,
    val linkValue: String? = null,
    val verticalImageUrl: String = "",
    val horizontalImageUrl: String = "",
    val osType: String? = null,
    val labelColor: String? = null,
) {
    enum class LinkType { BOARD, TAB }
}

data class NUICommunityThread(
    val threadId: Long = 0,
    val boardId: Int = 0,
    val boardTitle: String? = null,
    val title: String = "",
    val threadType: String? = null,
    val pictureCount: Int = 0,
    val videoCount: Int = 0,
    val isAosHide: Boolean = false,
)

/**
 * One board's threads, for the thread list under the board's header.
 */
data class NUICommunityThreadsInfo(
    val boardTitle: String? = null,
    val threads: List<NUICommunityThread> = emptyList(),
)

/**
 * (board id, ARGB hex) for each TAB banner that names its board and a label colour.
 */
fun List<NUICommunityBanner>.getSubBoardLabelColorInfos(): List<Pair<String, String>> =
    filter { it.linkType == NUICommunityBanner.LinkType.TAB }
        .mapNotNull { banner ->
            val boardId = banner.linkValue?.takeIf { it.isNotEmpty() } ?: return@mapNotNull null
            val color = banner.labelColor?.removePrefix("#")?.takeIf { it.length == 6 || it.length == 8 }
                ?: return@mapNotNull null
            boardId to (if (color.length == 6) "FF$color" else color).uppercase()
        }
