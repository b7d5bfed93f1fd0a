/*
 * Shows a settings screen where the user picks the app language and enters or clears login
 * credentials. onCreate fills the fields from the default shared preferences, colours the widgets
 * and wires a language picker dialog. Both buttons send the same PUSHUNREG host request, and
 * logoutMode records which button was pressed. When that response parses with success,
 * onDocumentParsed wipes the preferences except for a few kept entries, switches the locale and
 * deletes files under the app data directory. It then either calls logout() or stores the new
 * credentials and opens MainActivity. langCode and languageItems are shared state between the
 * picker dialog and this callback.
 */
package it.nbf.sweetkissfidelity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.CardOption;
import it.nbf.sweetkissfidelity.applibrary.HostRequestTask;
import it.nbf.sweetkissfidelity.applibrary.PushRegResponse;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;

public class PreferenceActivity extends FidelityBaseActivity {
    //region Members
    private EditText loginField;
    private EditText passwordField;
    private TextView errorText;
    TextView langText;
    /**
     * Set by the button handlers just before each request and read in onDocumentParsed to choose
     * between the logout branch and the login branch.
     */
    private Boolean logoutMode = false;
    /**
     * The default shared preferences, assigned in onCreate, so every other member assumes onCreate
     * has already run.
     */
    private SharedPreferences prefs8;
    /**
     * Reused list whose order matches the picker adapter. onCreate fills it with every language,
     * and fillLanguagesExcept refills it each time the dialog opens.
     */
    List<CardOption> languageItems = new LinkedList<>();
    /**
     * Language code written back to "pref_lang" on success. It stays empty if nothing is stored
     * and nothing is picked, in which case an empty code is saved.
     */
    String langCode  ="";
    //endregion

