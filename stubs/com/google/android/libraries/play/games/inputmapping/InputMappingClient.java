/*
 * STAND-IN for the Play Games Input SDK (not served on Maven Central; its host is Google Play
 * Games on PC). Only the members the library calls, plus what the host side reads. See
 * stubs/README.md.
 */
package com.google.android.libraries.play.games.inputmapping;

import com.google.android.libraries.play.games.inputmapping.datamodel.InputContext;

/**
 * Keeps what the game registered. The host side (Google Play Games on PC; here the tests) reads
 * the map through getInputMappingProvider(), the active context through getInputContext(), and
 * reports a remap through getRemappingListener().
 */
public final class InputMappingClient {
    private InputMappingProvider inputMappingProvider;
    private InputRemappingListener remappingListener;
    private InputContext inputContext;

    InputMappingClient() {
    }

    public synchronized void setInputMappingProvider(InputMappingProvider provider) {
        this.inputMappingProvider = provider;
    }

    public synchronized void clearInputMappingProvider() {
        this.inputMappingProvider = null;
        this.inputContext = null;
    }

    public synchronized void registerRemappingListener(InputRemappingListener listener) {
        this.remappingListener = listener;
    }

    public synchronized void clearRemappingListener() {
        this.remappingListener = null;
    }

    public synchronized void setInputContext(InputContext context) {
        this.inputContext = context;
    }

    public synchronized InputMappingProvider getInputMappingProvider() {
        return inputMappingProvider;
    }

    public synchronized InputRemappingListener getRemappingListener() {
        return remappingListener;
    }

    public synchronized InputContext getInputContext() {
        return inputContext;
    }
}
