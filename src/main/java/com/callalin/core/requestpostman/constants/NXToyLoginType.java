package com.callalin.core.requestpostman.constants;

/**
 * Sign-in providers by the code the SDK reports for them.
 */
public enum NXToyLoginType {
    LoginTypeGameCenter(3);

    private final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
