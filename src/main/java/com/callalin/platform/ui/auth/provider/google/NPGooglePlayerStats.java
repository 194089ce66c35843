package com.callalin.platform.ui.auth.provider.google;

/**
 * The player's stats as the game gets them (JSON).
 */
public class NPGooglePlayerStats {
    public float averageSessionLength;
    public int daysSinceLastPlayed;
    public int numberOfPurchases;
    public int numberOfSessions;
    public float sessionPercentile;
    public float spendPercentile;
}
