/*
 * Static helpers for two jobs. One reads a string resource in a chosen locale without changing the
 * locale the app shows, using a separate configuration context on API 17 and up and a temporary
 * switch of the shared Resources below that. The other two read and write a first-connection flag
 * in the default SharedPreferences under "pref_firstconnection".
 */
package it.nbf.sweetkissfidelity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Locale;

public class AppUtils {

    public static String getLocalizedString(Locale loc, int resId, Context context) {
        String result = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The configuration is copied so the context's own configuration is not altered; the
            // localized context is used for this one lookup only.
            Configuration conf = new Configuration(context.getResources().getConfiguration());
            conf.setLocale(loc);
            Context localizedContext = context.createConfigurationContext(conf);
            result = localizedContext.getText(resId).toString();
        }
        else {
            Resources resources = context.getResources();

            // On older APIs the shared configuration is changed in place, so any other lookup on
            // these Resources between the two updates sees the requested locale.
            Configuration conf = resources.getConfiguration();
            Locale savedLocale = conf.locale;
            conf.locale = loc;
            resources.updateConfiguration(conf, null);

            // retrieve resources from desired locale
            result = resources.getString(resId);

            // restore original locale
            conf.locale = savedLocale;
            resources.updateConfiguration(conf, null);
        }

        return result;
    }

    public static boolean isFirstConnection(Context context) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to true when the key is absent or the read throws, so a fresh install
            // counts as a first connection.
            return preferences.getBoolean("pref_firstconnection", true);
        }
        catch (Exception err) { return true; }
    }

    public static void setFirstConnection(Context context, boolean firstConnection) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("pref_firstconnection", firstConnection);
        // apply() writes to disk in the background, but the new value is readable at once.
        editor.apply();
    }
}
