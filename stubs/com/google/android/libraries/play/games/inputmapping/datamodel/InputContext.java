/*
 * STAND-IN for the Play Games Input SDK (not served on Maven Central; its host is Google Play
 * Games on PC). Only the members the library calls, plus what the host side reads. See
 * stubs/README.md.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

import java.util.List;

public record InputContext(String contextLabel, InputIdentifier inputContextId, List<InputGroup> activeGroups) {
    public static InputContext create(String contextLabel, InputIdentifier inputContextId, List<InputGroup> activeGroups) {
        return new InputContext(contextLabel, inputContextId, List.copyOf(activeGroups));
    }
}
