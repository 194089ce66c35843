/*
 * Builds a screen that shows a community home parsed from the bundled JSON and records each thing
 * it shows, in order, in shown. Tapping a banner builds a board URL from the banner's link value,
 * opens it with NUIWeb.showWeb, and logs both the opening and the close. Tapping a thread builds a
 * thread URL from the thread's id, opens it in threadWeb, and logs the close by screen name. The
 * data and both listeners are set before initView is called. Every activity result is passed on to
 * NPActivityResultManager.
 */
package com.callalin.example

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import com.callalin.platform.ui.board.NUIWeb
import com.callalin.platform.ui.community.NUICommunityHomeType6View
import com.callalin.platform.ui.community.models.NUICommunityInfo
import com.callalin.platform.ui.web.NUIWebInfo
import com.google.gson.Gson
import kr.co.callalin.mdev.android.activity.NPActivityResultManager
import kr.co.callalin.npaccount.web.GSInAppWeb

/**
 * A game's screen that uses the library: the community home with the community data it carries;
 * a banner opens its board in a web dialog, a thread opens in the in-app web.
 */
class ExampleGameActivity : Activity() {

    /** What the screen showed, in order. */
    val shown = mutableListOf<String>()

    /**
     * Assigned only in onCreate, so reading it before the activity is created throws
     * UninitializedPropertyAccessException; the test reads it after setup.
     */
    lateinit var communityView: NUICommunityHomeType6View
        private set

    /**
     * One in-app web serves every thread tap; the test finds its fragment by the tag "thread" and
     * closes it through this field.
     */
    val threadWeb = GSInAppWeb(Rect(0, 0, 0, 0), "thread")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        communityView = NUICommunityHomeType6View(this)
        setContentView(communityView)
        // Gson maps the JSON's field names onto NUICommunityInfo; malformed text would throw here
        // and stop onCreate.
        communityView.setCommunityInfo(Gson().fromJson(COMMUNITY_JSON, NUICommunityInfo::class.java))
        communityView.setBannerListener { banner ->
            val url = "$COMMUNITY_URL/board/${banner.linkValue}"
            shown += "web dialog: ${banner.title} $url"
            // The close callback's second argument is ignored; only the URL it reports is logged.
            NUIWeb.showWeb(this, NUIWebInfo(url = url, title = banner.title)) { closedUrl, _ ->
                shown += "web dialog closed: $closedUrl"
            }
        }
        communityView.setThreadListener { thread ->
            val url = "$COMMUNITY_URL/thread/${thread.threadId}"
            shown += "in-app web: ${thread.title} $url"
            // The close listener is set on every tap, before show, so it is in place whenever the
            // page closes.
            threadWeb.setOnCloseListener { shown += "in-app web closed: ${it.screenName}" }
            threadWeb.show(this, url)
        }
        communityView.initView()
        // Added after initView returns, so it comes before the entries of any later tap.
        shown += "community home"
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * The base of every URL that the two listeners build.
         */
        const val COMMUNITY_URL = "https://community.example.com"

        /** A little community home, as the community service sends it. */
        val COMMUNITY_JSON = """
            {"communityHome": {
              "place1": {"isRolling": false, "banners": [
                {"linkType": "BOARD", "title": "Patch notes", "linkValue": "11"},
                {"linkType": "BOARD", "title": "Events", "linkValue": "12"},
                {"linkType": "BOARD", "title": "Guides", "linkValue": "13"},
                {"linkType": "BOARD", "title": "Fan art", "linkValue": "14"},
                {"linkType": "BOARD", "title": "Q&A", "linkValue": "15"},
                {"linkType": "BOARD", "title": "Tips", "linkValue": "16"},
                {"linkType": "BOARD", "title": "Season 2", "linkValue": "17"}]},
              "place2": {"banners": [
                {"linkType": "TAB", "title": "News", "linkValue": "21", "labelColor": "#3366CC"},
                {"linkType": "TAB", "title": "Community", "linkValue": "22", "labelColor": "#2E7D32"},
                {"linkType": "BOARD", "title": "Support", "linkValue": "23"},
                {"linkType": "BOARD", "title": "Shop", "linkValue": "24"}]},
              "place3": {"threads": [
                {"threadId": 501, "boardId": 21, "boardTitle": "News", "title": "Maintenance on Thursday", "threadType": "NORMAL"},
                {"threadId": 502, "boardId": 22, "boardTitle": "Community", "title": "Best team for the new raid?", "threadType": "SURVEY"},
                {"threadId": 503, "boardId": 22, "boardTitle": "Community", "title": "My first legendary", "pictureCount": 2}]}}}
        """.trimIndent()
    }
}
