/*
 * STAND-IN for Google Play Games Services v2 (not served on Maven Central; a sign-in service).
 * Only the members the library calls. It keeps the player, achievements, scores, stats and events
 * in memory (PlayGamesStandIn) and answers through real play-services Tasks. See stubs/README.md.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public final class LeaderboardScore {
    private final long rank;
    private final long rawScore;
    private final long timestampMillis;
    private final Player scoreHolder;

    public LeaderboardScore(long rank, long rawScore, long timestampMillis, Player scoreHolder) {
        this.rank = rank;
        this.rawScore = rawScore;
        this.timestampMillis = timestampMillis;
        this.scoreHolder = scoreHolder;
    }

    public String getDisplayRank() {
        return String.valueOf(rank);
    }

    public String getDisplayScore() {
        return String.valueOf(rawScore);
    }

    public long getRank() {
        return rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getScoreHolderDisplayName() {
        return scoreHolder == null ? null : scoreHolder.getDisplayName();
    }

    public String getScoreTag() {
        return null;
    }

    public long getTimestampMillis() {
        return timestampMillis;
    }

    public Player getScoreHolder() {
        return scoreHolder;
    }
}
