/*
 * STAND-IN for Google Play Games Services v2 (not served on Maven Central; a sign-in service).
 * Only the members the library calls. It keeps the player, achievements, scores, stats and events
 * in memory (PlayGamesStandIn) and answers through real play-services Tasks. See stubs/README.md.
 */
package com.google.android.gms.games;

import android.net.Uri;

public final class Player {
    private final String playerId;
    private final String displayName;
    private final Uri iconImageUri;
    private final Uri hiResImageUri;

    public Player(String playerId, String displayName, Uri iconImageUri, Uri hiResImageUri) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.iconImageUri = iconImageUri;
        this.hiResImageUri = hiResImageUri;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getIconImageUri() {
        return iconImageUri;
    }

    public Uri getHiResImageUri() {
        return hiResImageUri;
    }
}
