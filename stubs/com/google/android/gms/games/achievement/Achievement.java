/*
 * STAND-IN for Google Play Games Services v2 (not served on Maven Central; a sign-in service).
 * Only the members the library calls. It keeps the player, achievements, scores, stats and events
 * in memory (PlayGamesStandIn) and answers through real play-services Tasks. See stubs/README.md.
 */
package com.google.android.gms.games.achievement;

public final class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    private final String name;
    private final int type;
    private final int state;
    private final int currentSteps;
    private final int totalSteps;

    public Achievement(String achievementId, String name, int type, int state, int currentSteps, int totalSteps) {
        this.achievementId = achievementId;
        this.name = name;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }
}
