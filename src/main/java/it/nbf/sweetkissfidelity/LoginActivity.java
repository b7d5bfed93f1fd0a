/*
 * Builds the login screen from a server-supplied list of row entries and routes the user to the
 * next activity by credentials, Facebook, a URL, service registration or a scanned or typed QR
 * code. onCreate first fixes the app language and applies it to the resources, then inflates one
 * view per entry in section order. Each row's click handler records its scan settings in the
 * shared selection fields, and startQrScan reads those fields. The scanner's result arrives in
 * onActivityResult, which checks the code against the same fields. Password-recovery requests go
 * out through HostCaller and come back in onDocumentParsed, and camera permission is requested and
 * handled through the EasyPermissions callbacks.
 */
package it.nbf.sweetkissfidelity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.nbf.sweetkissfidelity.applibrary.CardOption;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.GraphicUtility;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.LoginFormEntry;
import it.nbf.sweetkissfidelity.applibrary.MessageResponse;
import it.nbf.sweetkissfidelity.applibrary.StartupResponse;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Activity that holds the selection state of the QR row last tapped between startQrScan and the
 * scanner result, so that state must be set before any scan starts.
 */
public class LoginActivity extends FidelityBaseActivity implements EasyPermissions.RationaleCallbacks {
	private static final String TAG = "SP_LoginActivity";

	/**
	 * Container that receives every generated row, in section order, plus the trailing spacer.
	 */
	private LinearLayout scrollLayout;
	/**
	 * Null until buildLoginForm runs, so every other row checks it before clearing the credential
	 * fields. If several form rows exist, the last one built owns these fields.
	 */
	private EditText loginText;
	private EditText passwordText;
	/**
	 * Shared message area for startup, validation, scan and camera errors.
	 */
	private TextView errorView;
	/**
	 * Result of the registration QR check in onActivityResult. It is a field, so it keeps its
	 * value between scans.
	 */
	private Boolean validCode = false;

	/**
	 * Code of the tapped row ("03", "05" or "07"). startQrScan switches on it and onActivityResult
	 * uses it to pick the validation branch. clearSelection empties it.
	 */
	private String sectionCode;
	private String scanFormats;
	private String cardType;
	/**
	 * Flag passed to the scanner as DIGITA. The rows default it to "N", and it also selects the
	 * header string.
	 */
	private String digita;
	/**
	 * Registration check level "0" to "3", used only by the "05" flow. Its default there is "3".
	 */
	private String infoCode;
	private String serviceId;

	/**
	 * Code/name pairs for the language dialog, filled once in setupLanguageButton.
	 */
	private List<CardOption> languages = new LinkedList<CardOption>();
	private SharedPreferences prefs6;

	/**
	 * Set true by the login scans ("03" and "07") and false by the registration scan ("05"). It
	 * decides whether a typed INPUTVALUE is validated as a login or passed straight to
	 * registration.
	 */
	private boolean pendingScan=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts with every scan setting empty so no row's state exists before a click.
        clearSelection();
        
		prefs6 = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor pEdit = prefs6.edit();
		
	    // Chooses a default language only on first run. It scans every supported code, and a later
	    // match overwrites an earlier one. For each code it compares the default locale's language
	    // first, then the first two letters of the system locale. Example: with the system locale
	    // fr_FR and "FR" among the codes, "FR" is stored. With no match the value stays "IT".
	    if (prefs6.getString("pref_lang", "").equals("")){
	    	String lang="IT";
	    	for (int l=0;l<LanguageConstants.LANGUAGE_CODES.length;l++) {
	    		if (Locale.getDefault().getLanguage().toUpperCase().equals(LanguageConstants.LANGUAGE_CODES[l]))
	    			lang=Locale.getDefault().getLanguage().toUpperCase();
	    		else if (Resources.getSystem().getConfiguration().locale.toString().toUpperCase().substring(0,2).equals(LanguageConstants.LANGUAGE_CODES[l]))
	    			lang=Resources.getSystem().getConfiguration().locale.toString().toUpperCase().substring(0,2);
	    	}
	    	pEdit.putString("pref_lang",lang);
	    	pEdit.apply();
	    }
	    
	    // The stored language is applied to the base resources before setContentView, so the
	    // inflated layout and every getString below resolve in that language.
	    Locale locale = new Locale(prefs6.getString("pref_lang", ""));
	    Locale.setDefault(locale);
	    Configuration config = new Configuration();
	    config.locale = locale;
	    getBaseContext().getResources().updateConfiguration(
	    		config,
	    		getBaseContext().getResources().getDisplayMetrics());
        
		setContentView(R.layout.login_layout);
		prefs6 = PreferenceManager.getDefaultSharedPreferences(this);          // Interagisce con le impostazioni

