package it.nbf.sweetkissfidelity.applibrary;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * A random id made on first use and kept in the preferences (s_uuid), so it stays the same for
 * this installation.
 */
public class UuidProvider {

    public static String getUuid(BaseActivity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String uuid = preferences.getString("s_uuid", "");
        // A missing key reads as "", so the first call on an installation makes and saves the id.
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            // apply() writes to disk later, but later reads in this process already see the new
            // value.
            preferences.edit().putString("s_uuid", uuid).apply();
        }
        return uuid;
    }
}
