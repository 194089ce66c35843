/*
 * STAND-IN for Google Play Games Services v2 (not served on Maven Central; a sign-in service).
 * Only the members the library calls. It keeps the player, achievements, scores, stats and events
 * in memory (PlayGamesStandIn) and answers through real play-services Tasks. See stubs/README.md.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public final class PlayersClient {
    PlayersClient() {
    }

    public Task<Player> getCurrentPlayer() {
        return PlayGamesStandIn.answer("getCurrentPlayer", true, PlayGamesStandIn::player);
    }

    public Task<AnnotatedData<Player>> getCurrentPlayer(boolean forceReload) {
        return PlayGamesStandIn.answer("getCurrentPlayer", true, () -> new AnnotatedData<>(PlayGamesStandIn.player()));
    }
}
