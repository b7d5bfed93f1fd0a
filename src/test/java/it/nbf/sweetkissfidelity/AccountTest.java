/*
 * Tests, run under Robolectric, that drive the account screens against the stub host. Each test
 * opens a screen through the base class helpers, works its views, and then checks three things:
 * the dialog message, the request the host last got (HostServer.lastRequest) and the row now in
 * the host's store. Form fields are found by the text they show, because one form holds many views
 * that share ids such as spform_select_btn.
 */
package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hoststub.HostServer;

import org.junit.Test;

/**
 * The account screens: the profile (CLIENTEGET) and its editing (CLIENTEUPDATE), the password change
 * (CHANGEPWD) and the settings screen's account switch (its logout: LoginTest).
 */
public class AccountTest extends HostTestCase {

    /**
     * Returns the first EditText whose current text equals value and throws AssertionError when
     * there is none, so a bare call, as at the end of the first test, works as an assertion that
     * the value is shown.
     */
    private static EditText field(View root, String value) {
        for (TextView t : textViews(root)) {
            if (t instanceof EditText && t.getText().toString().equals(value)) {
                return (EditText) t;
            }
        }
        throw new AssertionError("no field showing " + value);
    }

    @Test
    public void profileShownThenEdited() {
        ProfileActivity profile = (ProfileActivity) openMenu("mario.rossi", "Dolce2024", "PROFILE");
        View form = profile.findViewById(R.id.profile_rvForm);
        // On the read-only profile the fields are shown but disabled.
        assertFalse(field(form, "Mario").isEnabled());
        assertFalse(field(form, "Rossi").isEnabled());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_btnModifica).getVisibility());

        profile.findViewById(R.id.profile_btnModifica).performClick();
        ProfileEditActivity edit = (ProfileEditActivity) next();
        View editForm = edit.findViewById(R.id.profileedit_rvForm);
        EditText name = field(editForm, "Mario");
        assertTrue(name.isEnabled());
        name.setText("Marco");
        edit.findViewById(R.id.profileedit_btnConferma).performClick();
        waitForHost();
        // The update carries the form values joined by '|' in form order, with only the edited
        // name changed.
        assertEquals("Marco|Rossi|M|12/05/1980|mario.rossi@example.com|3331234567", HostServer.lastRequest("CLIENTEUPDATE").v(2));
        assertTrue(edit.isFinishing());
        // RESULT_OK is what tells the profile to reload.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // back on the profile, which reloads what the host now holds
        shadowOf(profile).receiveResult(edit.getIntent(), Activity.RESULT_OK, new Intent());
        // Handing back the result starts a new profile request, so the test waits for the host
        // again.
        waitForHost();
        field(form, "Marco");
        // The store shows the change was kept by the host and isn't only on the screen.
        assertEquals("Marco", HostServer.store().find("user", "login", "mario.rossi").get("nome"));
    }

    /**
     * Both id and text have to match, because the rows of one form reuse the same button id.
     */
    private static TextView withId(View root, int id, String text) {
        for (TextView t : textViews(root)) {
            if (t.getId() == id && t.getText().toString().equals(text)) {
                return t;
            }
        }
        throw new AssertionError("no view showing " + text);
    }

    @Test
    public void profileChoiceComesFromThePicker() {
        ProfileActivity profile = (ProfileActivity) openMenu("mario.rossi", "Dolce2024", "PROFILE");
        profile.findViewById(R.id.profile_btnModifica).performClick();
        ProfileEditActivity edit = (ProfileEditActivity) next();
        View editForm = edit.findViewById(R.id.profileedit_rvForm);
        withId(editForm, R.id.spform_select_btn, "M").performClick();

        SelectActivity select = (SelectActivity) next();
        assertEquals("Sesso", text(select, R.id.select_txtTitle));
        // The click listener sits on the row, so the row is reached through the text view's
        // parent.
        View row = (View) withId(select.findViewById(R.id.select_rv), R.id.simplerow_txt, "F").getParent();
        row.performClick();
        assertTrue(select.isFinishing());
        assertEquals("F", shadowOf(select).getResultIntent().getStringExtra("SELECTED_VALUE"));

        // Robolectric doesn't pass results between activities, so the picker's result intent is
        // handed to the edit screen here, and idling the main looper lets the form show the new
        // value.
        shadowOf(edit).receiveResult(select.getIntent(), Activity.RESULT_OK, shadowOf(select).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        withId(editForm, R.id.spform_select_btn, "F");
        edit.findViewById(R.id.profileedit_btnConferma).performClick();
        waitForHost();
        assertEquals("F", HostServer.store().find("user", "login", "mario.rossi").get("sesso"));
    }

    @Test
    public void profileEditRequiresTheRequiredFields() {
        ProfileActivity profile = (ProfileActivity) openMenu("mario.rossi", "Dolce2024", "PROFILE");
        profile.findViewById(R.id.profile_btnModifica).performClick();
        ProfileEditActivity edit = (ProfileEditActivity) next();
        field(edit.findViewById(R.id.profileedit_rvForm), "Mario").setText("");
        edit.findViewById(R.id.profileedit_btnConferma).performClick();
        // Checking happens before any request: the dialog names the empty required field, no
        // CLIENTEUPDATE is sent and the edit screen stays open.
        assertEquals("Il campo Nome è obbligatorio.\n", dialogMessage());
        assertNull(HostServer.lastRequest("CLIENTEUPDATE"));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void newPasswordAskedAtSignInIsTheOneThatLogsInNext() {
        // Signing in with this account stops at the password change screen, which is why the cast
        // works.
        CambiaPwdActivity change = (CambiaPwdActivity) loginAs("sara.conti", "Cassata5");
        EditText newPwd = change.findViewById(R.id.cambiapwd_txtNuovaPassword);
        EditText confirm = change.findViewById(R.id.cambiapwd_txtConfermaPassword);
        View send = change.findViewById(R.id.cambiapwd_btnCambia);

        newPwd.setText("Zucchero1");
        confirm.setText("Zucchero2");
        send.performClick();
        // When the two fields differ, the screen shows the mismatch string resource.
        assertEquals(change.getString(R.string.lbl_pwd_non_corrispondono), dialogMessage());
        // both empty: nothing is sent
        newPwd.setText("");
        confirm.setText("");
        send.performClick();
        waitForHost();
        assertNull(HostServer.lastRequest("CHANGEPWD"));

        newPwd.setText("Zucchero1");
        confirm.setText("Zucchero1");
        send.performClick();
        waitForHost();
        // After a successful change the new password is stored in the default SharedPreferences
        // under pref_password.
        assertEquals("Zucchero1", PreferenceManager.getDefaultSharedPreferences(change).getString("pref_password", ""));
        assertTrue(next() instanceof HomeActivity);

        // The old password now leaves the app on the login screen, and only the new one reaches
        // home.
        assertTrue(loginAs("sara.conti", "Cassata5") instanceof LoginActivity);
        assertTrue(loginAs("sara.conti", "Zucchero1") instanceof HomeActivity);
    }

    @Test
    public void settingsSwitchAccount() {
        PreferenceActivity settings = (PreferenceActivity) openMenu("mario.rossi", "Dolce2024", "SETTINGS");
        EditText login = settings.findViewById(R.id.pref_txtLogin);
        EditText password = settings.findViewById(R.id.pref_txtPwd);
        assertEquals("mario.rossi", login.getText().toString());
        assertEquals("Dolce2024", password.getText().toString());

        // An empty password is refused on the screen before anything is sent, so no PUSHUNREG
        // reaches the host.
        password.setText("");
        settings.findViewById(R.id.pref_btnSave).performClick();
        assertEquals("Inserisci login e password.", dialogMessage());
        assertNull(HostServer.lastRequest("PUSHUNREG"));

        login.setText("giulia.bianchi");
        password.setText("Torta88");
        settings.findViewById(R.id.pref_btnSave).performClick();
        waitForHost();
        // Saving starts the app again, through MainActivity and then HomeActivity, and it signs in
        // with the credentials just typed.
        assertTrue(next() instanceof MainActivity);
        assertTrue(next() instanceof HomeActivity);
        assertEquals("giulia.bianchi", HostServer.lastRequest("LOGIN").user());
        assertEquals("Torta88", HostServer.lastRequest("LOGIN").pwd());
    }
}
