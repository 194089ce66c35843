package com.callalin.core.toylog.constant;

/**
 * Integration-test checkpoints written by {@link com.callalin.core.toylog.ToyLog#it}.
 */
public enum NXToyIntegrationTestCode {
    ActivateGoogleSignIn
}
