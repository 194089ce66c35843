/*
 * STAND-IN for Google Play Games Services v2 (not served on Maven Central; a sign-in service).
 * Only the members the library calls. It keeps the player, achievements, scores, stats and events
 * in memory (PlayGamesStandIn) and answers through real play-services Tasks. See stubs/README.md.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public final class GamesSignInClient {
    GamesSignInClient() {
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return PlayGamesStandIn.answer("isAuthenticated", false, () -> new AuthenticationResult(PlayGamesStandIn.isSignedIn()));
    }

    public Task<AuthenticationResult> signIn() {
        return PlayGamesStandIn.answer("signIn", false, () -> new AuthenticationResult(PlayGamesStandIn.signIn()));
    }
}
