/*
 * STAND-IN for the Play Games Input SDK (not served on Maven Central; its host is Google Play
 * Games on PC). Only the members the library calls, plus what the host side reads. See
 * stubs/README.md.
 */
package com.google.android.libraries.play.games.inputmapping;

import android.content.Context;

public final class Input {
    private static final InputMappingClient CLIENT = new InputMappingClient();

    private Input() {
    }

    /** The one client of the process: what the game registers here is what the host reads. */
    public static InputMappingClient getInputMappingClient(Context context) {
        return CLIENT;
    }
}
