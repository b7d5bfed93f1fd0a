/*
 * Drives the sign-up screen of the fidelity app: it fetches a form description from the host (or
 * takes one passed in the starting Intent), styles the screen and fills a RecyclerView form from
 * it, then submits the entered values back to the host. The login and password passed as extras
 * V01 and V02 go with both host requests. onDocumentParsed receives both replies, told apart by
 * their action string: SIGNUPLIST builds the screen and SIGNUPREG decides where to go next. The
 * Facebook path fills the same form from the user's profile and submits it silently, so both paths
 * end in sendRegistration.
 */
package it.nbf.sweetkissfidelity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import it.nbf.sweetkissfidelity.form.FormAdapter;
import it.nbf.sweetkissfidelity.applibrary.AutoLoginData;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.DeviceInfoStore;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.SignupParser;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

public class RegistraUtenteActivity extends FidelityBaseActivity {

    /**
     * Form description currently on screen; the SIGNUPREG handler reads colors and titles from it,
     * so it must be set before a registration reply arrives.
     */
    private SignupParser signUpList;
    /**
     * Default shared preferences, where credentials are stored when the host grants automatic
     * login.
     */
    private SharedPreferences preferences11;
    private LinearLayout mainLayout, bodyLayout;
    private FormAdapter adapter;
    /**
     * Created anew on each Facebook login attempt and stays null until the first one;
     * onActivityResult forwards the Facebook result to it.
     */
    private CallbackManager facebookCallbackManager;
    private ProgressDialog progressDialog;
    /**
     * Profile values from the last Facebook Graph reply, each reset to empty when the reply lacks
     * the field.
     */
    private String email = "";
    private String firstName = "";
    private String lastName = "";
    private String gender = "";
    private String birthday = "";

