/*
 * Application class that sets up multidex, Facebook app-event logging and crash reporting before
 * any activity runs.
 */
package it.nbf.sweetkissfidelity;

import android.app.Application;
import android.content.Context;

import it.nbf.sweetkissfidelity.applibrary.CrashLog;

public class FAApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex is installed here, before onCreate, so classes in secondary dex files can load
        // on platforms without native multidex support.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.facebook.appevents.AppEventsLogger.activateApp(this);
        CrashLog.initCrashReporting();
        getResources();
    }
}
