/*
 * STAND-IN for Google Play Games Services v2 (not served on Maven Central; a sign-in service).
 * Only the members the library calls. It keeps the player, achievements, scores, stats and events
 * in memory (PlayGamesStandIn) and answers through real play-services Tasks. See stubs/README.md.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

public final class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    AchievementsClient() {
    }

    public void unlock(String id) {
        unlockImmediate(id);
    }

    public Task<Void> unlockImmediate(String id) {
        return PlayGamesStandIn.answer("unlockImmediate", true, () -> {
            known(id, PlayGamesStandIn.getAchievement(id) != null);
            PlayGamesStandIn.updateAchievement(id, null, false);
            return null;
        });
    }

    public void increment(String id, int numSteps) {
        incrementImmediate(id, numSteps);
    }

    /** True when the achievement is unlocked now. */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        return PlayGamesStandIn.answer("incrementImmediate", true, () -> steps(id, numSteps, true));
    }

    public void setSteps(String id, int numSteps) {
        setStepsImmediate(id, numSteps);
    }

    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        return PlayGamesStandIn.answer("setStepsImmediate", true, () -> steps(id, numSteps, false));
    }

    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return PlayGamesStandIn.answer("load", true,
                () -> new AnnotatedData<>(new AchievementBuffer(PlayGamesStandIn.achievements())));
    }

    public Task<Intent> getAchievementsIntent() {
        return PlayGamesStandIn.answer("getAchievementsIntent", true, () -> new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    private static boolean steps(String id, int numSteps, boolean increment) {
        known(id, PlayGamesStandIn.getAchievement(id) != null);
        return PlayGamesStandIn.updateAchievement(id, numSteps, increment);
    }

    private static void known(String id, boolean known) {
        if (!known) {
            throw new IllegalArgumentException("unknown achievement: " + id);
        }
    }
}
