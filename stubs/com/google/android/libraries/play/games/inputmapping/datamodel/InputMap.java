/*
 * STAND-IN for the Play Games Input SDK (not served on Maven Central; its host is Google Play
 * Games on PC). Only the members the library calls, plus what the host side reads. See
 * stubs/README.md.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public record InputMap(List<InputGroup> inputGroups, MouseSettings mouseSettings, InputIdentifier inputMapId,
                       int inputRemappingOption, List<InputControls> reservedControls) {
    public static InputMap create(List<InputGroup> inputGroups, MouseSettings mouseSettings, InputIdentifier inputMapId,
                                  int inputRemappingOption, List<InputControls> reservedControls) {
        return new InputMap(List.copyOf(inputGroups), mouseSettings, inputMapId, inputRemappingOption,
                List.copyOf(reservedControls));
    }
}
