/*
 * Base class for sign-in providers. A subclass is built with the application context, which it
 * keeps for its whole life. It reports each listener call through NPAuthListener as a code, a
 * message and a bundle, or through NPAuthFriendsListener for friend pages. isConnected,
 * getServiceName and getProviderCode answer directly, with no listener.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;

/**
 * A sign-in provider (SNS or game service) as the SDK drives it.
 */
public abstract class NPAuthPlugin {
    /**
     * Set only in the constructor. Calls that need an activity or a context for one request take
     * it as an argument instead.
     */
    protected final Context applicationContext;

    public NPAuthPlugin(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public abstract void login(Activity activity, NPAuthListener listener);

    public abstract void logout(Context context, NPAuthListener listener);

    public abstract void getUserInfo(Context context, NPAuthListener listener);

    public abstract void getFriends(Context context, boolean forceReload, NPAuthFriendsListener listener);

    public abstract void getAccessToken(Context context, NPAuthListener listener);

    public abstract void isConnect(Context context, NPAuthListener listener);

    public abstract boolean isConnected();

    public abstract String getServiceName();

    public abstract int getProviderCode();
}
