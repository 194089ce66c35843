package kr.co.callalin.mdev.android.activity;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Results of activities that the library starts with startActivityForResult reach the host
 * activity; the host hands them on to {@link #onActivityResult}, which calls the callback
 * registered for that request code, once.
 */
public final class NPActivityResultManager {

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private static final NPActivityResultManager INSTANCE = new NPActivityResultManager();

    private final SparseArray<ActivityResultCallback> callbacks = new SparseArray<>();

    private NPActivityResultManager() {
    }

    public static NPActivityResultManager getInstance() {
        return INSTANCE;
    }

    /**
     * A new registration for a request code replaces the one before it.
     */
    public synchronized void registerActivityResultCallback(int requestCode, ActivityResultCallback callback) {
        callbacks.put(requestCode, callback);
    }

    /**
     * Returns true when a callback took the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback callback;
        synchronized (this) {
            callback = callbacks.get(requestCode);
            callbacks.remove(requestCode);
        }
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(requestCode, resultCode, data);
        return true;
    }
}
