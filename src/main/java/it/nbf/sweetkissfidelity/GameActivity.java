/*
 * Lets the user submit a contest play code, either typed in or read with the camera scanner, and
 * routes the host's reply to a result screen. onCreate styles the screen from shared-preference
 * colours and texts, reads a bit-mask preference to decide which entry modes are offered, and
 * wires the two buttons. The manual path and onActivityResult, which receives scanner output under
 * request code 0, run the same format and length checks against star-separated preference lists. A
 * code that passes is sent with operation CONCORSOGIOCA. onDocumentParsed turns the parsed reply
 * into either EsitoGameActivity with result extras or an inline error. The permission callbacks
 * start the scanner once camera access, request code 1000, is granted.
 */
package it.nbf.sweetkissfidelity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.RequestParam;
import it.nbf.sweetkissfidelity.applibrary.GameResultResponse;
import it.nbf.sweetkissfidelity.applibrary.HostRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Camera permission is requested through EasyPermissions, and implementing RationaleCallbacks lets
 * the activity react when the user declines the rationale dialog.
 */
public class GameActivity extends FidelityBaseActivity implements EasyPermissions.RationaleCallbacks {
    /**
     * Default shared preferences, assigned in onCreate. Every handler reads colours, messages and
     * validation rules from it, so none of them can run before onCreate.
     */
    private SharedPreferences prefs5;

	/**
	 * Current rejection text for a code. An empty string is the signal that the code passed
	 * validation and may be sent.
	 */
	private String errorMessage;
	private TextView errorText;
	private EditText codeInput;
    /**
     * Starts as true and is overwritten in onCreate before the Avanti listener can fire.
     */
    private Boolean manualEntryEnabled = true;
	/**
	 * Shared by both validation paths. After the loop it holds the outcome of the last rule
	 * evaluated. Once an earlier rule has matched, that outcome stays true, because later rules
	 * skip their checks.
	 */
	private Boolean formatValid = true;

    //region M_E_T_H_O_D_S
    @Override
    public void onDocumentParsed(Boolean pIsValid, Document doc, String pOp, String pException) {
        try {
            if (pIsValid) {
                if (pOp.equals("CONCORSOGIOCA")) {
                    Intent mIntent = null;
                    // Wraps the XML reply. isSuccess, the host status and the app status below
                    // decide between the result screen and an inline error.
                    GameResultResponse mRes = new GameResultResponse(doc, GameActivity.this, false);
                    mIntent = new Intent(GameActivity.this, EsitoGameActivity.class);
                    // Title and PARAM01 are forwarded from the launching intent to the result
                    // screen. If reading either one throws, an empty string is put instead and the
                    // failure is logged.
                    try {
                        mIntent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                    } catch (Exception ex) {
                        CrashLog.logCaughtException("SP_GameActivity", "11", ex);
                        mIntent.putExtra("TITOLO", "");
                    }

                    try {
                        mIntent.putExtra("PARAM01", getIntent().getStringExtra("PARAM01"));
                    } catch (Exception ex) {
                        CrashLog.logCaughtException("SP_GameActivity", "12", ex);
                        mIntent.putExtra("PARAM01", "");
                    }
                    // On success the result code and message travel to EsitoGameActivity, and this
                    // screen is closed so that back navigation does not return to it.
                    if (mRes.isSuccess()) {
                        mIntent.putExtra("ESITO", mRes.getResultCode());
                        mIntent.putExtra("MESSAGGIO", mRes.getMessage());
                        GameActivity.this.finish();
                    } else {
                        // Host status 0 without success means the host answered but refused the
                        // operation. The error stays on this screen and no activity is started.
                        if (mRes.getHostStatus().equals("0")) {
                            //region errore operazione
                            if (!mRes.getAppStatus().equals("0")) {
                                // The app status is shown as a zero-padded four-digit absolute
                                // value. For example, appStatus "-12" gives abs 12, "%4s" turns
                                // that into "  12", and the spaces become zeros, giving "0012"
                                // before the closing parenthesis. The outer format leaves a
                                // four-character string unchanged.
                                errorText.setText(mRes.getAppMessage() + "\n" + getResources().getString(R.string.lbl_errhd) + String.format("%4s", String.format("%4s", Math.abs(Integer.parseInt(mRes.getAppStatus()))).replace(' ', '0')) + ")");
                            } else {
                                errorText.setText(getResources().getString(R.string.lbl_erroreope));
                            }
                            //endregion
                            return;
                        } else {
                            // Any other host status is a host-level failure, so the result screen
                            // opens with an empty ESITO and the host message.
                            mIntent.putExtra("ESITO", "");
                            mIntent.putExtra("MESSAGGIO", mRes.getHostMessage());
                            this.finish();
                        }
                    }
                    // Reached only by the success and host-failure branches. finish has already
                    // been requested, so this activity goes away once the result screen starts.
                    startActivity(mIntent);
                }
            } else {
                // An invalid parse result shows pException as-is in a dismissible alert.
                AlertDialog alert = new AlertDialog.Builder(GameActivity.this).create();
                alert.setMessage(pException);
                alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        } catch (Exception ex) {
            CrashLog.logCaughtException("SP_GameActivity", "13", ex);
            AlertDialog alert = new AlertDialog.Builder(GameActivity.this).create();
            alert.setMessage(getString(R.string.lbl_erroreope));
            alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            alert.show();
        }
    }

    /**
     * Nothing extra is done on acceptance; the grant or denial is handled in
     * onRequestPermissionsResult.
     */
    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    /**
     * Shows the camera-permission message inline when the user declines the rationale for request
     * 1000, the code used by the scanner button.
     */
    @Override
    public void onRationaleDenied(int requestCode) {
        if(requestCode == 1000) {
            if(requestCode == 1000) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(getResources().getString(R.string.msg_alert_camera));
            }
        }
    }

