/*
 * STAND-IN for Google Play Games Services v2 (not served on Maven Central; a sign-in service).
 * Only the members the library calls. It keeps the player, achievements, scores, stats and events
 * in memory (PlayGamesStandIn) and answers through real play-services Tasks. See stubs/README.md.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.playergameevent.PlayerGameEvent;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The service's side, set by the tests: the account on the device (who a sign-in signs in),
 * whether that player is signed in already, the game's achievements, the player's stats, and a
 * status that a named call fails with once. The clients compute the rest.
 */
public final class PlayGamesStandIn {
    /** Status of a call made while no player is signed in. */
    public static final int SIGN_IN_REQUIRED = 4;

    private static Player deviceAccount;
    private static boolean signedIn;
    private static PlayerStats playerStats;
    private static boolean initialized;
    private static final Map<String, Achievement> achievements = new LinkedHashMap<>();
    private static final Map<String, Long> bestScores = new HashMap<>();
    private static final Map<String, Long> scoreTimes = new HashMap<>();
    private static final Map<String, Integer> failures = new HashMap<>();
    private static final List<PlayerGameEvent> recordedEvents = new ArrayList<>();
    private static final List<PlayerGameEvent> uploadedEvents = new ArrayList<>();

    private PlayGamesStandIn() {
    }

    /** Clears everything: no account, nobody signed in, no achievements, scores or events. */
    public static synchronized void reset() {
        deviceAccount = null;
        signedIn = false;
        playerStats = null;
        initialized = false;
        achievements.clear();
        bestScores.clear();
        scoreTimes.clear();
        failures.clear();
        recordedEvents.clear();
        uploadedEvents.clear();
    }

    /** The account a sign-in signs in (null: a sign-in ends not authenticated). */
    public static synchronized void setDeviceAccount(Player player, boolean alreadySignedIn) {
        deviceAccount = player;
        signedIn = player != null && alreadySignedIn;
    }

    /** The player signs out on the service's side (for example from the Play Games app). */
    public static synchronized void signOut() {
        signedIn = false;
    }

    public static synchronized void defineAchievement(String id, String name, int type, int totalSteps) {
        achievements.put(id, new Achievement(id, name, type, Achievement.STATE_REVEALED, 0, totalSteps));
    }

    public static synchronized void setPlayerStats(PlayerStats stats) {
        playerStats = stats;
    }

    /** The next call of that name (for example "unlockImmediate") fails with the status. */
    public static synchronized void failNext(String call, int statusCode) {
        failures.put(call, statusCode);
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized Achievement getAchievement(String id) {
        return achievements.get(id);
    }

    public static synchronized Long getBestScore(String leaderboardId) {
        return bestScores.get(leaderboardId);
    }

    public static synchronized List<PlayerGameEvent> getRecordedEvents() {
        return new ArrayList<>(recordedEvents);
    }

    public static synchronized List<PlayerGameEvent> getUploadedEvents() {
        return new ArrayList<>(uploadedEvents);
    }

    // What the clients use.

    static synchronized void initialize() {
        initialized = true;
    }

    static synchronized boolean isSignedIn() {
        return signedIn;
    }

    static synchronized boolean signIn() {
        signedIn = deviceAccount != null;
        return signedIn;
    }

    static synchronized Player player() {
        return signedIn ? deviceAccount : null;
    }

    static synchronized PlayerStats stats() {
        return playerStats;
    }

    /** The failure set for the call, else a signed-in check when the call needs one. */
    static synchronized Exception failure(String call, boolean needsSignIn) {
        Integer status = failures.remove(call);
        if (status == null && needsSignIn && !signedIn) {
            status = SIGN_IN_REQUIRED;
        }
        return status == null ? null : new ApiException(new Status(status));
    }

    static <T> Task<T> answer(String call, boolean needsSignIn, java.util.concurrent.Callable<T> result) {
        Exception failure = failure(call, needsSignIn);
        if (failure != null) {
            return Tasks.forException(failure);
        }
        try {
            synchronized (PlayGamesStandIn.class) {
                return Tasks.forResult(result.call());
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    static synchronized List<Achievement> achievements() {
        return new ArrayList<>(achievements.values());
    }

    /** Unlocks, or adds steps (an incremental achievement unlocks at its total); false: unknown id. */
    static synchronized boolean updateAchievement(String id, Integer steps, boolean increment) {
        Achievement a = achievements.get(id);
        if (a == null) {
            return false;
        }
        int current = a.getCurrentSteps();
        if (steps != null) {
            current = Math.min(a.getTotalSteps(), increment ? current + steps : Math.max(current, steps));
        }
        boolean unlocked = steps == null || current >= a.getTotalSteps() || a.getState() == Achievement.STATE_UNLOCKED;
        achievements.put(id, new Achievement(id, a.getName(), a.getType(),
                unlocked ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED, current, a.getTotalSteps()));
        return unlocked;
    }

    /** Keeps the player's best (highest) score of each leaderboard. */
    static synchronized void submitScore(String leaderboardId, long score) {
        Long best = bestScores.get(leaderboardId);
        if (best == null || score > best) {
            bestScores.put(leaderboardId, score);
            scoreTimes.put(leaderboardId, System.currentTimeMillis());
        }
    }

    static synchronized Long scoreTime(String leaderboardId) {
        return scoreTimes.get(leaderboardId);
    }

    static synchronized void record(List<PlayerGameEvent> events) {
        recordedEvents.addAll(events);
    }

    static synchronized void uploadEvents() {
        uploadedEvents.addAll(recordedEvents);
        recordedEvents.clear();
    }
}
