/*
 * Runs NPGoogleGame under Robolectric against PlayGamesStandIn, which is reset before each test
 * and given a device player and two achievements. Every call answers through one NPAuthListener
 * that appends to answers, so tests read results by position or with last(). Some calls answer
 * later on the main looper, so the test calls idle() after them. Calls asserted without idle()
 * answer before they return. newGame puts the game app id into the host app config before it
 * builds the plugin, so the constructor already sees it.
 */
package com.callalin.platform.ui.auth.provider.google

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import com.callalin.core.android.NXPApplicationConfigManager
import com.callalin.core.requestpostman.constants.NXToyErrorCode
import com.callalin.platform.ui.testing.HostApp
import com.callalin.platform.ui.testing.idle
import com.google.android.gms.games.Player
import com.google.android.gms.games.PlayGamesStandIn
import com.google.android.gms.games.achievement.Achievement
import com.google.android.gms.games.stats.PlayerStats
import com.google.gson.JsonParser
import kr.co.callalin.android.sns.NPAuthListener
import kr.co.callalin.mdev.android.activity.NPActivityResultManager
import kr.co.callalin.npaccount.games.stats.NPPlayerGameEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class NPGoogleGameTest {
    /**
     * One recorded listener answer. result is nullable, so the success checks unwrap it with !!.
     */
    private data class Answer(val code: Int, val message: String, val result: Bundle?)

    private val answers = mutableListOf<Answer>()
    private val listener = NPAuthListener { code, message, result -> answers += Answer(code, message, result) }
    private lateinit var controller: ActivityController<Activity>
    private val activity get() = controller.get()
    /**
     * The player that every sign-in returns. Its id, name and first image URI come back in the
     * login, user-info and leaderboard results below.
     */
    private val alice = Player("player-1", "Alice", Uri.parse("https://img.test/a.png"), Uri.parse("https://img.test/a-hi.png"))

    @Before
    fun setUp() {
        // Reset runs first, so sign-in state, queued failures and recorded events from an earlier
        // test do not carry over.
        PlayGamesStandIn.reset()
        PlayGamesStandIn.setDeviceAccount(alice, false)
        PlayGamesStandIn.defineAchievement("first", "First win", Achievement.TYPE_STANDARD, 0)
        // Incremental achievement with 10 total steps. The first test adds 3 steps and then
        // expects currentSteps 3 and totalSteps 10.
        PlayGamesStandIn.defineAchievement("collector", "Collector", Achievement.TYPE_INCREMENTAL, 10)
        controller = Robolectric.buildActivity(Activity::class.java).setup()
    }

    /**
     * An empty appId is the no-app-id case used in the guard test. The idle() after construction
     * runs main-looper work queued by the constructor before the test goes on.
     */
    private fun newGame(appId: String = "1234567"): NPGoogleGame {
        HostApp.start(NXPApplicationConfigManager.META_GOOGLE_GAME_APP_ID to appId)
        return NPGoogleGame(activity).also { idle() }
    }

    /**
     * Returns a plugin already signed in as the device player. The login answer is cleared, so
     * answers holds only what the test itself triggers.
     */
    private fun signedIn(): NPGoogleGame = newGame().also { it.login(activity, listener); idle(); answers.clear() }

    private fun last() = answers.last()

    @Test
    fun loginThenAchievementsAndScoresComeBackAsJson() {
        val game = newGame()
        assertTrue(PlayGamesStandIn.isInitialized())
        assertFalse(game.isConnected)
        game.login(activity, listener)
        idle()
        // The login bundle carries the player id under KEY_ID and the display name under
        // KEY_PERSON_NAME, and gcId and name mirror these values.
        assertEquals(0, last().code)
        assertEquals("player-1", last().result!!.getString("KEY_ID"))
        assertEquals("Alice", last().result!!.getString("KEY_PERSON_NAME"))
        assertTrue(game.isConnected)
        assertEquals("player-1" to "Alice", game.gcId to game.name)

        // Five calls are queued before a single idle(). answers[0] is the login, so drop(1) leaves
        // these five in call order, all with code 0, and answers[3] is the loadAchievementData
        // answer.
        game.unlockAchievementImmediate(activity, "first", listener)
        game.incrementAchievementImmediate(activity, "collector", 3, listener)
        game.loadAchievementData(activity, true, listener)
        game.submitScoreImmediate(activity, "weekly", 500, listener)
        game.loadCurrentPlayerLeaderboardScore(activity, "weekly", 0, 0, listener)
        idle()
        assertEquals(listOf(0, 0, 0, 0, 0), answers.drop(1).map { it.code })
        // KEY_ACH_LIST holds a JSON object with an achievements array. Index 0 is read as "first",
        // which is now unlocked, and index 1 as "collector", at 3 of 10 steps.
        val achievements = JsonParser.parseString(answers[3].result!!.getString("KEY_ACH_LIST")).asJsonObject["achievements"].asJsonArray
        assertEquals(Achievement.STATE_UNLOCKED, achievements[0].asJsonObject["state"].asInt)
        assertEquals(3, achievements[1].asJsonObject["currentSteps"].asInt)
        assertEquals(10, achievements[1].asJsonObject["totalSteps"].asInt)
        // KEY_PLAYER_SCORE wraps a score object. It holds the 500 submitted above, the player's
        // display name and the first of the player's two image URIs.
        val score = JsonParser.parseString(last().result!!.getString("KEY_PLAYER_SCORE")).asJsonObject["score"].asJsonObject
        assertEquals(500, score["rawScore"].asLong)
        assertEquals("Alice", score["scoreHolderDisplayName"].asString)
        assertEquals("https://img.test/a.png", score["scoreHolderIconImageUrl"].asString)
    }

    @Test
    fun userInfoTokenAndTheUnsupportedCalls() {
        // getUserInfo needs an idle() before its answer arrives. getAccessToken, isConnect,
        // logout, disconnect and getFriends are asserted at once, so they answer before returning.
        val game = signedIn()
        game.getUserInfo(activity, listener)
        idle()
        assertEquals("https://img.test/a.png", last().result!!.getString("KEY_PICTURE_URL"))
        game.getAccessToken(activity, listener)
        assertEquals("googlegame", last().result!!.getString("KEY_SNS_NAME"))
        game.isConnect(activity, listener)
        assertEquals(0, last().code)
        // logout, disconnect and getFriends are unsupported and each answers 90200. logout also
        // carries the npres_not_supported_since_gpg_v2 string. None of them signs the player out,
        // as the final isConnected check shows.
        game.logout(activity, listener)
        assertEquals(90200, last().code)
        assertEquals(activity.getString(com.callalin.platform.ui.R.string.npres_not_supported_since_gpg_v2), last().message)
        game.disconnect(listener)
        assertEquals(90200, last().code)
        // Starts at -1, so the assertion also proves that the friends callback ran.
        var friends = -1
        game.getFriends(activity, false) { code, _, _, _ -> friends = code }
        assertEquals(90200, friends)
        assertTrue(game.isConnected)
    }

    /**
     * Checks which guard answers first. With no app id, even login answers 90200. With an app id
     * but no sign-in, submitScoreImmediate answers GOOGLE_NOT_CONNECTED. When signed in but given
     * a finishing activity, each call answers its own fail code.
     */
    @Test
    fun guardsAnswerInOrderNoAppIdThenNotConnectedThenActivity() {
        val noId = newGame(appId = "")
        noId.login(activity, listener)
        noId.unlockAchievementImmediate(activity, "first", listener)
        // No idle() is needed here, because both guard answers arrive synchronously.
        assertEquals(listOf(90200, 90200), answers.map { it.code })

        val game = newGame()
        game.submitScoreImmediate(activity, "weekly", 1, listener)
        assertEquals(NXToyErrorCode.GOOGLE_NOT_CONNECTED.code, last().code)

        game.login(activity, listener)
        idle()
        // A second activity that is already finishing. The calls given it answer at once with a
        // code specific to each call.
        val finished = Robolectric.buildActivity(Activity::class.java).setup().get().also { it.finish() }
        game.getPlayerStats(finished, true, listener)
        assertEquals(NXToyErrorCode.GOOGLE_PLAYER_STATS_FAIL.code, last().code)
        game.setStepsAchievementImmediate(finished, "collector", 2, listener)
        assertEquals(NXToyErrorCode.GOOGLE_GAME_SET_STEPS_ACHIEVEMENT_IMMEDIATE_FAIL.code, last().code)
    }

    @Test
    fun statusCodesMapAndReconnectRequiredSignsInAgain() {
        val game = signedIn()
        // failNext makes the next call of that name fail with the given status. Status 26504
        // becomes GOOGLE_GAME_NETWORK_FAILURE, and the status is added to the message in the form
        // " (statusCode: 26504)".
        PlayGamesStandIn.failNext("unlockImmediate", 26504)
        game.unlockAchievementImmediate(activity, "first", listener)
        idle()
        assertEquals(NXToyErrorCode.GOOGLE_GAME_NETWORK_FAILURE.code, last().code)
        assertEquals(NPGoogleGame.STR_GOOGLEGAME_NETWORK_FAILURE + " (statusCode: 26504)", last().message)

        // Status 40 yields the increment call's own fail code,
        // GOOGLE_GAME_INCREMENT_ACHIEVEMENT_IMMEDIATE_FAIL.
        PlayGamesStandIn.failNext("incrementImmediate", 40)
        game.incrementAchievementImmediate(activity, "collector", 1, listener)
        idle()
        assertEquals(NXToyErrorCode.GOOGLE_GAME_INCREMENT_ACHIEVEMENT_IMMEDIATE_FAIL.code, last().code)

        // Status 26502 answers GOOGLE_NOT_CONNECTED and also starts a fresh sign-in. runOneTask
        // runs only the first queued task, where the answer has arrived and isConnected is false.
        // The later full idle() finishes sign-in and restores the player.
        PlayGamesStandIn.failNext("submitScoreImmediate", 26502)
        game.submitScoreImmediate(activity, "weekly", 9, listener)
        shadowOf(android.os.Looper.getMainLooper()).runOneTask()
        assertEquals(NXToyErrorCode.GOOGLE_NOT_CONNECTED.code, last().code)
        assertFalse(game.isConnected)
        idle()
        assertTrue(game.isConnected)
        assertEquals("player-1", game.gcId)
    }

    /**
     * The screens start for result. Feeding a result code back through NPActivityResultManager, as
     * the host activity does, runs the plugin's callback, which turns the code into a listener
     * code.
     */
    @Test
    fun screenResultsMapToCodes() {
        val game = signedIn()
        game.showAchievement(activity, listener)
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(NPGoogleGame.REQUEST_ACHIEVEMENTS, started.requestCode)
        NPActivityResultManager.getInstance().onActivityResult(started.requestCode, NPGoogleGame.CODE_GOOGLEGAME_SIGN_IN_FAILED, null)
        assertEquals(NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.code, last().code)

        // RESULT_CANCELED counts as success with code 0. The reconnect and network codes map to
        // their own error codes. Any other code, 10005 here, becomes 90202, and the raw code
        // appears in the message.
        val expected = mapOf(
            Activity.RESULT_CANCELED to 0,
            NPGoogleGame.CODE_GOOGLEGAME_RECONNECT_REQUIRED to NXToyErrorCode.GOOGLE_GAME_RECONNECT_REQUIRED.code,
            NPGoogleGame.CODE_GOOGLEGAME_NETWORK_FAILURE to NXToyErrorCode.GOOGLE_GAME_NETWORK_FAILURE.code,
            10005 to 90202,
        )
        // Each round shows the leaderboard again, because NPActivityResultManager removes a
        // callback after it runs once.
        for ((resultCode, code) in expected) {
            game.showLeaderBoard(activity, "weekly", listener)
            idle()
            val leaderboard = shadowOf(activity).nextStartedActivityForResult
            assertEquals("weekly", leaderboard.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"))
            NPActivityResultManager.getInstance().onActivityResult(leaderboard.requestCode, resultCode, null)
            assertEquals(code, last().code)
        }
        assertEquals("unknown error. google error code:10005", last().message)
        // showAllLeaderBoard starts the same screen but puts no leaderboard id extra on the
        // intent.
        game.showAllLeaderBoard(activity, listener)
        idle()
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"))
    }

    @Test
    fun eventsKeepTheirPropertyTypesAndStatsComeAsJson() {
        val game = signedIn()
        // The second event has a blank name, and only "stage" and "quit" end up recorded. Property
        // values keep their JSON kind: a string, a boolean, 12.5 as a Double and 3 as a Long.
        game.recordPlayerGameEvents(activity, NPPlayerGameEvent.listFromJson(
            """[{"eventName":"stage","eventProperties":{"name":"boss","hard":true,"time":12.5,"tries":3}}, {"eventName":" "}]"""))
        // An event with null properties is still recorded.
        game.recordPlayerGameEvent(activity, "quit", null)
        val events = PlayGamesStandIn.getRecordedEvents()
        assertEquals(listOf("stage", "quit"), events.map { it.eventName })
        assertEquals(mapOf("name" to "boss", "hard" to true, "time" to 12.5, "tries" to 3L), events[0].properties)
        // The upload sends both recorded events.
        game.requestPlayerGameEventsUpload(activity)
        assertEquals(2, PlayGamesStandIn.getUploadedEvents().size)

        // With no stats set, the answer is GOOGLE_PLAYER_STATS_NULL. Once stats are set,
        // KEY_PLAYER_STATS holds them as JSON, for example numberOfSessions 40 and
        // averageSessionLength 31.5.
        game.getPlayerStats(activity, true, listener)
        idle()
        assertEquals(NXToyErrorCode.GOOGLE_PLAYER_STATS_NULL.code, last().code)
        PlayGamesStandIn.setPlayerStats(PlayerStats(31.5f, 2, 1, 40, 0.5f, 0.25f))
        game.getPlayerStats(activity, true, listener)
        idle()
        val stats = JsonParser.parseString(last().result!!.getString("KEY_PLAYER_STATS")).asJsonObject
        assertEquals(40, stats["numberOfSessions"].asInt)
        assertEquals(31.5f, stats["averageSessionLength"].asFloat)
    }

    /**
     * A pause and resume makes the plugin check sign-in again. A failed check (26504) keeps the
     * player connected. A real sign-out clears isConnected and sets gcId to an empty string.
     */
    @Test
    fun resumeKeepsThePlayerOnAFailedCheckAndDropsItWhenSignedOut() {
        val game = signedIn()
        PlayGamesStandIn.failNext("isAuthenticated", 26504)
        controller.pause().resume()
        idle()
        assertTrue(game.isConnected)

        PlayGamesStandIn.signOut()
        controller.pause().resume()
        idle()
        assertFalse(game.isConnected)
        assertEquals("", game.gcId)
    }
}
