/*
 * STAND-IN for Google Play Games Services v2 (not served on Maven Central; a sign-in service).
 * Only the members the library calls. It keeps the player, achievements, scores, stats and events
 * in memory (PlayGamesStandIn) and answers through real play-services Tasks. See stubs/README.md.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;

public final class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    LeaderboardsClient() {
    }

    public void submitScore(String leaderboardId, long score) {
        submitScoreImmediate(leaderboardId, score);
    }

    public Task<Void> submitScoreImmediate(String leaderboardId, long score) {
        return PlayGamesStandIn.answer("submitScoreImmediate", true, () -> {
            PlayGamesStandIn.submitScore(leaderboardId, score);
            return null;
        });
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return PlayGamesStandIn.answer("getLeaderboardIntent", true,
                () -> new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return PlayGamesStandIn.answer("getAllLeaderboardsIntent", true, () -> new Intent(ACTION_SHOW_LEADERBOARD));
    }

    /** The player's best score; the only player here, so rank 1. Null when none was submitted. */
    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span,
                                                                                 int leaderboardCollection) {
        return PlayGamesStandIn.answer("loadCurrentPlayerLeaderboardScore", true, () -> {
            Long best = PlayGamesStandIn.getBestScore(leaderboardId);
            Player player = PlayGamesStandIn.player();
            return new AnnotatedData<>(best == null ? null : new LeaderboardScore(1, best,
                    PlayGamesStandIn.scoreTime(leaderboardId), player));
        });
    }
}
