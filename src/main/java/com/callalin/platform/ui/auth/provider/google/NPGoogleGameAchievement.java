package com.callalin.platform.ui.auth.provider.google;

/**
 * One achievement as the game gets it (JSON). Steps are set only for incremental ones.
 */
public class NPGoogleGameAchievement {
    public String achievementID;
    public String name;
    public int type;
    public int state;
    public int currentSteps;
    public int totalSteps;
}
