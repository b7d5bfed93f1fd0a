package it.nbf.sweetkissfidelity.slidemenu;

import android.app.Activity;

/**
 * One row of the ActivityRegistry table: the menu key, the screen it opens (null for the URL keys)
 * and the icon shown when the menu data gives none.
 */
public class ActivityRegistryEntry {

    private final Class<? extends Activity> activityClass;
    private final String key;
    private final int iconResId;

    /**
     * activityClass is null for the URL keys, so check it before starting a screen.
     */
    public ActivityRegistryEntry(Class<? extends Activity> activityClass, String key, int iconResId) {
        this.activityClass = activityClass;
        this.key = key;
        this.iconResId = iconResId;
    }

    public Class<? extends Activity> getActivityClass() {
        return activityClass;
    }

    public String getKey() {
        return key;
    }

    public int getIconResId() {
        return iconResId;
    }
}
