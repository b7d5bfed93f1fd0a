package it.nbf.sweetkissfidelity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

/**
 * Signs in through MainActivity (LOGIN stores the menu) and gives a menu screen of the stores area to
 * open the other screens from, the way the slide menu does (openMenuItemByCode).
 */
public abstract class StoresTestCase extends HostTestCase {

    protected FidelityBaseActivity menuAfterLogin(String user, String password) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_login", user).putString("pref_password", password).commit();
        start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // the first menu screen the login opened is not needed here
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return start(ContattiActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContattiActivity.class));
    }

    /** Opens a menu item as the slide menu does and starts the screen it opened. */
    protected FidelityBaseActivity openMenu(String code) {
        menuAfterLogin("mario.rossi", "Dolce2024").openMenuItemByCode(code);
        return (FidelityBaseActivity) next();
    }
}