		// inizializza controlli
		errorView = (TextView) findViewById(R.id.login_txtErrors);
		scrollLayout = (LinearLayout) findViewById(R.id.login_llScroll);
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.login_mainLayout);

		
		setupHelpButton();
		setupLanguageButton();

    	try{
    		// The error text color comes from a stored color preference. A missing or malformed
    		// value makes parseColor throw, and the default color is kept.
    		errorView.setTextColor(Color.parseColor(AppUtility.getColorFromPref(LoginActivity.this,"pref_fc05")));
    	} catch (Exception e) {
    		CrashLog.logCaughtException(TAG, "1-", e);
    	}
    	
		try {
			// Only an ERRDESCR extra that is present and empty hides the view. In every other case
			// the view is shown with the extra's value.
			if (getIntent().hasExtra("ERRDESCR") && getIntent().getStringExtra("ERRDESCR").equals("")) {
				errorView.setVisibility(View.INVISIBLE);
			} else {
				CrashLog.logDebug(TAG, "401"); 
				errorView.setVisibility(View.VISIBLE);
				errorView.setText(getIntent().getStringExtra("ERRDESCR"));
			}
		} catch (Exception e) {
    		CrashLog.logCaughtException(TAG, "2-", e);
			errorView.setVisibility(View.INVISIBLE);
		}
		
		String fontColor = AppUtility.getColorFromPref(LoginActivity.this, "pref_fc05");
		List<LoginFormEntry> elements = null;
		// A successful startup response is cached as JSON under pref_LOGINLISTELEMENTS, so a later
		// launch without the extra can rebuild the same rows from preferences.
		if (getIntent().hasExtra("STARTUPCLASS")) {
			StartupResponse auth = getIntent().getParcelableExtra("STARTUPCLASS");
			if (auth.isSuccess()) {
				elements = auth.getItems();
				Gson gson = new Gson();
				String elements_str = gson.toJson(elements);
				prefs6.edit().putString("pref_LOGINLISTELEMENTS", elements_str).apply();
			} else {
				String msg;
				// Picks the failure text in order: host message if the host status is not "0",
				// else app message if the app status is not "0", else the generic operation error.
				if (!auth.getHostStatus().equals("0"))
					msg=auth.getHostMessage();
				else if (!auth.getAppStatus().equals("0"))
					msg=auth.getAppMessage();
				else {
					CrashLog.logDebug(TAG, "402"); 
					msg=getString(R.string.lbl_erroreope);
				}
				AppUtility.showMessage( LoginActivity.this, msg);
			}
		}
		
		
		// Falls back to the cached list. An empty stored string makes Gson return null, which
		// leads to the error branch below.
		if (elements==null) {
			// caricamento dei dati dalle impostazioni
			String elements_json = prefs6.getString("pref_LOGINLISTELEMENTS", "");
			Gson gson = new Gson();
			elements = gson.fromJson(elements_json, new TypeToken<List<LoginFormEntry>>(){}.getType());
		} 
		
		if (elements == null) {
			CrashLog.logDebug(TAG, "403"); 
			AppUtility.showMessage( LoginActivity.this, getString(R.string.lbl_erroreope));
		} else {
			// colore dello sfondo
			String mainColor = AppUtility.getColorFromPref(LoginActivity.this, "pref_c05");
			// An empty color preference leaves the layout's own background.
			if (!mainColor.equals(""))
				mainLayout.setBackgroundColor(Color.parseColor(mainColor));
			
			// tutte le sezioni di login
			try {
				// Counts the entries placed so far. The outer loop raises the section number until
				// every entry has been placed, and the inner loop keeps list order within a
				// section. Example: sections "2", "1", "1" produce entries 1 and 2 (section 1),
				// then entry 0 (section 2).
				int added = 0;
				for (int secnum = 1; added < elements.size(); secnum++) {
					for (int element = 0; element < elements.size(); element++) {
						LoginFormEntry item = elements.get(element);
						// A section number below 1 counts as section 1, so every entry is reached.
						if (Math.max(1, Integer.parseInt(item.getSectionNumber())) == secnum) {
							// Counted before the type switch, so an entry of unknown type is
							// skipped yet still counts toward ending the loop.
							added++;
							if (item.isLoginRow()) {
								// The type code selects the builder: "01" credential form, "02"
								// Facebook, "03" QR login, "07" smart QR login, "04" service
								// registration, "05" QR registration, "06" external URL.
								switch (item.getType()) {
									case "01":
										scrollLayout.addView(buildLoginForm(item));
										break;
									case "02":
										scrollLayout.addView(buildFacebookRow(item));
										break;
									case "03":
										scrollLayout.addView(buildQrRow(item));
										break;
									case "07":
										scrollLayout.addView(buildQrSmartRow(item));
										break;
									case "04":
										scrollLayout.addView(buildRegisterServiceRow(item));
										break;
									case "05":
										scrollLayout.addView(buildRegisterQrRow(item));
										break;
									case "06":
										scrollLayout.addView(buildUrlRow(item));
										break;
									default:
										break;
								}
							} else {
								// A non-login entry becomes a blank spacer row when its title is
								// empty, otherwise a section heading.
								if (item.getTitle().equals(""))
									scrollLayout.addView(buildSpaceRow());
								else {
									scrollLayout.addView(buildSectionTitle(item.getTitle(),fontColor,scrollLayout));
								}
							}
						}
					}
				}
			} catch (NumberFormatException e) {
	    		CrashLog.logCaughtException(TAG, "3-", e);
			} catch (Exception e) {
	    		CrashLog.logCaughtException(TAG, "4-", e);
			}
		}
		// A 60-unit bottom spacer, scaled for density, is always added, even when no entries were
		// loaded.
		scrollLayout.addView(buildSpacer(60));
	}

	private void setupHelpButton() {
		/***************************************************************************/
    	/* Button Aiuto */
		/***************************************************************************/
		Button helpBtn = (Button) findViewById(R.id.login_btnHelp);
		// The help icon is tinted with the same font color preference, or white if that color
		// can't be parsed.
		Drawable helpImg = getResources().getDrawable( R.drawable.ic_infologin );
		try {
	        Integer helpButtonColor = Color.parseColor(AppUtility.getColorFromPref(LoginActivity.this, "pref_fc05"));
	        helpImg.setColorFilter( helpButtonColor, PorterDuff.Mode.SRC_ATOP );
		} catch ( Exception e ) {
    		CrashLog.logCaughtException(TAG, "12-", e);
	        helpImg.setColorFilter( Color.WHITE, PorterDuff.Mode.SRC_ATOP );
		}
		helpBtn.setCompoundDrawablesWithIntrinsicBounds(helpImg, null, null, null);
		// Whether the help button is usable comes from comparing two integer resources. When it is
		// off, the button is also disabled and non-clickable, not just hidden.
		if (getResources().getInteger(R.integer.login_help_visibility)==getResources().getInteger(R.integer.view_visible)){
			helpBtn.setClickable(true);
			helpBtn.setEnabled(true);
			helpBtn.setVisibility(View.VISIBLE);
	    	helpBtn.setOnClickListener( new Button.OnClickListener() {
	    		public void onClick(View v) {
					hideKeyboard();
					
				   	Intent i = new Intent( LoginActivity.this, HelpActivity.class);
				   	// This activity is finished before HelpActivity starts, so going back does not
				   	// return to this instance.
				   	finish();
				   	startActivity(i);
	    		}
	    	});
		} else {
			helpBtn.setClickable(false);
			helpBtn.setEnabled(false);
			helpBtn.setVisibility(View.INVISIBLE);
		}
	}

	private void setupLanguageButton() {
		/***************************************************************************/
    	/* Button Lingua */
		/***************************************************************************/
		Button langBtn = (Button) findViewById(R.id.login_btnLang);
		Drawable langImg = getResources().getDrawable( R.drawable.ic_lang );
		try {
	        Integer langButtonColor = Color.parseColor(AppUtility.getColorFromPref(LoginActivity.this, "pref_fc05"));
	        langImg.setColorFilter( langButtonColor, PorterDuff.Mode.SRC_ATOP );
		} catch ( Exception e ) {
    		CrashLog.logCaughtException(TAG, "10-", e);
	        langImg.setColorFilter( Color.WHITE, PorterDuff.Mode.SRC_ATOP );
		}
		langBtn.setCompoundDrawablesWithIntrinsicBounds(langImg, null, null, null);
		
		// Adapter for the language dialog. Each row is restyled as centered black 18-size text on
		// white, whatever the layout's defaults are.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.customdialog_layout) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView text = (TextView) view.findViewById(R.id.customDialog_txtDescr);
				text.setGravity(Gravity.CENTER);
				text.setTextSize(18);
				text.setBackgroundColor(Color.WHITE);
				text.setTextColor(Color.BLACK);

				return view;
			}
		};
		
		// The dialog is only set up when names and codes pair one to one. It needs at least two
		// languages, otherwise the button is hidden.
		if (LanguageConstants.LANGUAGE_NAMES.length == LanguageConstants.LANGUAGE_CODES.length) 
		{
			if (LanguageConstants.LANGUAGE_CODES.length != 1) {
		    	langBtn.setVisibility(View.VISIBLE);
				for (int l=0;l<LanguageConstants.LANGUAGE_CODES.length;l++) 
					languages.add(new CardOption(LanguageConstants.LANGUAGE_CODES[l],LanguageConstants.LANGUAGE_NAMES[l]));
				langBtn.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// The list is rebuilt on every click, so it always leaves out the
						// currently stored language.
						adapter.clear();
						for (int l=0;l<languages.size();l++) {
							if  ( !languages.get(l).getCode().equals(prefs6.getString("pref_lang", "")) )
								adapter.add( languages.get(l).getName() );
						}
						
						AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
						try {

							// The title is one "change language" string per other language, each
							// localized into that language and joined with " / ". Example: codes
							// IT, EN, DE with IT stored give 2 slots, filled in EN and DE. If the
							// stored code is not in the list, the array is one slot short, the
							// write throws, and the catch uses the title in the current language.
							String[] desc = new String[LanguageConstants.LANGUAGE_CODES.length - 1];
							int cnt = 0;
							for (CardOption l : languages) {
								if (!l.getCode().equals(prefs6.getString("pref_lang", ""))) {
									desc[cnt] = AppUtils.getLocalizedString(new Locale(l.getCode()), R.string.lbl_cambialingua, LoginActivity.this);
							    	cnt++;
								}
							}
							builder.setTitle(TextUtils.join(" / ", desc));
						} catch (Exception e ) {
				    		CrashLog.logCaughtException(TAG, "11-", e);
					    	builder.setTitle(getString(R.string.lbl_cambialingua));
						}

						builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								String lk = adapter.getItem(item);
								// The dialog shows names, so the chosen name is mapped back to its
								// code by position in the parallel arrays.
								for (int i=0;i<LanguageConstants.LANGUAGE_CODES.length;i++){
									if (lk.equals(LanguageConstants.LANGUAGE_NAMES[i]))
										lk = LanguageConstants.LANGUAGE_CODES[i];
								}
								if  ( ! lk.equals(prefs6.getString("pref_lang", "")) ){
									SharedPreferences.Editor editor = prefs6.edit();
									// commit writes synchronously, so the restarted MainActivity
									// already reads the new language in its onCreate.
									editor.putString("pref_lang", lk.toUpperCase());
									editor.commit();
									Intent i = new Intent( LoginActivity.this, MainActivity.class );
									finish();
									startActivity(i);
								}
					    	}
					    });
						builder.setNegativeButton(Html.fromHtml("<b>"+getString(R.string.btn_annulla)+"</b>"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int item) {
					                	dialog.dismiss();
									}
								});
						AlertDialog alert = builder.create(); 
						alert.show();
						
					}
				});
				return;
			}
			langBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	
	protected void onStart() {
		super.onStart();
		try {
			// No credential form row leaves loginText null. The resulting exception is caught and
			// logged, and no field gets focus.
			loginText.requestFocus();
		} catch (Exception e) {
    		CrashLog.logCaughtException(TAG, "5-", e);
		}
	}

	// nasconde tastiera se si clicka al di fuori di un campo
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach the activity. These close the soft keyboard
		// and are reported as handled.
		hideKeyboard();
		return true;
	}

	/**
	 * Every row click calls this before setting its own values, so settings from an earlier tap
	 * (for example serviceId) cannot carry over into a new scan.
	 */
	private void clearSelection() {
		sectionCode = "";
		scanFormats = "";
		cardType = "";
		digita = "";
		infoCode = "";
		serviceId = "";
	}
	
	private TextView buildSectionTitle(String sectiontitle, String fontColor, LinearLayout grpLayout){
		// Modifica Layout
		TextView sectionTitleLabel = (TextView) getLayoutInflater().inflate(R.layout.sectiontitle, grpLayout, false);
		if (!fontColor.equals(""))
			sectionTitleLabel.setTextColor(Color.parseColor(fontColor));
		sectionTitleLabel.setText(sectiontitle);
		sectionTitleLabel.setPadding ( 0, scaleForDensity(10), 0, 0 );
		return sectionTitleLabel;
	}

	
	
	private View buildSpaceRow(){
		// Modifica Layout
		return getLayoutInflater().inflate(R.layout.space_layout, scrollLayout, false);
	}

	// riga vuota a tutta larghezza con altezza scalata sulla densità
	private View buildSpacer(int height) {
		LinearLayout spacer = new LinearLayout(this);
		spacer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaleForDensity(height)));
		return spacer;
	}
	
	/**
	 * The entry is unused here. The arrow is always tinted white, not with the row text color, and
	 * the drawable is mutated so the tint does not change other users of the same resource.
	 */
	private LinearLayout buildFacebookRow(final LoginFormEntry entry) {
		LinearLayout loginRow = (LinearLayout) getLayoutInflater().inflate(R.layout.login_loginaccediconfb_layout, scrollLayout, false);
		LinearLayout row = (LinearLayout) loginRow.findViewById(R.id.loginaccediconfb_mainLayout);
		ImageView arrow = (ImageView) loginRow.findViewById(R.id.loginaccediconfb_imgArrow);
		try {
			Drawable background = getResources().getDrawable(R.drawable.list_item_arrow).mutate();
			background.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				arrow.setBackground(background);
			else
				arrow.setBackgroundDrawable(background);
		} catch (Exception e) {
    		CrashLog.logCaughtException(TAG, "16-", e);
		}
		row.setOnClickListener(
			new LinearLayout.OnClickListener() {
				public void onClick(View v) {
					if (loginText != null) { // no credential form among the rows
						loginText.setText("");
						passwordText.setText("");
					}
					hideKeyboard();
					clearSelection();
					
					Intent i = new Intent( LoginActivity.this, FacebookLoginActivity.class );
					// Finishing first means the Facebook flow replaces this screen instead of
					// stacking on it.
					finish();
					startActivity(i);
				}
			}
		);
		return loginRow;
	}

	private LinearLayout buildQrRow(final LoginFormEntry entry) {
		LinearLayout qrLoginRow = (LinearLayout) getLayoutInflater().inflate(R.layout.login_loginaccediconqr_layout, scrollLayout, false);
		
		LinearLayout row = (LinearLayout) qrLoginRow.findViewById(R.id.loginaccediconqr_mainLayout);
		ImageView image = (ImageView) qrLoginRow.findViewById(R.id.loginaccediconqr_imgIcon);
		TextView text = (TextView) qrLoginRow.findViewById(R.id.loginaccediconqr_txt);
		ImageView arrow = (ImageView) qrLoginRow.findViewById(R.id.loginaccediconqr_imgArrow);
		
		applyRowBackground(row, "");
		loadRowIcon(image, entry, R.drawable.ic_qrcode);
		applyRowTextColor(text, arrow, "");

		text.setText(entry.getLabel());

		row.setOnClickListener( new LinearLayout.OnClickListener() {
			public void onClick(View v) {
				if (loginText != null) { // no credential form among the rows
					loginText.setText("");
					passwordText.setText("");
				}
				hideKeyboard();
				clearSelection();

				// Login-by-QR settings: formats come from the entry value, falling back to QR and
				// Code 128; card type defaults to CARDNBF1 and the digita flag to "N".
				sectionCode = "03";
				scanFormats = AppUtility.barcodeTypesFromCode(entry.getValue());
				if (scanFormats.equals(""))
					scanFormats = "QR_CODE,CODE_128";
				cardType = entry.getCardType().equals("") ? "CARDNBF1" : entry.getCardType();
				digita = entry.getDigitaCode().equals("") ? "N" : entry.getDigitaCode();
				
				startQrScan();
			}
		});
		return qrLoginRow;
	}

	private LinearLayout buildQrSmartRow(final LoginFormEntry entry) {
		LinearLayout qrsmartLoginRow = (LinearLayout) getLayoutInflater().inflate(R.layout.login_loginaccediconqrsmart_layout, scrollLayout, false);

		LinearLayout row = (LinearLayout) qrsmartLoginRow.findViewById(R.id.loginaccediconqrsmart_mainLayout);
		ImageView image = (ImageView) qrsmartLoginRow.findViewById(R.id.loginaccediconqrsmart_imgIcon);
		TextView text = (TextView) qrsmartLoginRow.findViewById(R.id.loginaccediconqrsmart_txt);
		ImageView arrow = (ImageView) qrsmartLoginRow.findViewById(R.id.loginaccediconqrsmart_imgArrow);

		applyRowBackground(row, "");
		loadRowIcon(image, entry, R.drawable.ic_qrcode);
		applyRowTextColor(text, arrow, "");

		text.setText(entry.getLabel());
		row.setOnClickListener(
			new LinearLayout.OnClickListener() {
				public void onClick(View v) {
					clearSelection();
					if (loginText != null) { // no credential form among the rows
						loginText.setText("");
						passwordText.setText("");
					}
					hideKeyboard();

					// Smart QR login defaults to QR only and card type "NONE", so onActivityResult
					// skips the card-type check unless the entry names one.
					sectionCode = "07";
					scanFormats = AppUtility.barcodeTypesFromCode(entry.getValue());
					if (scanFormats.equals(""))
						scanFormats = "QR_CODE";
					cardType = entry.getCardType().equals("") ? "NONE" : entry.getCardType();
					digita = entry.getDigitaCode().equals("") ? "N" : entry.getDigitaCode();

					startQrScan();
				}
			}
		);
		return qrsmartLoginRow;
	}	
	
	private LinearLayout buildRegisterQrRow(final LoginFormEntry entry) {
		LinearLayout qrRegisterRow = (LinearLayout) getLayoutInflater().inflate(R.layout.login_loginregistraconqr_layout, scrollLayout, false);

		LinearLayout row = (LinearLayout) qrRegisterRow.findViewById(R.id.loginregistraconqr_mainLayout);
		ImageView image = (ImageView) qrRegisterRow.findViewById(R.id.loginregistraconqr_imgIcon);
		TextView text = (TextView) qrRegisterRow.findViewById(R.id.loginregistraconqr_txt);
		ImageView arrow = (ImageView) qrRegisterRow.findViewById(R.id.loginregistraconqr_imgArrow);

		applyRowBackground(row, "");
		loadRowIcon(image, entry, R.drawable.ic_registrati);
		applyRowTextColor(text, arrow, "");

		text.setText(entry.getLabel());
		row.setOnClickListener(
			new LinearLayout.OnClickListener() {
				public void onClick(View v) {
					clearSelection();
					if (loginText != null) { // no credential form among the rows
						loginText.setText("");
						passwordText.setText("");
					}
					// In this row the entry's digita code becomes infoCode (default "3"), and the
					// separate digita flag supplies digita. startQrScan reads both to choose the
					// scanner header.
					sectionCode = "05";
					scanFormats = AppUtility.barcodeTypesFromCode(entry.getValue());
					if (scanFormats.equals(""))
						scanFormats = "QR_CODE";
					cardType = entry.getCardType().equals("") ? "CARDNBF1" : entry.getCardType();
					infoCode = entry.getDigitaCode().equals("") ? "3" : entry.getDigitaCode();
					serviceId = entry.getServiceId().equals("") ? "": entry.getServiceId();
					digita = entry.getDigitaFlag().equals("") ? "N" : entry.getDigitaFlag();

					startQrScan();

					hideKeyboard();
				}
			}
		);
		return qrRegisterRow;
	}

	private LinearLayout buildRegisterServiceRow(final LoginFormEntry entry) {
		LinearLayout serviceRegisterRow = (LinearLayout) getLayoutInflater().inflate(R.layout.login_loginregistraconservizio_layout, scrollLayout, false);

		LinearLayout row = (LinearLayout) serviceRegisterRow.findViewById(R.id.loginregistraconservizio_mainLayout);
		ImageView image = (ImageView) serviceRegisterRow.findViewById(R.id.loginregistraconservizio_imgIcon);
		TextView text = (TextView) serviceRegisterRow.findViewById(R.id.loginregistraconservizio_txt);
		ImageView arrow = (ImageView) serviceRegisterRow.findViewById(R.id.loginregistraconservizio_imgArrow);

		applyRowBackground(row, "");
		loadRowIcon(image, entry, R.drawable.ic_registrati);
		applyRowTextColor(text, arrow, "");

		text.setText(entry.getLabel());
		row.setOnClickListener(
			new LinearLayout.OnClickListener() {
				public void onClick(View v) {
					clearSelection();
					if (loginText != null) { // no credential form among the rows
						loginText.setText("");
						passwordText.setText("");
					}
					hideKeyboard();

					Intent i = new Intent( LoginActivity.this, RegistraUtenteActivity.class );
					// Registration by service passes the entry value as V01 and an empty V02, the
					// same shape onActivityResult uses for a matched service id.
					i.putExtra("V01", entry.getValue());
					i.putExtra("V02", "");
					finish();
					startActivity(i);
				}
			}
		);
		return serviceRegisterRow;
	}
	
	
	private LinearLayout buildLoginForm(LoginFormEntry entry) {
		LinearLayout spLoginRow = (LinearLayout) getLayoutInflater().inflate(R.layout.login_loginsp_layout, scrollLayout, false);

		// inizializza controlli
		loginText = (EditText) spLoginRow.findViewById(R.id.loginsp_txtLogin);
		passwordText = (EditText) spLoginRow.findViewById(R.id.loginsp_txtPwd);
		Button loginButton = (Button) spLoginRow.findViewById(R.id.loginsp_btnLogin);
		Button recoveryButton = (Button) spLoginRow.findViewById(R.id.loginsp_btnRecuperaPassword);
		ImageView image = (ImageView) spLoginRow.findViewById(R.id.loginsp_imgIcon);

		passwordText.setTypeface(Typeface.DEFAULT);	
	
		applyRowBackground(spLoginRow, "");
		// A boolean resource chooses between loading the logo on a white rounded background and
		// the standard rounded icon with the same default drawable.
		if (getResources().getBoolean(R.bool.LoginLogoHasTrasparentBackground))
			GraphicUtility.loadRoundedImageOnWhite(entry.getImageUrl(), image, R.drawable.logo_login);
			else
				loadRowIcon(image, entry, R.drawable.logo_login);
				
		/***************************************************************************/
    	/* modifica dei placeholder da settings */
		/***************************************************************************/

		try {
			if (prefs6.contains("pref_LOG_login_tipo")) {
		    	// "EMAIL" gives a plain text keyboard; "NUMBER" limits input to digits and shows a
		    	// numeric keyboard. Other values leave the layout's input type.
		    	switch (prefs6.getString("pref_LOG_login_tipo", "")) {
		    		case "EMAIL":
						loginText.setRawInputType(InputType.TYPE_CLASS_TEXT);
		    			break;
		    		case "NUMBER":
		    			loginText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		    			loginText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		    			break;
		    	}
			}
			/***************************************************************************/
	    	/* gestione placeholder login */
			/***************************************************************************/
			AppUtility.setHintFromPref(LoginActivity.this, loginText, "pref_LOG_login_placeholder");

			/***************************************************************************/
	    	/* gestione placeholder password */
			/***************************************************************************/
			prefs6.contains("pref_LOG_password_tipo");
			AppUtility.setHintFromPref( LoginActivity.this, passwordText, "pref_LOG_password_placeholder");

			/***************************************************************************/
	    	/* modifica del titolo del bottone accedi */
			/***************************************************************************/

			AppUtility.setTextFromPref( LoginActivity.this, loginButton, "pref_LOG_accedi_titolo");
			AppUtility.applyVisibilityFromPref(LoginActivity.this, recoveryButton, "pref_LOG_forgotpwd_attivo");

			/***************************************************************************/
	    	/* gestire il bottone di recupero password */
			/***************************************************************************/
			
			AppUtility.setTextFromPref( LoginActivity.this, recoveryButton, "pref_LOG_forgotpwd_titolo");
	    } catch (Exception e) {
    		CrashLog.logCaughtException(TAG, "13-", e);
	    }
			
		Integer btnHigh;
		// One highlight color, from preference or resource, is used for the text of both the
		// recovery and login buttons.
		String btnHColor = AppUtility.getColorFromPref( LoginActivity.this, "pref_cbc05");
		if (!btnHColor.equals("")) {
		    recoveryButton.setTextColor(Color.parseColor(btnHColor));
		    btnHigh = Color.parseColor(btnHColor);
		}
		else {
		    recoveryButton.setTextColor(getResources().getColor(R.color.col_logincolor));
		    btnHigh = getResources().getColor(R.color.col_logincolor);
		}
		loginButton.setTextColor(btnHigh);

		/***************************************************************************/
    	/* cursore campi */
		/***************************************************************************/

		String cursorColorS = AppUtility.getColorFromPref( LoginActivity.this,  "pref_bc05" );
		// setTextCursorDrawable exists only from Android 10. Each field gets its own mutated
		// drawable so the two tints share no state.
		if (!cursorColorS.equals("") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Drawable loginCursor = getDrawable(R.drawable.color_cursor).mutate();
    		Drawable tintedLoginCursor = DrawableCompat.wrap(loginCursor);
    		DrawableCompat.setTint(tintedLoginCursor, Color.parseColor(cursorColorS));
    		loginText.setTextCursorDrawable(tintedLoginCursor);
			Drawable passwordCursor = getDrawable(R.drawable.color_cursor).mutate();
    		Drawable tintedPasswordCursor = DrawableCompat.wrap(passwordCursor);
    		DrawableCompat.setTint(tintedPasswordCursor, Color.parseColor(cursorColorS));
    		passwordText.setTextCursorDrawable(tintedPasswordCursor);
		}
		
		loginText.setText(prefs6.getString("pref_login", ""));
		// The password field falls back to the pref_pwd key when pref_password has never been
		// stored.
		passwordText.setText(prefs6.getString("pref_password", prefs6.getString("pref_pwd", "")));

		/***************************************************************************/
    	/* Dialog recupero password */
		/***************************************************************************/
		recoveryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard();
				AlertDialog.Builder alert = new AlertDialog.Builder(LoginActivity.this);
				// create a TextView programmatically and pass it to setCustomTitle method
			    TextView title = new TextView(LoginActivity.this);

			    // The title uses the first custom message when it is stored and not empty,
			    // otherwise the built-in recovery title. The second message appears only if it is
			    // stored and not empty.
			    title.setText( (prefs6.contains("pref_LOG_forgotpwd_messaggio01") && !prefs6.getString("pref_LOG_forgotpwd_messaggio01", "").equals("")) ? prefs6.getString("pref_LOG_forgotpwd_messaggio01", "") : getString(R.string.lbl_recpasswordtitle));
			    if (prefs6.contains("pref_LOG_forgotpwd_messaggio02") && !prefs6.getString("pref_LOG_forgotpwd_messaggio02", "").equals("")) 
			    	alert.setMessage(prefs6.getString("pref_LOG_forgotpwd_messaggio02",""));
				
			    title.setGravity(Gravity.CENTER);  
			    title.setTextSize(15);
			    title.setTextColor(Color.WHITE);
			    title.setPadding(0,10, 0, 10);

			    alert.setCustomTitle(title);

				// Set an EditText view to get user input 
				final LinearLayout dialogLayout = new LinearLayout(LoginActivity.this);
				dialogLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				dialogLayout.setOrientation(LinearLayout.VERTICAL);
				final EditText emailET = new EditText(LoginActivity.this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(10, 0, 10, 0); 
				emailET.setLayoutParams(params);
				emailET.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

				/***************************************************************************/
		    	/* recupera password - correzioni alla forma dei dialogs */
				/***************************************************************************/
				if (prefs6.contains("pref_LOG_forgotpwd_tipo")) {
			    	// "SMS" switches the recovery field to a phone keyboard. "EMAIL" and other
			    	// values keep the no-suggestions text input set just above.
			    	switch (prefs6.getString("pref_LOG_forgotpwd_tipo","").toUpperCase()) {
			    		case "EMAIL":
			    			break;
			    		case "SMS":
			    			emailET.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_PHONE);
			    			break;
			    	}
				}
			    
		    	// A stored placeholder is used even when empty. The built-in hint is used only
		    	// when the key is missing.
		    	emailET.setHint( (prefs6.contains("pref_LOG_forgotpwd_placeholder") ? prefs6.getString("pref_LOG_forgotpwd_placeholder","") : getString(R.string.lbl_inserisciemailrec)));
			    emailET.setTextSize(13);
				dialogLayout.addView(emailET);

				// cambia l'aspetto del dialog
				alert.setView(dialogLayout);
				
				// These empty listeners are replaced once the dialog is shown, since AlertDialog
				// buttons exist only after show(). The replacement stops the automatic dismiss.
				alert.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});

				alert.setNegativeButton(getString(R.string.btn_annulla),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						});

				final AlertDialog dialog = alert.create();
				dialog.show();
				Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
	    		b.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
						try {
						    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						    if(v != null )
						    	imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						} catch (Exception e) {
				    		CrashLog.logCaughtException(TAG, "14-", e);
						}
	    				// An empty entry returns before dismiss, so the dialog stays open for
	    				// another try.
	    				if (emailET.getText().toString().trim().equals("") || emailET.getText().toString().trim() == null)
	    					return;
	    				// The format checks below run after the dialog has closed. A rejected
	    				// value therefore closes it without sending a request.
	    				dialog.dismiss();
						
	    				if (prefs6.contains("pref_LOG_forgotpwd_tipo")) {
	    			    	switch (prefs6.getString("pref_LOG_forgotpwd_tipo","").toUpperCase()) {
	    			    		case "EMAIL":
	    			    			if (!AppUtility.isValidEmail(emailET.getText().toString().trim()))
	    			    				return;
	    			    			break;
	    			    		case "SMS":
	    			    			if (!AppUtility.acceptAll(emailET.getText().toString().trim()))
	    			    				return;
	    			    			break;
	    			    	}
	    				}
	    				
	    				// Sends the trimmed value under action "FORGOTPWD". The reply comes back
	    				// through onDocumentParsed with that action name.
	    				HostCaller.callHost(LoginActivity.this, "FORGOTPWD", new String[] {
	    					emailET.getText().toString().trim()
	    				}, TAG);
	    			}
	    		});
	    		b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
	    		b.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	            		// The soft-input mode is set before dismissing so the keyboard does not
	            		// reappear over the login screen.
	            		LoginActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    				dialog.dismiss();
	    			}
	    		});
			}
		});

		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hideKeyboard();
				// Both fields must be filled. Otherwise the error view shows and no preference is
				// changed.
				if (loginText.getText().toString().equals("") || passwordText.getText().toString().equals("")) {
					CrashLog.logDebug(TAG, "490");
					errorView.setVisibility(View.VISIBLE);
					errorView.setText(getResources().getString(R.string.msg_alert_completare_login));
				} else {
					SharedPreferences.Editor editor = prefs6.edit();
					try {
						if (!loginText.getText().toString().equals(prefs6.getString("pref_login", "")) || !passwordText.getText().toString().equals(prefs6.getString("pref_password", prefs6.getString("pref_pwd", "")))) {
							editor.putString("", "");
						}
					} catch (Exception e) {
			    		CrashLog.logCaughtException(TAG, "15-", e);
						editor.putString("", "");
					}
					editor.putString("pref_login", loginText.getText().toString());
					editor.putString("pref_password", passwordText.getText().toString());
					// Resetting the stored expiry to -1 marks the session as not yet established
					// before MainActivity logs in with the saved credentials.
					editor.putLong("onServerExpirationTimeMs", -1); // resetta durata logIn
					// commit, not apply, so MainActivity started just after finds the new
					// credentials already written.
					editor.commit();

					AppUtils.setFirstConnection(LoginActivity.this, true);
					
					Intent i = new Intent( LoginActivity.this, MainActivity.class );
					finish();
					startActivity(i);
				}
				
				// Runs on both the error and success paths, so no scan setting remains after a
				// credential attempt.
				clearSelection();
			}	
		});

		return spLoginRow;
	}


	/**
	 * Every caller here passes an empty color, so the row background is always tinted from the
	 * stored row color. With no stored color the layout background is left as is.
	 */
	private void applyRowBackground(LinearLayout row, String color) {
		if (color.equals(""))
			color = AppUtility.getColorFromPref(LoginActivity.this, "pref_cc05");
		if (!color.equals("")) {
			row.getBackground().setColorFilter(
					Color.parseColor(color),
					PorterDuff.Mode.SRC_ATOP);
		}
	}

	private void loadRowIcon(ImageView image, LoginFormEntry entry, int defaultImage) {
		GraphicUtility.loadRoundedImageWithDefault(entry.getImageUrl(), image, defaultImage);
	}
	
	/**
	 * Uses the stored row font color for both the label and the arrow. Without a stored color, the
	 * text and the arrow keep their layout look.
	 */
	private void applyRowTextColor(TextView text, ImageView arrow, String color) {
		if (color.equals(""))
			color = AppUtility.getColorFromPref(LoginActivity.this, "pref_cfc05");
		if (!color.equals("")) {
			text.setTextColor(Color.parseColor(color));
			Drawable background = getResources().getDrawable(R.drawable.list_item_arrow).mutate();
			background.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				arrow.setBackground(background);
			else
				arrow.setBackgroundDrawable(background);
		}
	}
	
	private LinearLayout buildUrlRow(final LoginFormEntry entry) {
		LinearLayout urlRegisterRow = (LinearLayout) getLayoutInflater().inflate(R.layout.login_loginregistraconurl_layout, scrollLayout, false);

		LinearLayout row = (LinearLayout) urlRegisterRow.findViewById(R.id.loginregistraconurl_mainLayout);
		ImageView image = (ImageView) urlRegisterRow.findViewById(R.id.loginregistraconurl_imgIcon);
		TextView text = (TextView) urlRegisterRow.findViewById(R.id.loginregistraconurl_txt);
		ImageView arrow = (ImageView) urlRegisterRow.findViewById(R.id.loginregistraconurl_imgArrow);

		applyRowBackground(row, "");
		loadRowIcon(image, entry, R.drawable.ic_registrati);
		applyRowTextColor(text, arrow, "");
		text.setText(entry.getLabel());
		row.setOnClickListener(
			new LinearLayout.OnClickListener() {
				public void onClick(View v) {
					if (loginText != null) { // no credential form among the rows
						loginText.setText("");
						passwordText.setText("");
					}
					// Unlike the other rows, this one does not finish the activity, so the user
					// comes back here from the browser. An empty value opens nothing.
					hideKeyboard();
					String webUrl = entry.getValue();
					if (!webUrl.equals("")) {
						Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(webUrl));
						startActivity(i);
					}

				}
			}
		);
		return urlRegisterRow;
	}
	
	
	public void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 0 is the scanner started by startQrScan. Any other code falls through to
		// the generic invalid-code error at the end.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				String contents = intent.getStringExtra("SCAN_RESULT");
				// A non-empty SCAN_RESULT is a scanned code. A null one means the scanner returned
				// typed input or a service id, handled further down.
				if (contents != null) {
					if (contents.equals("")) {
						return;
					} else {
						if (sectionCode.equals("03") || sectionCode.equals("07")) {
			    			try {
								if (sectionCode.equals("03")) {
									// QR Code Login
									String attributeV01 = contents.substring(3, 8);
									// Fixed layout: 5 characters at index 3 form V01 and 9
									// characters at index 8 form V02. Example: "XYZ12345123456789"
									// gives V01 "12345" and V02 "123456789". A string under 17
									// characters makes substring throw, and the catch reports an
									// invalid code.
									String attributeV02 = contents.substring(8, 17);
									if (attributeV01.equals("") || Integer.parseInt(attributeV01) == 0) {
										// V01 should never be empty or zero
										CrashLog.logDebug(TAG, "404");
										errorView.setVisibility(View.VISIBLE);
										errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));
										return;
									} else if (attributeV02.equals("") || Integer.parseInt(attributeV02) == 0) {
										// V02 should never be empty or zero
										CrashLog.logDebug(TAG, "404");
										errorView.setVisibility(View.VISIBLE);
										errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));
										return;
									}
								}
								// Card check: "NONE" accepts any code, a card type that isCardCode
								// rejects is refused, and otherwise the content must pass
								// isType1Code.
								if (cardType.equals("NONE")){
									//none: no check of card type
								} else if (!AppUtility.isCardCode(cardType)) {
									CrashLog.logDebug(TAG, "406");
									errorView.setVisibility(View.VISIBLE);
									errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));
									return;
								} else {
									if (isType1Code(contents)) {
										//qr code compatibile col tipo di carta
									}	else {
										CrashLog.logDebug(TAG, "405");
										errorView.setVisibility(View.VISIBLE);
										errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));
										return;
									}
								}
								Intent i = new Intent (this, MainActivity.class);
								// The smart row logs in with type "07", the plain QR row with
								// "04". In both cases the whole scanned string goes as V01.
								i.putExtra("TIPOLOGIN", sectionCode.equals("07") ? "07" : "04");
								i.putExtra("V01", contents);
								finish();
								startActivity(i);
								return;
							} catch (Exception e) {
					    		CrashLog.logCaughtException(TAG, "6-", e);
								errorView.setVisibility(View.VISIBLE);
								errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));
								return;
							}
						} else if (sectionCode.equals("05")) {
							// QR Code Registration
							try {
								// controllo codice di carta
								String V01 = contents.substring(3, 8);
								String V02 = contents.substring(8, 17);
								// The registration check depends on infoCode: "0" accepts
								// anything, "1" needs a non-zero V01 and a zero V02, "2" needs
								// both non-zero, and "3" needs only a non-zero V01. A real card
								// type also requires isType1Code. Example: V01 "00042" and V02
								// "000000000" pass level 1 and fail level 2.
								if (infoCode.equals("0")){
									// NESSUN CONTROLLO , PERMETTI TUTTO
									validCode = true;
								} else {
									if (infoCode.equals("1")) {
										// CHECK SOLO SULLA CARTA
										if (cardType.equals("NONE")) {
											// none: no check
											validCode = (!V01.equals("") && Integer.parseInt(V01) != 0 && Integer.parseInt(V02) == 0) ? true : false;
										} else if (AppUtility.isCardCode(cardType)) {
											validCode = (!V01.equals("") && Integer.parseInt(V01) != 0 && Integer.parseInt(V02) == 0) ? true : false;
											validCode = (isType1Code(contents) && validCode) ? true : false;
										} else {
											CrashLog.logDebug(TAG, "421");
											errorView.setVisibility(View.VISIBLE);
											errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));
										}
									} else if (infoCode.equals("2")) {
										// CHECK SULLA CARTA E SUL CODICE QR = V01 + V02
										if (cardType.equals("NONE")) {
											// none: no check
											validCode = (!V01.equals("") && Integer.parseInt(V01) != 0 && Integer.parseInt(V02) != 0) ? true : false;
										} else if (AppUtility.isCardCode(cardType)) {
											validCode = (!V01.equals("") && Integer.parseInt(V01) != 0 && Integer.parseInt(V02) != 0) ? true : false;
											validCode = (isType1Code(contents) && validCode) ? true : false;
										} else {
											CrashLog.logDebug(TAG, "422");
											errorView.setVisibility(View.VISIBLE);
											errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));
										}
									} else if (infoCode.equals("3")) {
										// CHECK SULLA CARTA E SUL CODICE QR = DATO CARTA
										if (cardType.equals("NONE")) {
											// none: no check
											validCode = (!V01.equals("") && Integer.parseInt(V01) != 0) ? true : false;
										} else if (!AppUtility.isCardCode(cardType)) {
											CrashLog.logDebug(TAG, "423");
											errorView.setVisibility(View.VISIBLE);
											errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));
										} else { 
											validCode = (!V01.equals("") && Integer.parseInt(V01) != 0) ? true : false;	
											validCode = (isType1Code(contents) && validCode) ? true : false;
										}
									}
								}
							
								if (validCode) {
									Intent register = new Intent (this, RegistraUtenteActivity.class);
									register.putExtra("V01", V01);
									// Registration receives the 5-character card segment as V01
									// and the full scanned string as V02.
									register.putExtra("V02", contents);
									finish();
									startActivity(register);
									return;
								} else {
									CrashLog.logDebug(TAG, "424");
									errorView.setVisibility(View.VISIBLE);
									errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));
									return;
								}
							} catch (Exception e) {
					    		CrashLog.logCaughtException(TAG, "7-", e);
								errorView.setVisibility(View.VISIBLE);
								errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));
								return;
							}
						} else {
							return;
						}
					}
				}	
				// With no typed value, only a returned service id that equals the one of the
				// tapped row leads to registration. Anything else is reported as an invalid code.
				if (!intent.hasExtra("INPUTVALUE")) {
					if (intent.hasExtra("IDSERVIZIOREG")) {	
						String idServizio = intent.getStringExtra("IDSERVIZIOREG");
						if (idServizio.equals(serviceId)) {
							Intent register = new Intent (this, RegistraUtenteActivity.class);
							register.putExtra("V01", serviceId);
							register.putExtra("V02", "");
							finish();
							startActivity(register);
							return;
						} else {
							CrashLog.logDebug(TAG, "444");
							errorView.setVisibility(View.VISIBLE);
							errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));
							return;
						}
					}
					CrashLog.logDebug(TAG, "445");
					errorView.setVisibility(View.VISIBLE);
					errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));
					return;
				}
				String inpCode = intent.getStringExtra("INPUTVALUE");
				hideKeyboard();
				// After a registration scan ("05"), typed input goes straight to registration. V01
				// is the segment at index 3 to 8 when the input is longer than 8 characters,
				// otherwise empty. Example: "AB" gives an empty V01.
				if (!pendingScan) {
					Intent register = new Intent (this, RegistraUtenteActivity.class);
					register.putExtra("V01", inpCode.length() > 8 ? inpCode.substring(3, 8) : "");
					register.putExtra("V02", inpCode);
					finish();
					startActivity(register);
					return;
				}
				// Cleared so a later result is not treated as a login unless a new login scan sets
				// it again.
				pendingScan = false;
	    		try {
		    		String V01 = inpCode.substring(3, 8);
		    		String V02 = inpCode.substring(8, 17);
					// Typed login input gets the same V01/V02 layout and non-zero rules as a
					// scanned "03" code.
					if (V01.equals("") || Integer.parseInt(V01) == 0 || V02.equals("") || Integer.parseInt(V02) == 0) {
						// V01 and V02 should never be empty or zero
						CrashLog.logDebug(TAG, "443");
						errorView.setVisibility(View.VISIBLE);
						errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));
						return;
					}
					if (cardType.equals("NONE")){
						// none: no check of card type
						Intent i = new Intent (this, MainActivity.class);
						// Typed login always uses login type "04", even when the smart row started
						// the scan.
						i.putExtra("TIPOLOGIN", "04");
						i.putExtra("V01", inpCode);
						finish();
						startActivity(i);
						return;
					} else if (!AppUtility.isCardCode(cardType)) {
						CrashLog.logDebug(TAG, "442");
						errorView.setVisibility(View.VISIBLE);
						errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));
						return;
					} else {
						if (isType1Code(inpCode)) {
							// qr code is valid for the card
							Intent i = new Intent (this, MainActivity.class);
							i.putExtra("TIPOLOGIN", "04");
							i.putExtra("V01", inpCode);
							finish();
							startActivity(i);
							return;
						}	else {
							CrashLog.logDebug(TAG, "441");
							errorView.setVisibility(View.VISIBLE);
							errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));
							return;
						}
					}
		    	} catch (Exception e) {
		    		CrashLog.logCaughtException(TAG, "8-", e);
		    	}
				// Reached when substring or parseInt threw inside the try. The same invalid-code
				// message is shown.
				errorView.setVisibility(View.VISIBLE);
				errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));
				return;
			} else {
				return;
			}
		} 
		CrashLog.logDebug(TAG, "460");
		errorView.setVisibility(View.VISIBLE);
		errorView.setText(getResources().getString(R.string.lbl_codicenonvalido));	
	}

	private void startQrScan() {
		// Without camera permission, the request code is the section code plus 1000 (for example
		// "03" becomes 1003), and the scan is started again from onRequestPermissionsResult once
		// permission is granted.
		if (PermissionHelper.isCameraGranted(this)) {
			Intent intent = new Intent(LoginActivity.this,BarcodeScanActivity.class);
			switch(sectionCode) {
			case "05":
				intent.putExtra("SCAN_FORMATS", scanFormats);
			    try {
			    	DisplayMetrics metrics = new DisplayMetrics();
			        getWindowManager().getDefaultDisplay().getMetrics(metrics);
			        intent.putExtra("SCAN_WIDTH", metrics.widthPixels);
			        // The scan area spans the full screen width and one quarter of the screen
			        // height.
			        intent.putExtra("SCAN_HEIGHT",metrics.heightPixels/4);
			    } catch (Exception e) {
		    		CrashLog.logCaughtException(TAG, "18-", e);
			    }
			    // NO_HISTORY keeps the scanner off the back stack once it returns its result.
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			    
			    // The header depends on infoCode, then on whether a service id is set, then on
			    // digita. Example: infoCode "2", a service id set and digita "N" select
			    // lbl_descrqrcode04. Any other infoCode sends an empty header.
			    if (infoCode.equals("3"))
			    	intent.putExtra("INFOTESTATA", getString(digita.equals("N") ? R.string.lbl_descrqrcode03 : R.string.lbl_descrqrcode06));
			    else if (infoCode.equals("2"))
			    	intent.putExtra("INFOTESTATA", getString(!serviceId.equals("") ? (digita.equals("N") ? R.string.lbl_descrqrcode04 : R.string.lbl_descrqrcode07) : (digita.equals("N") ? R.string.lbl_descrqrcode02 : R.string.lbl_descrqrcode05)));
			    else if (infoCode.equals("1"))
			    	intent.putExtra("INFOTESTATA", getString(R.string.lbl_descrqrcode01));
			    else
			    	// No Info
			    	intent.putExtra("INFOTESTATA", "");
			    
			    try { 
			    // Masking with 0xFFFFFF drops the alpha byte, so the button color is sent as six
			    // hex digits. Example: 0xFF1A2B3C becomes "1A2B3C".
			    intent.putExtra("BC02", String.format("%06X", (0xFFFFFF & getResources().getColor(R.color.col_qrbutton))));
			    intent.putExtra("DIGITA", digita);
			    // Registration scan: typed input returned from it goes straight to registration in
			    // onActivityResult.
			    pendingScan = false;
			    if (!serviceId.equals(""))
			    	intent.putExtra("IDSERVIZIO", serviceId);
			    } catch (Exception e) {
		    		CrashLog.logCaughtException(TAG, "19-", e);
			    }
			    intent.putExtra("LOGINSECTIONCODE", "05");
				// Only the registration intent is limited to this app's package. Both intents name
				// BarcodeScanActivity explicitly.
				intent.setPackage(getPackageName());
			    startActivityForResult(intent, 0);
				break;
			case "03":
				intent.putExtra("SCAN_FORMATS", scanFormats);
			    try {
			    	DisplayMetrics metrics = new DisplayMetrics();
			        getWindowManager().getDefaultDisplay().getMetrics(metrics);
			        intent.putExtra("SCAN_WIDTH", metrics.widthPixels);
			        intent.putExtra("SCAN_HEIGHT",metrics.heightPixels/4);
			    } catch (Exception e) {
		    		CrashLog.logCaughtException(TAG, "17-", e);
			    }
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			    intent.putExtra("BC02", String.format("%06X", (0xFFFFFF & getResources().getColor(R.color.col_qrbutton))));
				// For QR login, digita "S" selects header 05, otherwise 02.
				intent.putExtra("INFOTESTATA",getString(digita.equals("S") ? R.string.lbl_descrqrcode05 : R.string.lbl_descrqrcode02));
				intent.putExtra("DIGITA", digita);
				// Marks typed input from this scan as a login code to be validated in
				// onActivityResult.
				pendingScan=true;
			    intent.putExtra("LOGINSECTIONCODE", "03");
			    startActivityForResult(intent, 0);
				break;
			case "07":
				intent.putExtra("SCAN_FORMATS", scanFormats);
			    try {
			    	DisplayMetrics metrics = new DisplayMetrics();
			        getWindowManager().getDefaultDisplay().getMetrics(metrics);
			        intent.putExtra("SCAN_WIDTH", metrics.widthPixels);
			        intent.putExtra("SCAN_HEIGHT",metrics.heightPixels/4);
			    } catch (Exception e) {
		    		CrashLog.logCaughtException(TAG, "20-", e);
			    }
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			    intent.putExtra("BC02", String.format("%06X", (0xFFFFFF & getResources().getColor(R.color.col_qrbutton))));
				// The smart login header is 06 when digita is "S", otherwise 03.
				intent.putExtra("INFOTESTATA",getString(digita.equals("S") ? R.string.lbl_descrqrcode06 : R.string.lbl_descrqrcode03));
				intent.putExtra("DIGITA", digita);
				pendingScan=true;
			    intent.putExtra("LOGINSECTIONCODE", "07");
			    startActivityForResult(intent, 0);
				break;
			}
		} else {
			PermissionHelper.requestCameraPermission(this, (Integer.parseInt(sectionCode) + 1000));
		}
		
	}
	
	
	/**
	 * Callback for HostCaller replies. Only a successful "FORGOTPWD" reply with a successful
	 * MessageResponse shows its title and message. A parsed but unsuccessful response shows
	 * nothing here.
	 */
	@Override
	public void onDocumentParsed(Boolean isSuccess, Document xmlDoc,
			String action, String message) {
		try {
			if (isSuccess) {
				if (action.equals("FORGOTPWD")) {
					MessageResponse mr = new MessageResponse(xmlDoc,LoginActivity.this);
					if (mr.isSuccess()) {
						AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
						alertDialog.setTitle( mr.getTitle() );
						alertDialog.setMessage( mr.getMessage() );
						alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						      public void onClick(DialogInterface dialog, int which) {
						    	 dialog.cancel();
						      }
						});
						alertDialog.show();
					}
				}
			} else {
				// risposta non ricevuta
				AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
				// When no response came back, the supplied message is shown in a plain dialog with
				// no title.
				alertDialog.setMessage( message );
				alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				      public void onClick(DialogInterface dialog, int which) {
				    	 dialog.cancel();
				      }
				});
				alertDialog.show();
			}
		} catch (Exception e) {
    		CrashLog.logCaughtException(TAG, "9-", e);
			// Any exception while handling the reply is logged and replaced by the generic
			// operation error dialog.
			AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();
			alertDialog.setMessage(getString(R.string.lbl_erroreope));
			alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			    	 dialog.cancel();
			      }
			});
			alertDialog.show();
		}
	}
	
	// permesso camera rifiutato
	@Override
	public void onRationaleDenied(int requestCode) {
		// Refusing the camera rationale drops the pending selection, so no stale scan settings
		// remain, and shows the camera message.
		clearSelection();
		CrashLog.logDebug(TAG, "480");
		errorView.setVisibility(View.VISIBLE);
		errorView.setText(getResources().getString(R.string.msg_alert_camera));
	}
	
	
	
	@Override
	public void onRationaleAccepted(int requestCode) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The scan is restarted with the selection fields set by the row tap, which stay in place
		// while permission is requested.
		if (PermissionHelper.isCameraGranted(this)) 
		{
			// We have permission, do the thing!
			startQrScan();
		} else {
				// When the platform still allows a rationale, permission is requested again with
				// the same section-based code. Otherwise the rationale display is shown.
				if (PermissionHelper.shouldShowCameraRationale(this)) {
						PermissionHelper.requestCameraPermission(this, (Integer.parseInt(sectionCode) + 1000));
				} else {
						PermissionHelper.showCameraRationale(this);
					}
			}
		// Forward results to EasyPermissions
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

}
