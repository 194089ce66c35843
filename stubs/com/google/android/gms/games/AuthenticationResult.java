/*
 * STAND-IN for Google Play Games Services v2 (not served on Maven Central; a sign-in service).
 * Only the members the library calls. It keeps the player, achievements, scores, stats and events
 * in memory (PlayGamesStandIn) and answers through real play-services Tasks. See stubs/README.md.
 */
package com.google.android.gms.games;

public final class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
