/*
 * Keeps one process-wide instance that registers itself on the Application. It hands each of the
 * seven activity lifecycle events to the added callbacks, in the order they were added. Until init
 * has run, callbacks can be added but hear nothing. Because the list is copy-on-write, a callback
 * may add or remove callbacks during an event, and that event's loop still finishes over the list
 * as it was when the loop began.
 */
package com.callalin.core.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered once on the Application at start-up ({@link NXPInitializeProvider}); hands every
 * activity lifecycle event on to the callbacks added here.
 */
public final class NXPActivityLifecycleCallbackManager implements Application.ActivityLifecycleCallbacks {

    private static final NXPActivityLifecycleCallbackManager INSTANCE = new NXPActivityLifecycleCallbackManager();

    /**
     * Each callback is kept once, and each event is delivered in insertion order.
     */
    private final CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();
    private Application application;

    private NXPActivityLifecycleCallbackManager() {
    }

    public static NXPActivityLifecycleCallbackManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that two concurrent calls cannot both register; the manager listens to one
     * Application at a time.
     */
    public synchronized void init(Application application) {
        // The same Application again is already registered, so nothing is done.
        if (this.application == application) {
            return;
        }
        // Another Application replaces the old one, which is unregistered first so events stop
        // arriving from it.
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(this);
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
    }

    public void addActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Adding a callback that is already present (by equals) does nothing, so it never receives
        // an event twice.
        callbacks.addIfAbsent(callback);
    }

    public void removeActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Removing a callback that was never added does nothing.
        callbacks.remove(callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // An exception from one callback propagates out of this loop, and the callbacks after it
        // miss the event.
        for (Application.ActivityLifecycleCallbacks c : callbacks) c.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : callbacks) c.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : callbacks) c.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : callbacks) c.onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : callbacks) c.onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (Application.ActivityLifecycleCallbacks c : callbacks) c.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks c : callbacks) c.onActivityDestroyed(activity);
    }
}
