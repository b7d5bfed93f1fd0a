package it.nbf.sweetkissfidelity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

/** Base of the card-area tests: signs in through MainActivity and opens a screen by its menu key. */
public abstract class CardAreaTestCase extends HostTestCase {

    /**
     * Right after AsyncTask.execute the pool's worker may not have taken the task yet (active count 0, empty
     * queue), which reads as "quiet": a short pause first lets a request just started be seen as running.
     */
    @Override
    protected void waitForHost() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.waitForHost();
    }

    /**
     * Signs in as the login form does (MainActivity with pref_login/pref_password), then opens the menu item
     * with that key the way the slide menu does (FidelityBaseActivity.openMenuItemByCode) and returns it.
     */
    protected Activity openFromMenu(String user, String password, String key) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_login", user).putString("pref_password", password).commit();
        MainActivity main = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // MainActivity finishes once the LOGIN reply has opened the first screen
        for (int i = 0; i < 200 && !main.isFinishing(); i++) {
            waitForHost();
        }
        // the first menu screen the login opened is not needed here
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
        main.openMenuItemByCode(key);
        return next();
    }
}
