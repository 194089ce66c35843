/*
 * STAND-IN for Google Play Games Services v2 (not served on Maven Central; a sign-in service).
 * Only the members the library calls. It keeps the player, achievements, scores, stats and events
 * in memory (PlayGamesStandIn) and answers through real play-services Tasks. See stubs/README.md.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.playergameevent.PlayerGameEvent;

import java.util.Collections;
import java.util.List;

/** Events are kept until an upload is requested. */
public final class GameStatsClient {
    GameStatsClient() {
    }

    public void recordEvent(PlayerGameEvent event) {
        recordEvents(Collections.singletonList(event));
    }

    public void recordEvents(List<PlayerGameEvent> events) {
        if (PlayGamesStandIn.failure("recordEvents", true) == null) {
            PlayGamesStandIn.record(events);
        }
    }

    public void requestEventsUpload() {
        if (PlayGamesStandIn.failure("requestEventsUpload", true) == null) {
            PlayGamesStandIn.uploadEvents();
        }
    }
}