    /**
     * Shows or hides the privacy row. An empty Title07 hides the whole row; otherwise the text
     * takes FontColor01, the icon is tinted with HintColor01, and tapping the icon area opens
     * Url07.
     */
    private void bindPrivacy(SignupParser signUpData) {
        LinearLayout registrautente_llPrivacy = (LinearLayout) findViewById(R.id.registrautente_llPrivacy);
        LinearLayout registrautente_llivPrivacy = (LinearLayout) findViewById(R.id.registrautente_llivPrivacy);
        TextView registrautente_txtPrivacy = (TextView) findViewById(R.id.registrautente_txtPrivacy);
        ImageView registrautente_ivPrivacy = (ImageView) findViewById(R.id.registrautente_ivPrivacy);

        if (signUpData.getTitle07().equals("")) {
            registrautente_llPrivacy.setVisibility(View.GONE);
        } else {
            registrautente_txtPrivacy.setText(signUpData.getTitle07());
            // Every server color code is prefixed with the lbl_prefcolor string resource before
            // Color.parseColor.
            registrautente_txtPrivacy.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signUpData.getFontColor01()));
            try {
                registrautente_ivPrivacy.setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor) + signUpData.getHintColor01()), PorterDuff.Mode.SRC_ATOP);
            } catch (Exception ex) {
                CrashLog.logException("SP_RegUtenteAct", ex);
            }

            final String url = signUpData.getUrl07();

            // The listener keeps the URL in a final local, so later changes to the parser do not
            // affect it.
            registrautente_llivPrivacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(i);
                    } catch (Exception ex) {
                        CrashLog.logException("SP_RegUtenteAct", ex);
                    }
                }
            });

        }


    }

    /**
     * Second description block: hidden when Title05 is empty, otherwise colored with FontColor05.
     * A bad color code is only logged and the text is still set.
     */
    private void bindDescr2(SignupParser signUpData) {

        LinearLayout registrautente_llDescr2 = (LinearLayout) findViewById(R.id.registrautente_llDescr2);
        TextView registrautente_txtDescr2 = (TextView) findViewById(R.id.registrautente_txtDescr2);

        if (signUpData.getTitle05().equals("")) {
            registrautente_llDescr2.setVisibility(View.GONE);
        } else {
            try {
                registrautente_txtDescr2.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signUpData.getFontColor05()));
            } catch (Exception ex) {
                CrashLog.logException("SP_RegUtenteAct", ex);
            }
            registrautente_txtDescr2.setText(signUpData.getTitle05());
        }

    }

    /**
     * Third description block, same rule as bindDescr2 but driven by Title06 and FontColor06.
     */
    private void bindDescr3(SignupParser signUpData) {

        LinearLayout registrautente_llDescr3 = (LinearLayout) findViewById(R.id.registrautente_llDescr3);
        TextView registrautente_txtDescr3 = (TextView) findViewById(R.id.registrautente_txtDescr3);

        if (signUpData.getTitle06().equals("")) {
            registrautente_llDescr3.setVisibility(View.GONE);
        } else {
            try {
                registrautente_txtDescr3.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signUpData.getFontColor06()));
            } catch (Exception ex) {
                CrashLog.logException("SP_RegUtenteAct", ex);
            }
            registrautente_txtDescr3.setText(signUpData.getTitle06());
        }


    }

    /**
     * Facebook sign-up is offered only when RegistrationFlag is exactly "S"; any other value,
     * including empty, hides the button.
     */
    private void bindFacebookButton(SignupParser signUpData) {
        Button btn = (Button) findViewById(R.id.registrautente_btnRegistratiFb);

        if (signUpData.getRegistrationFlag().equals("S")) { // Registrazione via FB abilitata
            try {
                // An empty Title13 falls back to the built-in lbl_registratifb label.
                btn.setText(signUpData.getTitle13().equals("") ? getString(R.string.lbl_registratifb) : signUpData.getTitle13());
                AppUtility.tintButton(btn, Color.parseColor(getString(R.string.lbl_prefcolor) + signUpData.getFontColor13()));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loginWithFacebook();
                    }
                });
            } catch (Exception ex) {
                CrashLog.logException("SP_RegUtenteAct", ex);
            }
        } else { // Registrazione via FB non abilitata
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * First description is shown whatever its title is, unlike the second and third, which are
     * hidden when empty.
     */
    private void bindDescr1(SignupParser signUpData) {

        TextView registrautente_txtDescr1 = (TextView) findViewById(R.id.registrautente_txtDescr1);
        try {
            registrautente_txtDescr1.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signUpData.getFontColor04()));
        } catch (Exception ex) {
            CrashLog.logException("SP_RegUtenteAct", ex);
        }
        registrautente_txtDescr1.setText(signUpData.getTitle04());

    }

    /**
     * Cancel and Confirm share FontColor09 for their tint; there is no local try, so a bad color
     * code propagates to the caller.
     */
    private void bindButtons(SignupParser signUpData) {
        Button btnAnnulla = (Button) findViewById(R.id.registrautente_btnAnnulla);
        Button btnConferma = (Button) findViewById(R.id.registrautente_btnConferma);

        int btncolor = Color.parseColor(getString(R.string.lbl_prefcolor) + signUpData.getFontColor09());

        btnAnnulla.setText(signUpData.getTitle09());
        AppUtility.tintButton(btnAnnulla, btncolor);

        btnConferma.setText(signUpData.getTitle08());
        AppUtility.tintButton(btnConferma, btncolor);
    }

    /**
     * Title text and background colors are parsed together, so if either fails the other may not
     * be applied, but the title text is always set.
     */
    private void bindTitle(SignupParser signUpData) {
        TextView registrautente_txtTitle = (TextView) findViewById(R.id.registrautente_txtTitle);
        try {
            registrautente_txtTitle.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signUpData.getFontColor02()));
            registrautente_txtTitle.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signUpData.getColor02()));
        } catch (Exception ex) {
            CrashLog.logException("SP_RegUtenteAct", ex);
        }
        registrautente_txtTitle.setText(signUpData.getTitle02());

    }

    /**
     * Builds the whole screen from a parsed form description; nothing happens when isSuccess is
     * false, leaving the body invisible as onCreate set it.
     */
    private void showSignUpList(SignupParser signUpData) {
        if (signUpData.isSuccess()) {
            bindTitle(signUpData);
            try {
                mainLayout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signUpData.getColor01()));
            } catch (Exception ex) {
                CrashLog.logException("SP_RegUtenteAct", ex);
            }
            bindFacebookButton(signUpData);
            bindDescr1(signUpData);
            // Items are loaded before the colors are set and refresh runs last, so the rows are
            // drawn once with the final colors.
            adapter.setItems(signUpData);

            // These parses are not wrapped locally; a bad color code throws out of this method,
            // skipping the remaining bind steps and the visibility change below.
            adapter.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signUpData.getFontColor01()));
            adapter.setHintColor(Color.parseColor(getString(R.string.lbl_prefcolor) + signUpData.getHintColor01()));
            adapter.refresh();

            bindPrivacy(signUpData);
            bindDescr2(signUpData);

            bindButtons(signUpData);
            bindDescr3(signUpData);

            // The body was made INVISIBLE in onCreate, so the user never sees the form unstyled or
            // half built.
            bodyLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Starts the SIGNUPLIST request with the credentials from extras V01 and V02; the reply
     * arrives later in onDocumentParsed.
     */
    private void requestSignUpList() {
        try {

            String iUteLogin = getIntent().getStringExtra("V01");
            String iUtePwd = getIntent().getStringExtra("V02");

            HostCaller.callHost(RegistraUtenteActivity.this, "SIGNUPLIST", new String[]{iUteLogin, iUtePwd}, "SP_RegUtenteAct");

        } catch (Exception ex) {
            CrashLog.logException("SP_RegUtenteAct", ex);

            AlertDialog alertDialog = new AlertDialog.Builder(RegistraUtenteActivity.this).create();
            alertDialog.setMessage(getString(R.string.lbl_erroreope));
            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                    finish();
                    Intent i = new Intent(RegistraUtenteActivity.this, LoginActivity.class);
                    startActivity(i);
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Handles each host reply. A failed reply shows the host's info text and, on OK, goes back to
     * login; an exception thrown while handling a reply shows a generic error and keeps the user
     * on the form.
     */
    @Override
    public void onDocumentParsed(Boolean isOK, Document document,
                                 final String action, String info) {

        try {
            if (isOK) {
                // The two action checks are separate ifs, but an action string can match only one
                // of them.
                if (action.equals("SIGNUPLIST")) {
                    CrashLog.logInfo("SP_RegUtenteAct", "create new SignUpListClass in RegistraUtenteActivity");
                    signUpList = new SignupParser(document, RegistraUtenteActivity.this);
                    showSignUpList(signUpList);
                }


                // Registration reply. On success with AutoLogin "S", the credentials returned by
                // the host are saved and MainActivity opens; on success otherwise, a result screen
                // opens with this form's styling. When isSuccess is false nothing further happens
                // and the form stays open.
                if (action.equals("SIGNUPREG")) {
                    AutoLoginData autoLoginData = new AutoLoginData(document, RegistraUtenteActivity.this);
                    if (autoLoginData.isSuccess()) {
                        if (autoLoginData.getAutoLogin().equals("S")) {
                            SharedPreferences.Editor editor = preferences11.edit();
                            // Stored under pref_login and pref_password in the default
                            // preferences.
                            editor.putString("pref_login", autoLoginData.getUteLogin());
                            editor.putString("pref_password", autoLoginData.getUtePwd());
                            editor.apply();

                            Intent i = new Intent(this, MainActivity.class);
                            startActivity(i);
                        } else {
                            // Colors and titles come from signUpList, while texts T10 and T11 come
                            // from the registration reply itself.
                            Intent i = new Intent(this, EsitoRegistrazioneActivity.class);
                            i.putExtra("C01", signUpList.getColor01());
                            i.putExtra("FC01", signUpList.getFontColor01());
                            i.putExtra("C02", signUpList.getColor02());
                            i.putExtra("FC02", signUpList.getFontColor02());
                            i.putExtra("T02", signUpList.getTitle02());
                            i.putExtra("FC10", signUpList.getFontColor10());
                            i.putExtra("FC11", signUpList.getFontColor11());
                            i.putExtra("FC12", signUpList.getFontColor12());
                            i.putExtra("T10", autoLoginData.getExtraValue10());
                            i.putExtra("T11", autoLoginData.getExtraValue11());
                            i.putExtra("T12", signUpList.getTitle12());
                            startActivity(i);
                        }
                        // Runs on both success branches, so this screen is removed from the back
                        // stack after either start.
                        finish();

                    }
                }


            } else {

                // info carries the message supplied with the failed reply and is shown as is.
                AlertDialog alertDialog = new AlertDialog.Builder(RegistraUtenteActivity.this).create();
                alertDialog.setMessage(info);
                alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Both SIGNUPLIST and SIGNUPREG failures end here, so a rejected
                        // registration also leaves the form and returns to login.
                        finish();
                        Intent i = new Intent(RegistraUtenteActivity.this, LoginActivity.class);
                        startActivity(i);
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        } catch (Exception ex) {
            CrashLog.logException("SP_RegUtenteAct", ex);

            AlertDialog alertDialog = new AlertDialog.Builder(RegistraUtenteActivity.this).create();
            alertDialog.setMessage(getString(R.string.lbl_erroreope));
            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Bound from the layout, as the View parameter shows; hides the keyboard, then closes the form
     * and returns to LoginActivity.
     */
    public void registrautente_onAnnullaClick(View v) {
        this.hideKeyboard();
        finish();
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
    }

    /**
     * Manual confirmation passes true, so validation messages are shown to the user.
     */
    public void registrautente_onConfermaClick(View v) {
        sendRegistration(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registrautente_layout);

        // Must be set before any SIGNUPREG reply, which writes into it.
        preferences11 = PreferenceManager.getDefaultSharedPreferences(this);

        mainLayout = (LinearLayout) findViewById(R.id.registrautente_mainLayout);

        // Hidden until showSignUpList finishes styling the form.
        bodyLayout = (LinearLayout) findViewById(R.id.registrautente_llbody);
        bodyLayout.setVisibility(View.INVISIBLE);

        new DeviceInfoStore(this, "", "YOUR_API_KEY", getString(R.string.s_software_version), "YOUR_APP_ID");

        // The adapter must exist before showSignUpList runs, since both branches below may call it
        // right away.
        adapter = new FormAdapter(this);
        RecyclerView rvForm = (RecyclerView) findViewById(R.id.registrautente_rvForm);
        rvForm.setHasFixedSize(true);
        LinearLayoutManager llManager = new LinearLayoutManager(this);
        rvForm.setLayoutManager(llManager);
        rvForm.setAdapter(adapter);

        // A form description passed in the Intent avoids a host round trip. If the extra exists
        // but unparcels to null, nothing is shown and no request is made.
        if (this.getIntent().hasExtra("SIGNUPLISTCLASS")) {
            signUpList = this.getIntent().getParcelableExtra("SIGNUPLISTCLASS");
            if (signUpList != null) showSignUpList(signUpList);
        } else {
            requestSignUpList();
        }
    }

    /**
     * Any touch not consumed by a child view hides the keyboard, and returning true marks the
     * event handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.hideKeyboard();
        return true;
    }

    /**
     * The View parameter lets the layout bind this as a click handler; it is ignored.
     */
    public void hideKeyboard(View v) {
        this.hideKeyboard();
    }

    /**
     * Send registration fields to server
     *
     */
    public void sendRegistration(Boolean showErrors) {
        hideKeyboard();

        // validate returns an empty string when every field passes, and the message to show
        // otherwise; it is called again below to get that message.
        if (adapter.validate().equals("")) {

            String iUteLogin = getIntent().getStringExtra("V01");
            String iUtePwd = getIntent().getStringExtra("V02");

            // Sends the credentials together with the adapter's joined field keys and values; the
            // reply comes back as SIGNUPREG.
            HostCaller.callHost(RegistraUtenteActivity.this, "SIGNUPREG", new String[]{iUteLogin, iUtePwd, adapter.joinKeys(), adapter.joinValues()}, "SP_RegUtenteAct");
        } else {
            if (showErrors)
                AppUtility.showMessageWithTitle(this, adapter.validate(), getString(R.string.lbl_erroreoperazione));
        }
    }

    /**
     * Results not tagged with the Facebook request code go to the form adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            // 64206 is the Facebook login request code
            if (requestCode == 64206) {
                // facebookCallbackManager is set in loginWithFacebook before the login screen is
                // launched, so it exists whenever this code comes back.
                facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            } else {
                adapter.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception ex) {
            CrashLog.logException("SP_RegUtenteAct", ex);
        }
    }

    /**
     * Executed on BACK button pressing
     */
    @Override
    public void onBackPressed() {
        finish();
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
    }

    /**
     * Logs out any previous Facebook session so each tap asks for a fresh login, then registers
     * callbacks that read the profile, fill the form and submit it. The login result reaches the
     * callback through onActivityResult, so registering after starting the login still catches it.
     */
    public void loginWithFacebook() {
        try {
            LoginManager.getInstance().logOut();

            facebookCallbackManager = CallbackManager.Factory.create();

            // Requests the read permissions needed for the fields asked for below.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_birthday"));

            LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {

                @Override
                public void onSuccess(LoginResult loginResult) {
                    GraphRequest request = GraphRequest.newMeRequest(
                            loginResult.getAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object, GraphResponse response) {
                                    // A Graph error shows the generic dialog and leaves the form
                                    // untouched.
                                    if (response.getError() == null) {
                                        try {
                                            try {
                                                // Each profile field is read on its own, so a
                                                // missing or refused field only empties that one
                                                // value and the others are still used.
                                                email = object.getString("email");
                                            } catch (Exception ex) {
                                                CrashLog.logException("SP_RegUtenteAct", ex);
                                                email = "";
                                            }
                                            try {
                                                gender = object.getString("gender");
                                            } catch (Exception ex) {
                                                CrashLog.logException("SP_RegUtenteAct", ex);
                                                gender = "";
                                            }
                                            try {
                                                birthday = object.getString("birthday");
                                            } catch (Exception ex) {
                                                CrashLog.logException("SP_RegUtenteAct", ex);
                                                birthday = "";
                                            }
                                            firstName = "";
                                            lastName = "";
                                            try {
                                                // The full name is split on spaces: "Mario Rossi"
                                                // gives first name Mario and last name Rossi. A
                                                // single word such as "Mario" has no split[1], so
                                                // the catch uses the whole name as first name.
                                                String[] split = object.getString("name").split(" ", -1);
                                                firstName = split[0];
                                                lastName = split[1];
                                            } catch (Exception ex) {
                                                CrashLog.logException("SP_RegUtenteAct", ex);
                                                // If "name" itself is missing, this getString throws
                                                // JSONException, which the outer catch turns into
                                                // the error dialog, and nothing is submitted.
                                                firstName = object.getString("name");
                                                lastName = "";
                                            }
                                            adapter.selectValue("ANCLIENTE#NOME", firstName);
                                            adapter.selectValue("ANCLIENTE#COGNOME", lastName);

                                            try {
                                                // The profile date is read as month/day/year and
                                                // rewritten as day/month/year, for example
                                                // 12/31/1990 becomes 31/12/1990. Non-lenient parsing
                                                // rejects values like 13/01/1990, and an empty
                                                // birthday also throws; either way the date field
                                                // keeps its current value.
                                                SimpleDateFormat sdfSource = new SimpleDateFormat("MM/dd/yyyy");
                                                sdfSource.setLenient(false);
                                                Date date = sdfSource.parse(birthday);
                                                sdfSource.applyPattern("dd/MM/yyyy");
                                                String stringDate = sdfSource.format(date);
                                                adapter.selectValue("ANCLIENTE#DATANASC", stringDate);
                                            } catch (Exception ex) {
                                                CrashLog.logException("SP_RegUtenteAct", ex);
                                            }

                                            adapter.selectValue("ANCLIENTE#EMAIL", email);

                                            // selectValue returns false when the value is not
                                            // taken, so the upper-case code is tried first and
                                            // then the lower-case one. Any gender other than male
                                            // or female leaves the field as it is.
                                            switch (gender) {
                                                case "male":
                                                    if (!adapter.selectValue("ANCLIENTE#SESSO", "M")) {
                                                        adapter.selectValue("ANCLIENTE#SESSO", "m");
                                                    }
                                                    break;
                                                case "female":
                                                    if (!adapter.selectValue("ANCLIENTE#SESSO", "F")) {
                                                        adapter.selectValue("ANCLIENTE#SESSO", "f");
                                                    }
                                                    break;
                                            }

                                            // Silent submit: if the prefilled form still fails
                                            // validation, no message appears and the user
                                            // completes it and taps Confirm.
                                            sendRegistration(false);

                                        } catch (JSONException e) {
                                            CrashLog.logException("SP_RegUtenteAct", e);
                                            AlertDialog alertDialog = new AlertDialog.Builder(RegistraUtenteActivity.this).create();
                                            alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog, final int which) {
                                                    dialog.cancel();
                                                }
                                            });
                                            alertDialog.show();
                                        }
                                    } else {
                                        AlertDialog alertDialog = new AlertDialog.Builder(RegistraUtenteActivity.this).create();
                                        alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                        alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                dialog.cancel();
                                            }
                                        });
                                        alertDialog.show();
                                    }
                                }
                            });

                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name,email,gender, birthday");
                    request.setParameters(parameters);
                    // Runs asynchronously; onCompleted fills the form once the profile reply
                    // arrives.
                    request.executeAsync();
                }

                @Override
                public void onCancel() {
                    // progressDialog is only dismissed when it has been set; cancelling the login
                    // leaves the form as it was.
                    if (progressDialog != null) progressDialog.dismiss();
                }

                @Override
                public void onError(FacebookException exception) {
                    // A failed login shows the generic error and keeps the user on the form.
                    AlertDialog alertDialog = new AlertDialog.Builder(RegistraUtenteActivity.this).create();
                    alertDialog.setMessage(getString(R.string.lbl_erroreope));
                    alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                }

            });
        } catch (Exception ex) {
            // Catches failures while starting the login flow itself, with the same generic dialog.
            CrashLog.logException("SP_RegUtenteAct", ex);
            AlertDialog alertDialog = new AlertDialog.Builder(RegistraUtenteActivity.this).create();
            alertDialog.setMessage(getString(R.string.lbl_erroreope));
            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }


}
