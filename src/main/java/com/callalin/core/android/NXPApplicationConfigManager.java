package com.callalin.core.android;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the host app's settings from the meta-data of its manifest's application element.
 * The library gets the Application once at start-up ({@link NXPInitializeProvider}); a missing
 * setting, or a read before start-up, is an empty string.
 */
public final class NXPApplicationConfigManager implements NXPApplicationConfigInterface {

    public static final String META_CLIENT_ID = "com.callalin.platform.CLIENT_ID";
    public static final String META_LINE_LOGIN_CHANNEL_ID = "com.callalin.platform.LINE_LOGIN_CHANNEL_ID";
    public static final String META_SERVER_URL_PREFIX = "com.callalin.platform.SERVER_URL.";
    public static final String META_GOOGLE_GAME_APP_ID = "com.google.android.gms.games.APP_ID";

    private static final NXPApplicationConfigManager INSTANCE = new NXPApplicationConfigManager();

    private volatile Context applicationContext;

    private NXPApplicationConfigManager() {
    }

    public static NXPApplicationConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.applicationContext = application;
    }

    @Override
    public String getClientId() {
        return getMetaData(META_CLIENT_ID);
    }

    @Override
    public String getLineLoginChannelId() {
        return getMetaData(META_LINE_LOGIN_CHANNEL_ID);
    }

    @Override
    public String getGoogleGameAppId() {
        return getMetaData(META_GOOGLE_GAME_APP_ID);
    }

    @Override
    public String getServerURL(ServerType serverType) {
        return getMetaData(META_SERVER_URL_PREFIX + serverType.name());
    }

    private String getMetaData(String key) {
        Context context = applicationContext;
        if (context == null) {
            return "";
        }
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Numeric values (an app id such as 1234) come back as numbers; they are read as text.
            Object value = metaData == null ? null : metaData.get(key);
            return value == null ? "" : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
