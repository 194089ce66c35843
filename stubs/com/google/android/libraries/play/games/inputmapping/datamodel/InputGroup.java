/*
 * STAND-IN for the Play Games Input SDK (not served on Maven Central; its host is Google Play
 * Games on PC). Only the members the library calls, plus what the host side reads. See
 * stubs/README.md.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public record InputGroup(String groupLabel, List<InputAction> inputActions,
                         InputIdentifier inputGroupId, int inputRemappingOption) {
    public static InputGroup create(String groupLabel, List<InputAction> inputActions,
                                    InputIdentifier inputGroupId, int inputRemappingOption) {
        return new InputGroup(groupLabel, List.copyOf(inputActions), inputGroupId, inputRemappingOption);
    }
}
