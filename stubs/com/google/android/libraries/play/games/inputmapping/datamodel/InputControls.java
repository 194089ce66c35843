/*
 * STAND-IN for the Play Games Input SDK (not served on Maven Central; its host is Google Play
 * Games on PC). Only the members the library calls, plus what the host side reads. See
 * stubs/README.md.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public record InputControls(List<Integer> keycodes, List<Integer> mouseActions) {
    public static InputControls create(List<Integer> keycodes, List<Integer> mouseActions) {
        return new InputControls(List.copyOf(keycodes), List.copyOf(mouseActions));
    }
}