    //endregion

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Handles the scanner's reply under request code 0, the code every scanner launch uses. A
		// scan whose result is not OK does nothing, and an empty SCAN_RESULT shows the rejection
		// text. Any other request code also shows the rejection text.
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// The scanned text is used untrimmed, unlike the manual path, which trims its
				// input.
				String contents = intent.getStringExtra("SCAN_RESULT");
				if(!contents.equals("")){
                    // Each code is checked afresh: the rejection text comes back before the loop.
                    errorMessage = prefs5.getString("pref_messaggio02game", "").equals("") ? getResources().getString(R.string.lbl_codicegnonvalido) : prefs5.getString("pref_messaggio02game", "");
                    //region Validazione formato
                    if (!(prefs5.getString("pref_tipoformatogame", "").equals("") || prefs5.getString("pref_minlengame", "").equals("") || prefs5.getString("pref_maxlengame", "").equals(""))) {
                        // Rules are checked only when the type, minimum and maximum lists are all
                        // set; if any of them is empty, the code is accepted as is. Each list is
                        // split on '*' with limit -1, so trailing empty entries are kept and
                        // positions line up. For example, types "COUPON_NBF1*NONE", min "10*4" and
                        // max "10*8" give two rules, and element i of each list forms rule i.
                        try {
                            String[] mValidTypes = prefs5.getString("pref_tipoformatogame", "").split("\\*", -1);
                            String[] mMinL = prefs5.getString("pref_minlengame", "").split("\\*", -1);
                            String[] mMaxL = prefs5.getString("pref_maxlengame", "").split("\\*", -1);
                            // The code is accepted if any one rule matches, and a rule is skipped
                            // once errorMessage is empty, so the first match wins. Example with
                            // the lists above and code "ABCDE": if isType2Code rejects it, rule 0
                            // fails. Rule 1 (NONE) checks only lengths, and 4 <= 5 <= 8 holds, so
                            // errorMessage becomes empty.
                            for (int i = 0; i < mValidTypes.length; i++) {
                                formatValid = true;
                                if (!errorMessage.equals("")) {
                                    if (formatValid) {
                                        // The type name picks the format check. Card-code types,
                                        // COUPON_NBF1 and GIOCATA_NBF1 each have a checker, while
                                        // PERS, NONE and any unknown name skip the format check
                                        // and leave only the length limits.
                                        if (AppUtility.isCardCode(mValidTypes[i])) {
                                            if (!isType1Code(contents)) {
                                                formatValid = false;
                                            }
                                        } else {
                                            if (mValidTypes[i].equals("COUPON_NBF1")) {
                                                if (!isType2Code(contents)) {
                                                    formatValid = false;
                                                }
                                            } else {
                                                if (mValidTypes[i].equals("GIOCATA_NBF1")) {
                                                    if (!isType3Code(contents)) {
                                                        formatValid = false;
                                                    }
                                                } else {
                                                    if (mValidTypes[i].equals("PERS")) {
                                                    } else {
                                                        if (mValidTypes[i].equals("NONE")) {

                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    //region Controllo lunghezza Minima
                                    if (formatValid) {
                                        // An empty minimum means no lower bound, and a non-numeric
                                        // minimum fails this rule. If the min list is shorter than
                                        // the type list, reading the missing entry throws out of
                                        // the loop, and the outer catch rejects the code.
                                        if (!mMinL[i].equals("")) {
                                            try {
                                                if (contents.length() < Integer.parseInt(mMinL[i])) {
                                                    formatValid = false;
                                                }
                                            } catch (Exception ex) {
                                                formatValid = false;
                                                CrashLog.logCaughtException("SP_GameActivity", "8", ex);
                                            }
                                        }
                                    }
                                    //endregion
                                    //region Controllo lunghezza Massima
                                    if (formatValid) {
                                        // Unlike the minimum, a non-numeric maximum is only logged
                                        // and leaves the rule passing.
                                        if (!mMaxL[i].equals("")) {
                                            try {
                                                if (contents.length() > Integer.parseInt(mMaxL[i])) {
                                                    formatValid = false;
                                                }
                                            } catch (Exception ex) {
                                                CrashLog.logCaughtException("SP_GameActivity", "9", ex);
                                            }
                                        }
                                    }
                                    //endregion
                                    if (formatValid) {
                                        // Emptying errorMessage marks acceptance and makes the
                                        // later rules skip their checks.
                                        errorMessage = "";
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // An exception here leaves errorMessage at the rejection text, so the
                            // code is rejected.
                            formatValid = false;
                            CrashLog.logCaughtException("SP_GameActivity", "10", ex);
                        }
                    } else {
                        formatValid = true;
                    }
                    // Covers both the no-rules case and a match on any rule. When the last rule
                    // evaluated failed and no earlier rule matched, errorMessage keeps the
                    // rejection text.
                    if (formatValid) {
                        errorMessage = "";
                    }
                    //endregion
                    if(errorMessage.equals("")) {
                        // The scanned code goes out as parameter v01 under CONCORSOGIOCA, the
                        // operation onDocumentParsed acts on.
                        List<RequestParam> lParams = new ArrayList<RequestParam>();
                        lParams.add(new RequestParam("v01",contents));
                        new HostRequestTask(GameActivity.this, "CONCORSOGIOCA",lParams).execute();
                    } else {
                        errorText.setVisibility(View.VISIBLE);
                        errorText.setText(errorMessage);
                    }
				} else {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(prefs5.getString("pref_messaggio02game", "").equals("") || prefs5.getString("pref_messaggio02game", "") == null ? getResources().getString(R.string.lbl_codicegnonvalido) : prefs5.getString("pref_messaggio02game", ""));
				}
			}
		} else {
            // A result for any request code other than the scanner's 0 also shows the rejection
            // text.
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(prefs5.getString("pref_messaggio02game", "").equals("") || prefs5.getString("pref_messaggio02game", "") == null ? getResources().getString(R.string.lbl_codicegnonvalido) : prefs5.getString("pref_messaggio02game", ""));
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Preferences must be loaded before the colour, text and rule lookups below. The views are
		// looked up once here into fields that the event handlers and callbacks reuse.
		super.onCreate(savedInstanceState);

        setContentView(R.layout.game_layout);

        prefs5 = PreferenceManager.getDefaultSharedPreferences(GameActivity.this);

        //region R_o_o_t_L_a_y_o_u_t
        final Button mBtnAvanti = (Button)findViewById(R.id.game_btnAvanti);
        final Button mBtnRileva = (Button)findViewById(R.id.game_btnRileva);
        errorText = (TextView)findViewById(R.id.game_txtErrors);
        codeInput = (EditText)findViewById(R.id.game_txtCodiceGiocata);
        LinearLayout root = (LinearLayout) findViewById(R.id.game_Layout);
        TextView tv = (TextView) findViewById(R.id.game_txtDescr1);

        //region C_o_l_o_r_s Background
        errorMessage = getResources().getString(R.string.lbl_codicegnonvalido);

        codeInput.setText("");

        // The title comes from the launching intent's TITOLO extra, with title_game as the
        // fallback.
        setHeaderTitleOrDefault(getIntent().getStringExtra("TITOLO"), getResources().getString(R.string.title_game));
        applyBackgroundColor(root);
        setupMenuButton();

        // Both buttons share the pref_c02 and pref_bc02 colours, each falling back to a resource
        // default when the preference is missing.
        applyButtonColors(mBtnRileva,
                prefs5.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
                prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        applyButtonColors(mBtnAvanti,
                prefs5.getString("pref_c02", getResources().getString(R.string.lbl_c02)),
                prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        // The description uses pref_fc02 for its text and pref_bc02 for links, matching the button
        // background colour.
        setTextColorFromPref(tv,prefs5.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        setLinkTextColor(tv, prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));

        //endregion
        //region I_m_a_g_e_s
        try {
            // The icon is first set untinted, then replaced by a second drawable over the same
            // bitmap, tinted with the bc02 colour. If decoding or tinting throws, the failure is
            // logged and the button keeps whatever icon was already set.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_camera);
            mBtnRileva.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bmp), null, null, null);
            BitmapDrawable dr = new BitmapDrawable(getResources(), bmp);
            tintDrawable(dr, prefs5.getString("pref_bc02", getString(R.string.lbl_bc02)));
            mBtnRileva.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
        } catch (Exception ex) {
            CrashLog.logCaughtException("SP_GameActivity", "1", ex);
        }

        try {
            // Same two-step icon setup for the Avanti button, logged under tag 2 on failure.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.list_item_arrow);
            mBtnAvanti.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bmp), null, null, null);
            BitmapDrawable dr = new BitmapDrawable(getResources(), bmp);
            tintDrawable(dr, prefs5.getString("pref_bc02", getString(R.string.lbl_bc02)));
            mBtnAvanti.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
        } catch (Exception ex) {
            CrashLog.logCaughtException("SP_GameActivity", "2", ex);
        }
        //endregion
        //endregion Root

        //region T_e_x_t_s
        //Textbox
        if(!prefs5.getString("pref_messaggiohelpgame", "").equals("")) {
            // The help text replaces the layout's default only when pref_messaggiohelpgame is
            // non-empty.
            tv.setText(prefs5.getString("pref_messaggiohelpgame", ""));
        }
        //placeholder
        codeInput.setHint(!prefs5.getString("pref_messaggio01game", "").equals("") ? prefs5.getString("pref_messaggio01game", "") : getString(R.string.lbl_inserirecodicegiocata));
        //errore (Tapped Button Controls)
        if(!prefs5.getString("pref_messaggio02game", "").equals("")) {
            errorMessage = prefs5.getString("pref_messaggio02game", "");
        }
        //endregion

        //region O_t_h_e_r
        // Bit 1 enables manual entry, bit 2 enables the camera scanner
        Boolean lAllowScanner = true, lAllowManual = true;
        // Examples: "3" allows both modes, "1" manual only, "2" scanner only and "0" neither. A
        // missing value keeps both, and a non-numeric value also falls back to both and is logged.
        if (!prefs5.getString("pref_tipoopegame", "").equals("")) {
            try {
                Integer lOpeMess = Integer.parseInt(prefs5.getString("pref_tipoopegame", ""));
                lAllowManual = (lOpeMess & 1) == 1;
                lAllowScanner = (lOpeMess & 2) == 2;
            } catch (Exception ex) {
                lAllowManual = true;
                lAllowScanner = true;
                CrashLog.logCaughtException("SP_GameActivity", "3", ex);
            }
        }
        // manualEntryEnabled stores the manual-entry bit; the Avanti button checks it.
        manualEntryEnabled = lAllowManual;
        // The scanner button is hidden, keeping its layout space, when the device lacks autofocus
        // or the scanner bit is off. In that case it never gets a click listener.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS) || !lAllowScanner) {
            mBtnRileva.setVisibility(View.INVISIBLE);
        } else {
            mBtnRileva.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears any typed code before scanning. Without camera permission, a
                    // rationale dialog asks for it under request code 1000, and the scanner is
                    // started later from onRequestPermissionsResult.
                    codeInput.setText("");
                    String[] perms = {Manifest.permission.CAMERA};
                    if (!EasyPermissions.hasPermissions(GameActivity.this.getBaseContext(), perms)) {
                        PermissionRequest.Builder builder = new PermissionRequest.Builder(GameActivity.this, 1000, perms);
                        builder.setRationale("\"" + getString(R.string.lbl_app_name) + "\" " + getString(R.string.permission_camera));
                        builder.setNegativeButtonText(getString(R.string.btn_annulla));
                        builder.setPositiveButtonText(getString(R.string.btn_ok));
                        EasyPermissions.requestPermissions(builder.build());
                    } else {
                        Intent BarcodeScanintent = new Intent(GameActivity.this, BarcodeScanActivity.class);

                        // pref_supportogame lists formats separated by '*', which are passed on
                        // comma-separated, so "A*B" becomes "A,B". When the preference is empty,
                        // no SCAN_FORMATS extra is set.
                        if (!prefs5.getString("pref_supportogame", "").equals("")) {
                            BarcodeScanintent.putExtra("SCAN_FORMATS", prefs5.getString("pref_supportogame", "").replace("*", ","));
                        }

                        try {
                            // The scan area spans the full screen width and a quarter of its
                            // height, so 1080x1920 pixels gives 1080 by 480. If the metrics call
                            // throws, no size extras are sent.
                            DisplayMetrics displaymetrics = new DisplayMetrics();
                            GameActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                            BarcodeScanintent.putExtra("SCAN_WIDTH", displaymetrics.widthPixels);
                            BarcodeScanintent.putExtra("SCAN_HEIGHT", displaymetrics.heightPixels / 4);
                        } catch (Exception ex) {
                            CrashLog.logCaughtException("SP_GameActivity","4",ex);
                        }

                        BarcodeScanintent.putExtra("BC02", prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
                        // setPackage keeps the intent inside this app, and request code 0 routes
                        // the result to onActivityResult.
                        BarcodeScanintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        BarcodeScanintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        BarcodeScanintent.setPackage(getPackageName());
                        startActivityForResult(BarcodeScanintent, 0);
                    }
                }
            });
        }
        //endregion

        //region E_V_E_N_T_S
        //bottone codice
        mBtnAvanti.setOnClickListener(new View.OnClickListener() {
            // Manual submission hides the soft keyboard first, then applies the same rules as the
            // scan path to the trimmed text.
            @Override
            public void onClick(View v) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);

                // A code that is empty after trimming, or a disabled manual mode, ends the click
                // with no message shown.
                if (codeInput.getText().toString().trim().equals("") || !manualEntryEnabled)
                    return;

                // Each code is checked afresh: the rejection text comes back before the loop.
                errorMessage = prefs5.getString("pref_messaggio02game", "").equals("") ? getResources().getString(R.string.lbl_codicegnonvalido) : prefs5.getString("pref_messaggio02game", "");
                //region Validazione formato
                if (!(prefs5.getString("pref_tipoformatogame", "").equals("") || prefs5.getString("pref_minlengame", "").equals("") || prefs5.getString("pref_maxlengame", "").equals(""))) {
                    try {
                        String[] mValidTypes = prefs5.getString("pref_tipoformatogame", "").split("\\*", -1);
                        String[] mMinL = prefs5.getString("pref_minlengame", "").split("\\*", -1);
                        String[] mMaxL = prefs5.getString("pref_maxlengame", "").split("\\*", -1);
                        // Same any-rule-matches loop as in onActivityResult. CrashLog tags 5 to 7
                        // tell these failures apart from the scan path's tags 8 to 10.
                        for (int i = 0; i < mValidTypes.length; i++) {
                            formatValid = true;
                            if (!errorMessage.equals("")) {
                                if (formatValid) {
                                    if (AppUtility.isCardCode(mValidTypes[i])) {
                                        if (!isType1Code(codeInput.getText().toString().trim())) {
                                            formatValid = false;
                                        }
                                    } else {
                                        if (mValidTypes[i].equals("COUPON_NBF1")) {
                                            if (!isType2Code(codeInput.getText().toString().trim())) {
                                                formatValid = false;
                                            }
                                        } else {
                                            if (mValidTypes[i].equals("GIOCATA_NBF1")) {
                                                if (!isType3Code(codeInput.getText().toString().trim())) {
                                                    formatValid = false;
                                                }
                                            } else {
                                                if (mValidTypes[i].equals("PERS")) {
                                                } else {
                                                    if (mValidTypes[i].equals("NONE")) {

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                //region Controllo lunghezza Minima
                                if (formatValid) {
                                    if (!mMinL[i].equals("")) {
                                        try {
                                            if (codeInput.getText().toString().trim().length() < Integer.parseInt(mMinL[i])) {
                                                formatValid = false;
                                            }
                                        } catch (Exception ex) {
                                            formatValid = false;
                                            CrashLog.logCaughtException("SP_GameActivity", "5", ex);
                                        }
                                    }
                                }
                                //endregion
                                //region Controllo lunghezza Massima
                                if (formatValid) {
                                    if (!mMaxL[i].equals("")) {
                                        try {
                                            if (codeInput.getText().toString().trim().length() > Integer.parseInt(mMaxL[i])) {
                                                formatValid = false;
                                            }
                                        } catch (Exception ex) {
                                            CrashLog.logCaughtException("SP_GameActivity", "6", ex);
                                        }
                                    }
                                }
                                //endregion
                                if (formatValid) {
                                    errorMessage = "";
                                }
                            }
                        }
                    } catch (Exception ex) {
                        formatValid = false;
                        CrashLog.logCaughtException("SP_GameActivity", "7", ex);
                    }
                } else {
                    formatValid = true;
                }
                if (formatValid) {
                    errorMessage = "";
                }
                //endregion
                if (errorMessage.equals("")) {
                    // Unlike the scan path, the manual code is sent through HostCaller, with the
                    // trimmed code as its only value and the activity's log tag.
                    HostCaller.callHost(GameActivity.this, "CONCORSOGIOCA", new String[]{codeInput.getText().toString().trim()}, "SP_GameActivity");
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(errorMessage);
                }
            }
        });
        //endregion
    }

    //region RequestPermissionsResult
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request 1000 is handled here. A grant starts the scanner with the same extras and
		// flags as the button, while a denial or an empty result array shows the camera message
		// inline.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 1000:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent BarcodeScanintent = new Intent(GameActivity.this, BarcodeScanActivity.class);

                    if (!prefs5.getString("pref_supportogame", "").equals("")) {
                        BarcodeScanintent.putExtra("SCAN_FORMATS", prefs5.getString("pref_supportogame", "").replace("*", ","));
                    }

                    try {
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        GameActivity.this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        BarcodeScanintent.putExtra("SCAN_WIDTH", displaymetrics.widthPixels);
                        BarcodeScanintent.putExtra("SCAN_HEIGHT", displaymetrics.heightPixels / 4);
                    } catch (Exception ex) {
                        // Tag 14 marks a metrics failure on this path; the scanner still starts
                        // without size extras.
                        CrashLog.logCaughtException("SP_GameActivity","14",ex);
                    }

                    BarcodeScanintent.putExtra("BC02", prefs5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
                    BarcodeScanintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    BarcodeScanintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    BarcodeScanintent.setPackage(getPackageName());
                    startActivityForResult(BarcodeScanintent, 0);
                } else {
                    errorText.setVisibility(View.VISIBLE);
                    errorText.setText(getResources().getString(R.string.msg_alert_camera));
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
		// After the local handling, the result is also forwarded to EasyPermissions with this
		// activity as the receiver.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
    //endregion

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes reach this method. It calls hideKeyboard and returns
        // true so the event counts as handled.
        hideKeyboard();
        return true;
    }
}
