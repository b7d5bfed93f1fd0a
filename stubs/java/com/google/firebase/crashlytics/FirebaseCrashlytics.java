// Stand-in for Firebase Crashlytics (crash reporting is not rebuilt): writes what it is given to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Unlike Crashlytics, nothing is sent to Firebase; each call only writes to the Android log.
 */
public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private boolean enabled = true;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        if (enabled) Log.i(TAG, key + "=" + value);
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void log(String message) {
        if (enabled) Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        if (enabled) Log.w(TAG, "handled exception", throwable);
    }

    public void setUserId(String userId) {
        if (enabled) Log.i(TAG, "user=" + userId);
    }
}
