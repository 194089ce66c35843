package com.callalin.core.requestpostman.constants;

/**
 * Tags that tell the game which request a result answers.
 */
public enum NXToyRequestTag {
    InAppWebView(6001);

    private final int value;

    NXToyRequestTag(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
