package com.callalin.platform.ui.web.interfaces;

import com.callalin.platform.ui.model.NUIError;

/**
 * Page events of an NUIWebView. Java, so that implementations may take the URL as nullable or
 * not; the full-screen calls are optional.
 */
public interface NUIWebViewListener {
    void onStartedLoading(String url);

    void onFinishedLoading(String url);

    void onReceivedError(String url, NUIError result);

    default void onEnteredFullscreen() {
    }

    default void onExitedFullscreen() {
    }
}
