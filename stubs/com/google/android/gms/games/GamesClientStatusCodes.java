/*
 * STAND-IN for Google Play Games Services v2 (not served on Maven Central; a sign-in service).
 * Only the members the library calls. It keeps the player, achievements, scores, stats and events
 * in memory (PlayGamesStandIn) and answers through real play-services Tasks. See stubs/README.md.
 */
package com.google.android.gms.games;

public final class GamesClientStatusCodes {
    private GamesClientStatusCodes() {
    }

    /** Names for the statuses the library tells apart. */
    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case PlayGamesStandIn.SIGN_IN_REQUIRED: return "SIGN_IN_REQUIRED";
            case 26502: return "CLIENT_RECONNECT_REQUIRED";
            case 26504: case 26506: return "NETWORK_FAILURE";
            case 26507: return "LICENSE_CHECK_FAILED";
            case 26508: return "APP_MISCONFIGURED";
            case 26509: return "GAME_NOT_FOUND";
            case 26703: return "CONSENT_REQUIRED";
            default: return "unknown status code: " + statusCode;
        }
    }
}
