/*
 * STAND-IN for the Play Games Input SDK (not served on Maven Central; its host is Google Play
 * Games on PC). Only the members the library calls, plus what the host side reads. See
 * stubs/README.md.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

/** remappedInputControls are the controls in force: the game's, or the player's after a remap. */
public record InputAction(String actionLabel, InputControls remappedInputControls,
                          InputIdentifier inputActionId, int inputRemappingOption) {
    public static InputAction create(String actionLabel, InputControls inputControls,
                                     InputIdentifier inputActionId, int inputRemappingOption) {
        return new InputAction(actionLabel, inputControls, inputActionId, inputRemappingOption);
    }
}
