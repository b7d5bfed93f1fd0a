// Stand-in for the Facebook SDK's app events (not rebuilt): only the member the app calls.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    /**
     * Does nothing here, unlike the SDK, which logs an app activation.
     */
    public static void activateApp(Application application) {
    }
}
