/*
 * STAND-IN for the Play Games Input SDK (not served on Maven Central; its host is Google Play
 * Games on PC). Only the members the library calls, plus what the host side reads. See
 * stubs/README.md.
 */
package com.google.android.libraries.play.games.inputmapping.datamodel;

public record MouseSettings(boolean allowMouseSensitivityAdjustment, boolean invertMouseMovement) {
    public static MouseSettings create(boolean allowMouseSensitivityAdjustment, boolean invertMouseMovement) {
        return new MouseSettings(allowMouseSensitivityAdjustment, invertMouseMovement);
    }
}
