package com.callalin.platform.ui.support.stats

import android.os.Bundle

/**
 * A player game event: its name and its properties (string, boolean, long or double values).
 */
interface NUIPlayerGameEvent {
    val eventName: String
    val eventProperties: Bundle?
}
