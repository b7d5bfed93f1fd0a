package it.nbf.sweetkissfidelity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.DeviceInfoStore;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.LoginResponseParser;
import it.nbf.sweetkissfidelity.applibrary.StartupResponse;
import it.nbf.sweetkissfidelity.applibrary.XmlReader;
import it.nbf.sweetkissfidelity.slidemenu.ActivityRegistry;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Launcher: a silent splash that routes the session. With stored credentials or a TIPOLOGIN extra it sends
 * LOGIN (v01 = type "01" user/password, "03" Facebook, "04"/"07" QR; v02..v06 = the V01..V05 extras) and
 * opens the first menu screen, or CambiaPwdActivity first when the reply asks for a new password
 * (AD_UTE_cambiapwd = "S"); otherwise, on LOGOUT or when the login fails, it sends STARTUP and opens
 * LoginActivity with the StartupResponse (STARTUPCLASS) and the message to show (ERRDESCR).
 * Dialogs stay silent here (AppUtility.showDialog skips this class): errors travel as ERRDESCR.
 */
public class MainActivity extends FidelityBaseActivity {
    private static final String TAG = "SP_MainActivity";

    private String errDescr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        try {
            // A stored pref_c04 that does not parse as a color makes parseColor throw, so the
            // built-in lbl_c04 is used instead.
            getWindow().getDecorView().setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getPreferences().getString("pref_c04", getString(R.string.lbl_c04))));
        } catch (Exception e) {
            getWindow().getDecorView().setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c04)));
        }
        getHeaderButtonManager().splashLogo.loadInto((ImageView) findViewById(R.id.main_imgLogo));

        // device data sent with every host request (s_* preferences)
        new DeviceInfoStore(this, "", "YOUR_API_KEY", getString(R.string.s_software_version), "YOUR_APP_ID");

        // An ERRDESCR passed in takes precedence: onDocumentParsed only fills an empty errDescr
        // with the STARTUP failure message.
        if (getIntent().hasExtra("ERRDESCR"))
            errDescr = getIntent().getStringExtra("ERRDESCR");

        String login = getPreferences().getString("pref_login", "");
        // The password is read from pref_password, then from pref_pwd, and is empty when neither
        // is stored.
        String password = getPreferences().getString("pref_password", getPreferences().getString("pref_pwd", ""));
        // LOGOUT is checked first, so a logout never logs in again with the stored credentials or
        // a TIPOLOGIN extra.
        if ("TRUE".equals(getIntent().getStringExtra("LOGOUT"))) {
            sendStartup();
        } else if (getIntent().hasExtra("TIPOLOGIN")) {
            sendLogin(getIntent().getStringExtra("TIPOLOGIN"));
        } else if (!login.equals("") && !password.equals("")) {
            sendLogin("01");
        } else {
            sendStartup();
        }
    }

    /**
     * A missing extra becomes "", so LOGIN always gets six values.
     */
    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }

    private void sendStartup() {
        HostCaller.callHost(this, "STARTUP", null, TAG);
    }

    private void sendLogin(String loginType) {
        HostCaller.callHost(this, "LOGIN", new String[]{
                loginType, extra("V01"), extra("V02"), extra("V03"), extra("V04"), extra("V05")
        }, TAG);
    }

    @Override
    public void onDocumentParsed(Boolean isSuccess, Document xmlDoc, String action, String message) {
        try {
            if (action.equals("STARTUP")) {
                Intent i = new Intent(this, LoginActivity.class);
                if (isSuccess) {
                    StartupResponse startup = new StartupResponse(xmlDoc, this, false);
                    getHeaderButtonManager().downloadAll();
                    i.putExtra("STARTUPCLASS", startup);
                } else if (errDescr.equals("")) {
                    errDescr = message;
                }
                i.putExtra("ERRDESCR", errDescr);
                // This splash is finished so that going back from LoginActivity does not return to
                // it.
                finish();
                startActivity(i);
            } else if (action.equals("LOGIN")) {
                if (!isSuccess) {
                    loginFailed(message);
                    return;
                }
                LoginResponseParser loginData = new LoginResponseParser(xmlDoc, this, false);
                if (!loginData.isSuccess()) {
                    // A host status other than "0" shows the host message; otherwise the
                    // application message is shown.
                    loginFailed(!loginData.getHostStatus().equals("0") ? loginData.getHostMessage() : loginData.getAppMessage());
                } else if (loginData.isSignUpList()) {
                    // the code is not bound to a user yet: sign-up for the service
                    Intent i = new Intent(this, RegistraUtenteActivity.class);
                    i.putExtra("V01", loginData.getServiceId());
                    // The V01 sent with LOGIN is handed on to the sign-up screen as its V02.
                    i.putExtra("V02", extra("V01"));
                    finish();
                    startActivity(i);
                } else {
                    writeItemsToFile("menu_data", loginData.getSections());
                    getHeaderButtonManager().downloadAll();
                    Element appData = (Element) xmlDoc.getElementsByTagName("ApplicationData").item(0);
                    openFirstScreen("S".equals(new XmlReader().getValue(appData, "AD_UTE_cambiapwd")));
                }
            }
        } catch (Exception e) {
            CrashLog.logCaughtException(TAG, "1-", e);
            // A STARTUP failure goes straight to LoginActivity. Sending STARTUP again through
            // loginFailed could fail the same way and repeat without end.
            if (action.equals("STARTUP")) {
                Intent i = new Intent(this, LoginActivity.class);
                i.putExtra("ERRDESCR", getString(R.string.lbl_erroreope));
                finish();
                startActivity(i);
            } else {
                loginFailed(getString(R.string.lbl_erroreope));
            }
        }
    }

    // On the first connection the first screen of the menu opens, otherwise the last one used. With
    // changePassword, CambiaPwdActivity opens instead and goes on to that screen after the change.
    private void openFirstScreen(boolean changePassword) {
        a_menudata = loadMenuEntries();
        int first = -1;
        // Finds the lowest menu index that opens a screen; it stays -1 when there is none.
        for (int i = 0; i < a_menudata.size() && first < 0; i++) {
            if (isScreen(i))
                first = i;
        }
        // A menu without any screen entry is handled as a failed login.
        if (first < 0) {
            loginFailed(getString(R.string.lbl_erroreope));
            return;
        }
        // The saved index is also replaced when it no longer names a screen, for example after the
        // menu has shrunk or changed.
        if (AppUtils.isFirstConnection(this) || !isScreen(getSavedMenuIndex())) {
            saveMenuIndex(first);
            AppUtils.setFirstConnection(this, false);
        }
        if (changePassword) {
            finish();
            startActivity(new Intent(this, CambiaPwdActivity.class));
        } else {
            openSavedMenuItem();
        }
    }

    /**
     * Out-of-range indexes are not screens, and neither are URL keys, even when ActivityRegistry
     * knows them.
     */
    private boolean isScreen(int menuIndex) {
        if (menuIndex < 0 || menuIndex >= a_menudata.size()) return false;
        String code = a_menudata.get(menuIndex).getCode();
        return ActivityRegistry.isKnownKey(code) && !ActivityRegistry.isUrlKey(code);
    }

    // Back to the login screen with the message, through a fresh start-up.
    private void loginFailed(String message) {
        // A null message becomes "". The STARTUP reply then only overwrites errDescr if it is
        // still empty.
        errDescr = message == null ? "" : message;
        sendStartup();
    }
}
