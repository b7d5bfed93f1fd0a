package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.LoginManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import devicestub.CameraFrames;

import hoststub.HostServer;
import hoststub.Store;

import it.nbf.sweetkissfidelity.form.FormAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Start-up, log-in (password, Facebook, QR code), password recovery, sign-up, help and logout (PUSHUNREG),
 * from the launcher MainActivity through the screens against the host stand-in. Seed:
 * stubs/host/seed/login.txt, users.txt.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTest extends HostTestCase {

    @After
    public void clearDevices() {
        CameraFrames.setFrame(null);
        LoginManager.setTestProfile(null);
    }

    /** The login screen as the launcher opens it (STARTUP). */
    private LoginActivity loginScreen() {
        // MainActivity sends STARTUP and opens the login screen, because setUpHost cleared the
        // stored credentials and there is nothing to sign in with.
        start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // next() starts that login screen; the cast fails if MainActivity went anywhere else.
        return (LoginActivity) next();
    }

    /** The texts of the labels (not the input fields) under root that are not hidden themselves. */
    private static List<String> labels(View root) {
        List<String> shown = new ArrayList<>();
        for (TextView t : textViews(root)) {
            // Only each view's own visibility is checked, so a visible label under a hidden parent
            // still counts as shown.
            if (!(t instanceof EditText) && t.getVisibility() == View.VISIBLE) {
                shown.add(t.getText().toString());
            }
        }
        return shown;
    }

    private static String error(Activity login) {
        TextView errors = login.findViewById(R.id.login_txtErrors);
        // A hidden error view reads as "", so stale text left in it is not taken for an error.
        return errors.getVisibility() == View.VISIBLE ? errors.getText().toString() : "";
    }

    // taps the login row whose text is that
    private static void tapRow(LoginActivity login, String text) {
        // Each child of the scroll layout is one login row, and the first row whose shown labels
        // include the text is tapped.
        LinearLayout rows = login.findViewById(R.id.login_llScroll);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (labels(rows.getChildAt(i)).contains(text)) {
                ((ViewGroup) rows.getChildAt(i)).getChildAt(0).performClick();
                return;
            }
        }
        // Reached only when no row shows that text, so a renamed or hidden row fails here instead
        // of tapping nothing.
        throw new AssertionError("no login row " + text);
    }

    private void fillLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.loginsp_txtLogin)).setText(user);
        ((EditText) login.findViewById(R.id.loginsp_txtPwd)).setText(password);
        // The form checks its fields before anything is sent; with both fields filled it starts
        // MainActivity, which sends the LOGIN.
        login.findViewById(R.id.loginsp_btnLogin).performClick();
    }

    private static Bitmap qrPicture(String code) throws Exception {
        // The QR matrix is 300 by 300; the loop copies each module as a black or white pixel, with
        // x as column and y as row on both sides.
        BitMatrix matrix = new MultiFormatWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                picture.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return picture;
    }

    /** Taps a scanning row, runs the scanner on what the camera sees (or on a typed code) and hands its result back. */
    private BarcodeScanActivity scan(LoginActivity login, String row, String typed) {
        // Granted before the tap, so any camera permission check on the way to the scanner passes
        // without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tapRow(login, row);
        // The intent the login screen started for its result is kept, so receiveResult can match
        // it to that request later.
        Intent scanIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();   // the scanner, run here
        // With a frame set in CameraFrames, the scanner reads it while start sets it up and waits.
        BarcodeScanActivity scanner = start(BarcodeScanActivity.class, scanIntent);
        // A typed code stands in for the camera: it is entered in the field and confirmed.
        if (typed != null) {
            ((EditText) scanner.findViewById(R.id.barcodescan_txtCodice)).setText(typed);
            scanner.findViewById(R.id.barcodescan_btnConferma).performClick();
        }
        // Running the looper lets the scanner's posted work set its result and finish before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scanner.isFinishing());
        // The scanner's result code and intent reach the login screen as onActivityResult would
        // deliver them.
        shadowOf(login).receiveResult(scanIntent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        return scanner;
    }

    @Test
    public void startUpListsTheLoginChoices() {
        LoginActivity login = loginScreen();
        // The login screen's rows and settings come from the STARTUP reply, so that request must
        // have been sent.
        assertTrue(HostServer.lastRequest("STARTUP") != null);
        List<String> shown = labels(login.findViewById(R.id.login_llScroll));
        // containsAll checks neither order nor extra rows; the list itself is the failure message.
        assertTrue(shown.toString(), shown.containsAll(List.of("Accedi", "Oppure", "Accedi con il QR code della carta",
                "Non hai un account?", "Registrati", "Registrati con la tua carta", "Scopri Sweet Kiss")));
        // login form texts and colours from the start-up settings
        assertEquals("Email o nome utente", ((EditText) login.findViewById(R.id.loginsp_txtLogin)).getHint().toString());
        assertEquals("Password dimenticata?", text(login, R.id.loginsp_btnRecuperaPassword));
        // The error text colour comes from the start-up settings rather than the layout.
        assertEquals(Color.parseColor("#333333"), ((TextView) login.findViewById(R.id.login_txtErrors)).getCurrentTextColor());
        assertEquals("", error(login));
    }

    @Test
    public void passwordLoginOpensHomeAndErrorsStayOnLogin() {
        LoginActivity login = loginScreen();
        // an empty field: the form's own message, nothing sent
        fillLogin(login, "mario.rossi", "");
        assertEquals(login.getString(R.string.msg_alert_completare_login), error(login));
        // With no activity started, MainActivity never ran, so no LOGIN went out for the empty
        // password.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        // a wrong password: the host's application error on the login screen
        fillLogin(login, "mario.rossi", "sbagliata");
        next();                                   // MainActivity: LOGIN refused, STARTUP again
        // The refusal opens a fresh login screen, so the old instance is replaced and the error is
        // read from the new one.
        login = (LoginActivity) next();
        assertEquals("Utente o password non validi", error(login));

        fillLogin(login, "mario.rossi", "Dolce2024");
        next();
        assertTrue(next() instanceof HomeActivity);
        // The first request value is the login type: 01 for this form, 03 for Facebook and 04 for
        // a card QR code below.
        assertEquals("01", HostServer.lastRequest("LOGIN").v(1));
        assertEquals("mario.rossi", HostServer.lastRequest("LOGIN").user());

        // the next start signs in again with the stored credentials, straight to the menu screen
        start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // The successful sign-in left pref_login and pref_password stored, so MainActivity signs
        // in again without the login screen.
        assertTrue(next() instanceof HomeActivity);
    }

    @Test
    public void hostErrorOnLoginIsShownOnLoginScreen() {
        HostServer.store().table("service").clear();   // the host fails inside
        // With the service table empty, loginAs ends on LoginActivity rather than a menu screen.
        LoginActivity login = (LoginActivity) loginAs("mario.rossi", "Dolce2024");
        // The expected text is the host's message, a newline and a space, the resource label, then
        // the code and a closing parenthesis.
        assertEquals("Errore interno del server\n " + login.getString(R.string.lbl_errhd) + "0099)", error(login));
    }

    @Test
    public void forgottenPassword() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.loginsp_btnRecuperaPassword).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The recovery dialog's custom view holds the email field as its first child.
        EditText email = (EditText) ((ViewGroup) shadowOf(ask).getView()).getChildAt(0);
        email.setText("giulia.bianchi@example.com");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button sends FORGOTPWD, and the dialog with the reply only appears once the
        // host call and the looper have run.
        waitForHost();
        assertEquals("giulia.bianchi@example.com", HostServer.lastRequest("FORGOTPWD").v(1));
        assertEquals("Abbiamo inviato i tuoi dati di accesso a giulia.bianchi@example.com", dialogMessage());
        // The host records the sent mail in its mail table: one row for this single request.
        assertEquals(1, HostServer.store().table("mail").size());
    }

    /** The sign-up form reached from the login screen's "Registrati" row (SIGNUPLIST). */
    private RegistraUtenteActivity signUpScreen() {
        // The Registrati row sends SIGNUPLIST, and next() starts the sign-up form its reply opens.
        tapRow(loginScreen(), "Registrati");
        return (RegistraUtenteActivity) next();
    }

    private static void fillAndConfirm(RegistraUtenteActivity signUp, String name, String email, String password) {
        // Values are set through the adapter by field key, so no form row has to be tapped or
        // typed into.
        FormAdapter form = (FormAdapter) ((RecyclerView) signUp.findViewById(R.id.registrautente_rvForm)).getAdapter();
        form.selectValue("ANCLIENTE#NOME", name);
        form.selectValue("ANCLIENTE#COGNOME", "Neri");
        form.selectValue("ANCLIENTE#EMAIL", email);
        form.selectValue("UTENTE#PASSWORD", password);
        // The privacy field takes "S", the same flag value the store uses elsewhere.
        form.selectValue("ANCLIENTE#PRIVACY", "S");
        signUp.findViewById(R.id.registrautente_btnConferma).performClick();
    }

    @Test
    public void signUpCreatesAUserWhoIsSignedIn() {
        RegistraUtenteActivity signUp = signUpScreen();
        assertEquals("Registrazione", text(signUp, R.id.registrautente_txtTitle));
        // The form has one adapter item for each row of the seed's sign-up list: eleven.
        assertEquals(11, ((RecyclerView) signUp.findViewById(R.id.registrautente_rvForm)).getAdapter().getItemCount());

        // required fields left empty: the form's message, nothing sent
        signUp.findViewById(R.id.registrautente_btnConferma).performClick();
        // Only the start of the message is checked: the first missing required field is Nome,
        // formatted into the resource's template.
        assertTrue(dialogMessage().startsWith(String.format(signUp.getString(R.string.lbl_campo_obbligatorio), "Nome")));
        assertNull(HostServer.lastRequest("SIGNUPREG"));

        fillAndConfirm(signUp, "Anna", "anna.neri@example.com", "Crostata1");
        waitForHost();
        // the host signs the new user in at once: MainActivity logs in with the new account
        next();
        assertTrue(next() instanceof HomeActivity);
        assertEquals("anna.neri@example.com", HostServer.lastRequest("LOGIN").user());
        // The host stores the chosen password as given in its user row, which is looked up by the
        // email used as login.
        assertEquals("Crostata1", HostServer.store().find("user", "login", "anna.neri@example.com").get("password"));
    }

    @Test
    public void signUpOutcomeScreenThenTheNewUserLogsIn() {
        // With autologin off in the first service row, SIGNUPREG ends on the outcome screen
        // instead of a sign-in.
        HostServer.store().table("service").get(0).put("autologin", "N");
        fillAndConfirm(signUpScreen(), "Sara", "sara.neri@example.com", "Sfoglia22");
        waitForHost();
        EsitoRegistrazioneActivity outcome = (EsitoRegistrazioneActivity) next();
        assertEquals("Ora puoi accedere con la tua email e la password scelta.", text(outcome, R.id.esitoreg_txtDescr2));
        // The outcome's action button returns to the login screen, where the new account signs in
        // like any other.
        outcome.findViewById(R.id.esitoReg_btnAction).performClick();
        fillLogin((LoginActivity) next(), "sara.neri@example.com", "Sfoglia22");
        next();
        assertTrue(next() instanceof HomeActivity);
    }

    @Test
    public void facebookLoginCancelledThenWithProfile() throws Exception {
        tapRow(loginScreen(), "Accedi con Facebook");
        // No test profile is set, since clearDevices reset it, so the Facebook screen ends as
        // cancelled and the app goes back to login.
        next();                                          // FacebookLoginActivity: no profile, a cancel
        LoginActivity login = (LoginActivity) next();

        LoginManager.setTestProfile(new JSONObject().put("id", "1000000000001").put("email", "luca.verdi@example.com")
                .put("first_name", "Luca").put("last_name", "Verdi").put("gender", "male"));
        tapRow(login, "Accedi con Facebook");
        next();
        // With a profile, the Facebook screen starts MainActivity, which carries the login type in
        // its intent before sending LOGIN.
        MainActivity main = (MainActivity) next();
        assertEquals("03", main.getIntent().getStringExtra("TIPOLOGIN"));
        assertTrue(next() instanceof HomeActivity);
        // The Facebook id from the profile is sent as the second request value.
        assertEquals("1000000000001", HostServer.lastRequest("LOGIN").v(2));
        // The stored login is luca.verdi, which is not the email given in the profile.
        assertEquals("luca.verdi", PreferenceManager.getDefaultSharedPreferences(main).getString("pref_login", ""));
    }

    @Test
    public void qrCodeLoginAndSignUp() throws Exception {
        // a damaged card code fails the type-1 check: nothing is sent
        LoginActivity login = loginScreen();
        CameraFrames.setFrame(qrPicture("13210001000100017631"));
        // No typed code, so the scanner works only from the camera frame.
        scan(login, "Accedi con il QR code della carta", null);
        assertEquals(login.getString(R.string.lbl_codicenonvalido), error(login));
        // The code was refused on the device, so no LOGIN reached the host.
        assertNull(HostServer.lastRequest("LOGIN"));

        // Mario's card seen by the camera: log-in with type 04
        CameraFrames.setFrame(qrPicture("13210001000100017630"));
        scan(login, "Accedi con il QR code della carta", null);
        next();
        assertTrue(next() instanceof HomeActivity);
        assertEquals("04", HostServer.lastRequest("LOGIN").v(1));
        // The scanned code itself goes to the host as the second value of the type 04 LOGIN.
        assertEquals("13210001000100017630", HostServer.lastRequest("LOGIN").v(2));

        // a free card's code, typed on a new device: nobody has it yet, so the sign-up opens for it
        CameraFrames.setFrame(null);
        // Clearing the preferences makes this a new device, with no stored sign-in for
        // MainActivity to reuse.
        PreferenceManager.getDefaultSharedPreferences(login).edit().clear().commit();
        login = loginScreen();
        scan(login, "Accedi con il QR code della carta", "13510001000100058108");
        next();
        // The host knows no user with this card, so its reply opens the sign-up form instead of a
        // menu screen.
        assertTrue(next() instanceof RegistraUtenteActivity);
        assertEquals("13510001000100058108", HostServer.lastRequest("SIGNUPLIST").v(2));

        // sign-up with the card's QR code (row 05)
        login = loginScreen();
        CameraFrames.setFrame(qrPicture("12910001000100066260"));
        // This row is for signing up rather than logging in, so the scan sends SIGNUPLIST and the
        // next screen is the sign-up form directly.
        scan(login, "Registrati con la tua carta", null);
        RegistraUtenteActivity signUp = (RegistraUtenteActivity) next();
        // The sign-up form receives V01 in its intent from the scanned card's sign-up flow.
        assertEquals("10001", signUp.getIntent().getStringExtra("V01"));
        assertEquals("12910001000100066260", HostServer.lastRequest("SIGNUPLIST").v(2));
    }

    @Test
    public void rowWithSectionZeroAndNoCredentialForm() {
        // no user/password row, and the web page row in section 0: shown, and it opens its address
        HostServer.store().table("loginrow").remove(HostServer.store().find("loginrow", "AD_codice", "01"));
        // Moving the web page row to section 0 checks that a row in that section is still listed
        // once the credentials form is gone.
        HostServer.store().find("loginrow", "AD_codice", "06").put("AD_sezcodice", "0");
        LoginActivity login = loginScreen();
        assertTrue(labels(login.findViewById(R.id.login_llScroll)).contains("Scopri Sweet Kiss"));
        tapRow(login, "Scopri Sweet Kiss");
        // The row opens a browser intent without a component, which next() would skip, so it is
        // read straight from the started list.
        assertEquals("https://www.example.com/sweetkiss",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void helpPagesAndEmptyHelp() {
        loginScreen().findViewById(R.id.login_btnHelp).performClick();
        HelpActivity help = (HelpActivity) next();
        // The pager has one page for each seed help row: three here.
        assertEquals(3, ((ViewPager) help.findViewById(R.id.help_viewPager)).getAdapter().getCount());
        help.findViewById(R.id.help_btnChiudi).performClick();
        // Closing help goes back to a login screen.
        assertTrue(next() instanceof LoginActivity);

        HostServer.store().table("help").clear();
        // Help is started directly here, because the table is now empty and the screen must show
        // its empty-state text.
        help = start(HelpActivity.class, new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class));
        assertEquals(View.VISIBLE, help.findViewById(R.id.help_txtEmpty).getVisibility());
    }

    @Test
    public void logoutUnregistersTheDeviceAndGoesBackToTheLoginScreen() {
        Activity settings = openMenu("mario.rossi", "Dolce2024", "SETTINGS");
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
        // The device id kept in s_dispid is what PUSHUNREG sends to the host.
        String device = preferences.getString("s_dispid", "");
        // A push row for this device is added first, so the unregister has a row to remove.
        HostServer.store().insert("push", Store.row("dispid", device, "login", "mario.rossi"));

        settings.findViewById(R.id.pref_btnEsci).performClick();
        waitForHost();
        assertEquals(device, HostServer.lastRequest("PUSHUNREG").param("dispid"));
        assertTrue(HostServer.store().where("push", "dispid", device).isEmpty());
        // Logout clears the stored login but keeps the device id, as the next check shows.
        assertEquals("", preferences.getString("pref_login", ""));
        assertEquals(device, preferences.getString("s_dispid", ""));

        MainActivity main = (MainActivity) next();
        // MainActivity is restarted with LOGOUT set to TRUE, and it opens the login screen with an
        // empty login field and no error.
        assertEquals("TRUE", main.getIntent().getStringExtra("LOGOUT"));
        LoginActivity login = (LoginActivity) next();
        assertEquals("", text(login, R.id.loginsp_txtLogin));
        assertEquals("", error(login));
    }
}
