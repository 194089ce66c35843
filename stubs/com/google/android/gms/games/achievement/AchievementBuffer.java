/*
 * STAND-IN for Google Play Games Services v2 (not served on Maven Central; a sign-in service).
 * Only the members the library calls. It keeps the player, achievements, scores, stats and events
 * in memory (PlayGamesStandIn) and answers through real play-services Tasks. See stubs/README.md.
 */
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The loaded achievements; close() releases them. */
public final class AchievementBuffer implements Iterable<Achievement> {
    private final List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    @Override
    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    public void close() {
        achievements.clear();
    }
}