    //region utilities
    final void fillLanguagesExcept(String except){
        languageItems.clear();
        for (int i=0; i<LanguageConstants.LANGUAGE_NAMES.length; i++) {
            if (!except.equals(LanguageConstants.LANGUAGE_NAMES[i])){
                languageItems.add(new CardOption(LanguageConstants.LANGUAGE_CODES[i], LanguageConstants.LANGUAGE_NAMES[i]));
            }
        }
    }
    /**
     * Deletes depth-first, because a directory can only be removed once it is empty. It returns
     * false at the first child that cannot be deleted and leaves the remaining entries in place.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory())
            for (String child : fileOrDirectory.list())
                if (!deleteRecursive(new File(fileOrDirectory, child))) {return false;}
        return fileOrDirectory.delete();
    }
    //endregion

    //region web-service callbacks
    @Override
    public void onDocumentParsed(Boolean ok, Document result, String endPoint, String msg) {
        // Only the PUSHUNREG endpoint is handled. A successful parse whose response reports
        // failure does nothing, a failed parse shows an alert, and any exception shows a generic
        // error message.
        try {
            if (ok) {
                if (endPoint.equals("PUSHUNREG")){
                    PushRegResponse pr = new PushRegResponse(result, this);
                    if (pr.isSuccess()) {
                        if (logoutMode) {
                            // clear the preferences storage, to force re-check for a logged user
                            SharedPreferences.Editor clearEditor = prefs8.edit();
                            // Read the device token before clear() so that it can be written back
                            // afterwards.
                            String disptoken = "";
                            disptoken = prefs8.getString("s_dispid", "");
                            clearEditor.clear();
                            clearEditor.apply();
                            // A second editor rebuilds the preferences after the clear, keeping
                            // only the device token and the chosen language.
                            SharedPreferences.Editor editor = prefs8.edit();
                            editor.putString("s_dispid", disptoken);
                            editor.putString("pref_lang",langCode.toUpperCase());
                            editor.apply();
                            // The chosen language is applied to the base context's resources so
                            // that later screens load strings for it.
                            Locale locale = new Locale(langCode.toUpperCase());
                            Locale.setDefault(locale);
                            Configuration config = new Configuration();
                            config.locale = locale;
                            getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                            try {
                                File dir = getCacheDir();
                                // The parent of the cache directory is the app's private data
                                // directory, whose subfolders are removed here.
                                File fDir = new File(dir.getParent());
                                if (fDir.exists()) {
                                    String[] children = fDir.list();
                                    for (String c : children) {
                                        // shared_prefs stays: it holds the device token and language just saved
                                        if (!c.equals("lib") && !c.equals("shared_prefs")){
                                            // The boolean result and any exception are ignored, so
                                            // a folder that cannot be deleted is silently left
                                            // behind.
                                            try { deleteRecursive(new File(fDir, c)); } catch (Exception ex) { }  // ignore
                                        }
                                    }
                                }
                            } catch (Exception ex) { }

                            logout();
                        } else {
                            // login
                            if (!loginField.getText().toString().equals("") && !passwordField.getText().toString().equals("")) {
                                hideKeyboard();
                                // check whether the credentials differ from the stored ones
                                SharedPreferences.Editor clearEditor = prefs8.edit();
                                try {
                                    if (!loginField.getText().toString().equals(prefs8.getString("pref_login", ""))
                                            ||
                                            !passwordField.getText().toString().equals(prefs8.getString("pref_password", prefs8.getString("pref_pwd", "")))) { clearEditor.putString("", ""); }
                                } catch (Exception ex) { clearEditor.putString("", ""); }
                                // clear preferences first
                                String disptoken = ""; disptoken = prefs8.getString("s_dispid", "");
                                // The splash-logo preference value and its "_url" companion are
                                // read before clear() so the header logo survives the reset. The
                                // value also serves as a file name to keep during the cleanup
                                // below.
                                String lastFidelity = prefs8.getString(this.getHeaderButtonManager().splashLogo.getPrefKey(), "");
                                String headerLink = prefs8.getString(this.getHeaderButtonManager().splashLogo.getPrefKey() + "_url", "");
                                // Here everything is dropped, and then the device token, the
                                // language and the two header-logo entries are written back.
                                clearEditor.clear();
                                clearEditor.apply();
                                SharedPreferences.Editor editor = prefs8.edit();
                                editor.putString("s_dispid", disptoken);
                                editor.putString("pref_lang", langCode.toUpperCase());
                                editor.putString(this.getHeaderButtonManager().splashLogo.getPrefKey(), lastFidelity);
                                editor.putString(this.getHeaderButtonManager().splashLogo.getPrefKey() + "_url", headerLink);
                                editor.apply();
                                Locale locale = new Locale(langCode.toUpperCase());
                                Locale.setDefault(locale);
                                Configuration config = new Configuration();
                                config.locale = locale;
                                getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                                // In each subfolder of the data directory except "lib", the direct
                                // entries are deleted unless their name equals lastFidelity.
                                // Deeper levels are not walked, and per-folder errors are
                                // swallowed.
                                try {
                                    File dir = getCacheDir();
                                    File fDir = new File(dir.getParent());
                                    if (fDir.exists()) {
                                        String[] children = fDir.list();
                                        for (String c : children) {
                                            if (!c.equals("lib")) {
                                                try {
                                                    File folder = new File(fDir, c);
                                                    File[] files = folder.listFiles();
                                                    for (File ff : files) {
                                                        if (!(ff.getName().equals(lastFidelity))) {
                                                            ff.delete();
                                                        }
                                                    }
                                                } catch (Exception ex) { }
                                            }
                                        }
                                    }
                                } catch (Exception ex) { }
                                // then store new data and return
                                editor.putString("pref_login", loginField.getText().toString());
                                editor.putString("pref_password", passwordField.getText().toString());
                                editor.putLong("onServerExpirationTimeMs", -1);
                                editor.apply();
                                startActivity(new Intent(this, MainActivity.class));
                                // Finishing removes this screen from the back stack, so Back from
                                // MainActivity does not return here.
                                finish();
                            } else {
                                errorText.setText(this.getResources().getString(R.string.msg_alert_parametri_non_validi));
                            }
                        }
                        // This runs after both branches, including after logout() or finish() have
                        // been called.
                        SharedPreferences.Editor editorUnReg = prefs8.edit();
                        editorUnReg.putString("pref_pushregerrdescr", "");
                        editorUnReg.apply();
                    }
                }
            } else {
                // Shown whenever the host response could not be parsed, whatever the endpoint.
                AlertDialog dlgAlert = new AlertDialog.Builder(this).create();
                dlgAlert.setMessage(getString(R.string.lbl_erroreoperazione));
                dlgAlert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) { dialog.cancel(); }
                });
                dlgAlert.show();
            }
        } catch (Exception ex) {
            it.nbf.sweetkissfidelity.applibrary.AppUtility.showMessage(this, getResources().getString(R.string.lbl_erroreope));
        }
    }
    //endregion

    //region lifecycle
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pref_layout);
        // updateConnectionState, like the other unqualified helpers used here, comes from
        // FidelityBaseActivity.
        updateConnectionState();
        prefs8 = PreferenceManager.getDefaultSharedPreferences(this);
        Button btnLogout = findViewById(R.id.pref_btnEsci);
        Button btnApply = findViewById(R.id.pref_btnSave);
        ImageView imgArrow = findViewById(R.id.pref_imgArrow);
        TextView lblLang = findViewById(R.id.pref_lblLang);
        TextView lblLogin = findViewById(R.id.pref_lblLogin);
        TextView lblPwd = findViewById(R.id.pref_lblPwd);
        errorText = findViewById(R.id.pref_txtErrors);
        langText = findViewById(R.id.pref_txtLang);
        loginField = findViewById(R.id.pref_txtLogin);
        passwordField = findViewById(R.id.pref_txtPwd);
        LinearLayout langLayout = findViewById(R.id.pref_langLayout);
        LinearLayout layout = findViewById(R.id.pref_Layout);
        passwordField.setTypeface(Typeface.DEFAULT);
        // select the stored language, if any
        if (!prefs8.getString("pref_lang", "").equals("")) {
            for (int j = 0; j < LanguageConstants.LANGUAGE_CODES.length; j++) {
                if (prefs8.getString("pref_lang", "").equals(LanguageConstants.LANGUAGE_CODES[j])) {
                    langText.setText(LanguageConstants.LANGUAGE_NAMES[j]);
                    langCode = LanguageConstants.LANGUAGE_CODES[j];
                }
            }
        }
        Intent intent = getIntent();
        String title = intent.getStringExtra("TITOLO");
        setHeaderTitleOrDefault(title, this.getResources().getString(R.string.title_preference));
        applyBackgroundColor(layout);
        setupMenuButton();
        // Every label uses the "pref_fc02" colour, or the resource default when that preference is
        // absent.
        setTextColorFromPref(lblLang, prefs8.getString("pref_fc02", this.getResources().getString(R.string.lbl_fc02)));
        setTextColorFromPref(lblLogin, prefs8.getString("pref_fc02", this.getResources().getString(R.string.lbl_fc02)));
        setTextColorFromPref(lblPwd, prefs8.getString("pref_fc02", this.getResources().getString(R.string.lbl_fc02)));
        setTextColorFromPref(langText, prefs8.getString("pref_fc02", this.getResources().getString(R.string.lbl_fc02)));
        setTextColorFromPref(errorText, prefs8.getString("pref_fc02", this.getResources().getString(R.string.lbl_fc02)));
        applyButtonColors(btnApply,
                prefs8.getString("pref_c02", this.getResources().getString(R.string.lbl_c02)),
                prefs8.getString("pref_bc02", this.getResources().getString(R.string.lbl_bc02)));
        applyButtonColors(btnLogout,
                prefs8.getString("pref_c02", this.getResources().getString(R.string.lbl_c02)),
                prefs8.getString("pref_bc02", this.getResources().getString(R.string.lbl_bc02)));
        // The arrow tint is parsed from a resource prefix followed by the stored colour. If
        // parsing fails, the fallback parses the resource default on its own.
        try {
            Drawable d = getResources().getDrawable(R.drawable.list_item_arrow).mutate();
            d.setColorFilter(Color.parseColor(this.getResources().getString(R.string.lbl_prefcolor) + prefs8.getString("pref_fc02", this.getResources().getString(R.string.lbl_fc02))), PorterDuff.Mode.SRC_ATOP);
            imgArrow.setImageDrawable(d);
        } catch (Exception ex) {
            Drawable d = getResources().getDrawable(R.drawable.list_item_arrow).mutate();
            d.setColorFilter(Color.parseColor(this.getResources().getString(R.string.lbl_fc02)), PorterDuff.Mode.SRC_ATOP);
            imgArrow.setImageDrawable(d);
        }
        // The untinted icon is set first so that the button still has an icon if tinting throws.
        // The tinted copy then replaces it.
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_login);
            btnApply.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
            BitmapDrawable tintedIcon = new BitmapDrawable(getResources(), bitmap);
            tintDrawable(tintedIcon, prefs8.getString("pref_bc02", getString(R.string.lbl_bc02)));
            btnApply.setCompoundDrawablesWithIntrinsicBounds(tintedIcon, null, null, null);
        } catch (Exception ex) {
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_logout);
            btnLogout.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null, null);
            BitmapDrawable tintedIcon = new BitmapDrawable(getResources(), bitmap);
            tintDrawable(tintedIcon, prefs8.getString("pref_bc02", getString(R.string.lbl_bc02)));
            btnLogout.setCompoundDrawablesWithIntrinsicBounds(tintedIcon, null, null, null);
        } catch (Exception ex) {
        }
        loginField.setText(prefs8.getString("pref_login", ""));
        // Falls back to the "pref_pwd" key when "pref_password" is absent.
        passwordField.setText(prefs8.getString("pref_password", prefs8.getString("pref_pwd", "")));
        try {
            // Moves the cursor to the end of the prefilled text.
            loginField.setSelection(loginField.getText().toString().length());
            passwordField.setSelection(passwordField.getText().toString().length());
        } catch (Exception ex) {
        }
        btnApply.setText(this.getResources().getString(R.string.lbl_applica));


        // The adapter's items are display names, and each row is restyled to centred black text on
        // white.
        final ArrayAdapter<String> langAdapter = new ArrayAdapter<String>(this, R.layout.customdialog_layout) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View mView = super.getView(position, convertView, parent);
                TextView mTextView = (TextView) mView.findViewById(R.id.customDialog_txtDescr);
                mTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                mTextView.setTextSize(18f);
                mTextView.setBackgroundColor(Color.WHITE);
                mTextView.setTextColor(Color.BLACK);
                return mView;
            }
        };
        // The picker is wired only when the code and name arrays line up, and it is shown only
        // when there is more than one language. If the lengths differ, the layout's visibility is
        // left untouched and no listeners are attached.
        if (LanguageConstants.LANGUAGE_CODES.length == LanguageConstants.LANGUAGE_NAMES.length) {
            if (LanguageConstants.LANGUAGE_CODES.length > 1) {
                langLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < LanguageConstants.LANGUAGE_CODES.length; i++) {
                    languageItems.add(new CardOption(LanguageConstants.LANGUAGE_CODES[i], LanguageConstants.LANGUAGE_NAMES[i]));
                }
                langText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // Each tap repopulates the adapter from languageItems, so the current
                        // language never appears as a choice.
                        langAdapter.clear();
                        fillLanguagesExcept(langText.getText().toString());
                        for (int i = 0; i < languageItems.size(); i++) {
                            langAdapter.add(languageItems.get(i).getDescription());
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(PreferenceActivity.this);
                        builder.setAdapter(langAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The adapter returns a name, which is mapped back to its code
                                // through the shared index j. If no name matches, langCode keeps
                                // the name.
                                langCode = langAdapter.getItem(which);
                                for (int j = 0; j < LanguageConstants.LANGUAGE_CODES.length; j++) {
                                    if (langCode.equals(LanguageConstants.LANGUAGE_NAMES[j])) {
                                        langCode = LanguageConstants.LANGUAGE_CODES[j];
                                    }
                                }
                                // which indexes languageItems too, because the adapter was filled
                                // from it in the same order.
                                langText.setText(languageItems.get(which).getDescription());
                            }
                        });
                        builder.setNegativeButton(Html.fromHtml("<b>" + getString(R.string.btn_annulla) + "</b>"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
                // This repeats the langText handler, so tapping either the arrow or the label
                // opens the same dialog.
                imgArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        langAdapter.clear();
                        fillLanguagesExcept(langText.getText().toString());
                        for (int i = 0; i < languageItems.size(); i++) {
                            langAdapter.add(languageItems.get(i).getDescription());
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(PreferenceActivity.this);
                        builder.setAdapter(langAdapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                langCode = langAdapter.getItem(which);
                                for (int j = 0; j < LanguageConstants.LANGUAGE_CODES.length; j++) {
                                    if (langCode.equals(LanguageConstants.LANGUAGE_NAMES[j])) {
                                        langCode = LanguageConstants.LANGUAGE_CODES[j];
                                    }
                                }
                                langText.setText(languageItems.get(which).getDescription());
                            }
                        });
                        builder.setNegativeButton(Html.fromHtml("<b>" + getString(R.string.btn_annulla) + "</b>"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            } else {
                langLayout.setVisibility(View.INVISIBLE);
            }
        }
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout always sends the request, even when the fields are empty.
                logoutMode = Boolean.TRUE;
                task = new HostRequestTask(PreferenceActivity.this, "PUSHUNREG").execute();
            }
        });
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loginField.getText().toString().equals("") && !passwordField.getText().toString().equals("")) {
                    logoutMode = Boolean.FALSE;
                    task = new HostRequestTask(PreferenceActivity.this, "PUSHUNREG").execute();
                } else {
                    AlertDialog dlgAlert = new AlertDialog.Builder(PreferenceActivity.this).create();
                    dlgAlert.setMessage(PreferenceActivity.this.getResources().getString(R.string.lbl_completaloginpwd));
                    dlgAlert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.cancel();
                        }
                    });
                    dlgAlert.show();
                }
            }
        });
    }
    //endregion

    @Override public boolean onTouchEvent(MotionEvent event) {
        this.hideKeyboard();
        return true;
    }
}
