package com.callalin.core.android;

/**
 * The host app's settings, as the library reads them.
 */
public interface NXPApplicationConfigInterface {

    enum ServerType {
        Bolt
    }

    String getClientId();

    String getLineLoginChannelId();

    String getGoogleGameAppId();

    String getServerURL(ServerType serverType);
}
