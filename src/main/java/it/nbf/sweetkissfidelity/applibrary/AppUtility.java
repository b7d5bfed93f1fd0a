/*
 * Static helpers shared by the app's screens: e-mail checks, dp conversion, dialogs shown on the
 * main thread, soft-keyboard control, text and drawable tinting, and formatting of cent amounts.
 * Several methods read the default SharedPreferences. savePrefsFromXml is the only one here that
 * writes them, storing card data under keys with a two-digit card suffix such as
 * pref_clientesaldop00. getFormattedBalance and getFormattedCount read slot 00, so they show the
 * first card that savePrefsFromXml stored. The keyboard and button-tint methods catch their own
 * exceptions and report them through CrashLog instead of throwing.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import it.nbf.sweetkissfidelity.R;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class AppUtility 
{
	// REGEX
	public static boolean isValidEmail(String email)
	{
	    Pattern pattern;  
	    Matcher matcher;
	    String EMAIL_PATTERN = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\." +  
                "[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
	    pattern = Pattern.compile(EMAIL_PATTERN);
	    // matches() requires the whole string to fit the pattern, not just a substring of it.
	    matcher = pattern.matcher(email);
	    
	    if (!matcher.matches())
	    	return false;
	    
	    // Length is checked after the pattern, so a well-formed address longer than 100 characters
	    // is still rejected; exactly 100 passes.
	    if (email.length() > 100)
	    	return false;

	    return true;
	}
	
	/**
	 * Returns true for any argument, null included.
	 */
	public static boolean acceptAll(String testo)
	{
		return true;
	}
	
	
    /**
     * Walks the hierarchy depth first. Every TextView descendant gets the color, including
     * subclasses such as Button and EditText, and every nested ViewGroup is descended into. The
     * root itself is not recolored.
     */
    public static void setTextColorRecursive(ViewGroup viewGroup, int color) 
    {
        int count = viewGroup.getChildCount();

        for (int i = 0; i < count; i++) 
        {
            View view = viewGroup.getChildAt(i);
            if (view instanceof TextView)
                ((TextView) view).setTextColor(color);
            if (view instanceof ViewGroup)
                setTextColorRecursive((ViewGroup) view, color);
        }
    }
 
	/**
	 * Integer arithmetic truncates toward zero. At densityDpi 480, 10 dp gives 480*10/160 = 30 px.
	 * At 240 dpi, 3 dp gives 720/160 = 4, since 4.5 is truncated.
	 */
	public static int dpToPixels(Context context, int dips)
	{
	    Resources resources = context.getResources();
	    return ((Math.round(resources.getDisplayMetrics().densityDpi) * dips) / DisplayMetrics.DENSITY_DEFAULT);	    
	}

	public static void showMessage(Context context, String mess)
	{
		// An empty title and empty button text make showDialog omit the title and use the
		// R.string.btn_ok label.
		AppUtility.showDialog(context, mess, "", "");
	}

	public static void showMessageWithTitle(Context context, String mess, String titleMess)
	{
		AppUtility.showDialog(context, mess, titleMess, "");
	}

	/**
	 * Posts the dialog to the main looper, so callers on any thread get it built on the UI thread,
	 * and the method returns before the dialog appears. When the context's simple class name is
	 * MainActivity, nothing is shown at all. titolo and testoBottone must not be null, since
	 * equals is called on them.
	 */
	public static void showDialog(final Context context, final String message, final String titolo, final String testoBottone)
	{
		if (!context.getClass().getSimpleName().equals("MainActivity"))
		{
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() 
			{

			    @Override
			    public void run() 
			    {
					// 1. Instantiate an AlertDialog.Builder with its constructor
					AlertDialog.Builder builder= new AlertDialog.Builder(context);
					// The dialog is created before its message, title and button are set, so these
					// go through the AlertDialog setters rather than the builder.
					AlertDialog alert = builder.create();

					alert.setMessage(message);

					if (!titolo.equals(""))
						alert.setTitle(titolo);

					String textDialog = testoBottone;

					// An empty button label falls back to the localized OK string resource.
					if (textDialog.equals(""))
						textDialog = context.getString(R.string.btn_ok);

					alert.setButton(DialogInterface.BUTTON_POSITIVE, textDialog,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									// cancel() dismisses the dialog; no cancel listener is
									// attached here.
									dialog.cancel();
								}
							});
					// show() must come before getButton, because the dialog's buttons exist only
					// once it has been shown; without this order the layout change below would
					// fail.
					alert.show();

					LinearLayout.LayoutParams contentLayoutParams = new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
					// Gives the positive button full width and centered gravity inside its
					// LinearLayout parent.
					contentLayoutParams.gravity = Gravity.CENTER;

					alert.getButton(AlertDialog.BUTTON_POSITIVE).setLayoutParams(contentLayoutParams);
				}
				});
		}
	}
	
	public static boolean fileExists(Context context, String fileName)
	{
	    // fileList() names only the files in the app's private internal storage directory, so this
	    // is an exact, case-sensitive name match there, not a path lookup.
	    String[] files = context.fileList();
	    
	    for (String file : files) 
	        if(file.equals(fileName))
	            return true;
	    
	    return false;
	}
	
	/**
	 * Each code is the sum of the flags 1 = QRCode, 2 = Code128Code, 4 = Code39Code and 8 =
	 * EAN13Code. The result lists the set flags in that order, joined by commas; for example "13"
	 * = 1+4+8 gives "QRCode,Code39Code,EAN13Code". Any other string, such as "0" or "16", yields
	 * the empty string.
	 */
	public static String barcodeTypesFromCode(String codiceTipoBarcode)
	{
		String result = "";
		
		switch (codiceTipoBarcode) 
		{
			case "1":
				result = "QRCode";
				break;
			case "2":
				result = "Code128Code";
				break;
			case "3":
				result = "QRCode,Code128Code";
				break;
			case "4":
				result = "Code39Code";
				break;
			case "5":
				result = "QRCode,Code39Code";
				break;
			case "6":
				result = "Code128Code,Code39Code";
				break;
			case "7":
				result = "QRCode,Code128Code,Code39Code";
				break;
			case "8":
				result = "EAN13Code";
				break;
			case "9":
				result = "QRCode,EAN13Code";
				break;
			case "10":
				result = "Code128Code,EAN13Code";
				break;
			case "11":
				result = "QRCode,Code128Code,EAN13Code";
				break;
			case "12":
				result = "Code39Code,EAN13Code";
				break;
			case "13":
				result = "QRCode,Code39Code,EAN13Code";
				break;
			case "14":
				result = "Code128Code,Code39Code,EAN13Code";
				break;
			case "15":
				result = "QRCode,Code128Code,Code39Code,EAN13Code";
				break;
		}
		
		return result;
	}
	
	/**
	 * Reads slot 00's stored balance as a number of cents and returns it with two decimals and the
	 * Italian comma. For example "1250" becomes 12.5 and then "12,50", prefixed by the stored
	 * currency label and a space.
	 */
	public static String getFormattedBalance(Activity activity)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// The preference must hold a decimal number. With the empty default, the BigDecimal
		// constructor throws NumberFormatException, and this method does not catch it.
		String balance = prefs.getString("pref_clientesaldop00", "");
		
		BigDecimal dec = new BigDecimal(balance);
		// Dividing by 100 always terminates, so divide without a scale cannot throw
		// ArithmeticException here.
		dec = dec.divide(new BigDecimal("100"));
		
		DecimalFormat df;
		df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ITALY);		
	   	// The pattern drops grouping, so no thousands separator appears: 123456 cents gives
	   	// "1234,56". The Italian locale still supplies the comma as the decimal separator.
	   	df.applyPattern("0.00");

		
	   	// When no currency is stored, the lbl_euro string resource is used as the label.
	   	String valuta = prefs.getString("pref_servimportovaluta", activity.getString(R.string.lbl_euro));
	   	
		
		return valuta + " " + df.format(dec);
	}

	public static String getFormattedCount(Activity activity)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// A missing key counts as zero. Italian grouping uses dots, so "12345" prints as "12.345".
		// A non-integer value makes parseInt throw NumberFormatException.
		String count = prefs.getString("pref_clientesaldor00", "0");
		
		return NumberFormat.getNumberInstance(Locale.ITALY).format(Integer.parseInt(count));
	}
	
	/**
	 * Returns the stored text with a leading # (for example "FF0000" becomes "#FF0000"). It
	 * returns an empty string when the key is absent or its value is empty. The text is not
	 * checked to be a valid color.
	 */
	public static String getColorFromPref(BaseActivity context, String prefName)
	{
		String color = "";

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		try
		{
			if (prefs.contains(prefName))
			{
				String colore = "";
				
				if (!prefs.getString(prefName, "").equals(""))
					colore = "#" + prefs.getString(prefName, "");
				
				if (!colore.equals(""))
					color = colore;
			}
			
		} 
		catch (Exception e) 
		{
			// A non-String value stored under prefName makes getString throw ClassCastException;
			// it is logged here and the empty result is returned.
			CrashLog.logError("SP_Utility", "getColorFromPref-" + e.getMessage());
		}
		
		return color;
	}

	
	public static void hideKeyboard(Activity context)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);  

			if (imm == null)
				return;
			
			// Nothing is hidden when the window has no focused view, because the window token
			// comes from that view.
			if (context.getCurrentFocus() == null) return;
			
			imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);   
		}
		catch (Exception e)
		{
			CrashLog.logCaughtException("SP_Utility", "1-", e);			
		}
	}
	
	/**
	 * Pads to at least two digits: 5 gives "05", 12 gives "12", 123 stays "123" and -5 gives "-5".
	 */
	public static String twoDigits(int n) {
		return String.format("%02d",n);
	}

	/**
	 * splitCharList is a regular expression, not a set of characters, so characters such as "|" or
	 * "." must be escaped by the caller. The result has at least numLengthMin entries, padded with
	 * empty strings; for example "a;b" split on ";" with minimum 4 gives ["a","b","",""].
	 */
	public static String[] splitPadded(String text, String splitCharList, int numLengthMin)
	{
		// Only empty text with a zero minimum yields an empty array. Empty text with minimum 3
		// gives three empty strings, because split returns one empty element for empty input.
		if (text.equals("") && numLengthMin == 0)
			return new String[0];
		
		// The -1 limit keeps trailing empty fields, so "a;;" gives three elements rather than one.
		String[] arTutti = (text.split(splitCharList, -1));
		
		//PATCH SE NUMERO ELE INFERIORE AL NORMALE CREA UN ARRAY PIU GRANDE E PIENDO CON STRINGHE VUOTE
		int numEle = arTutti.length;
		if (numEle < numLengthMin) //TUTTI GLI ELEMENTI
			numEle = numLengthMin;
		
		String[] arrayTutti = new String[numEle];
		
		//RIEMPO
		for (int x = 0; x < arTutti.length; x++)
		{
			arrayTutti[x] = arTutti[x];
		}
		
		// Starts after the copied elements, so it does nothing when the split already has
		// numLengthMin or more.
		for (int x = arTutti.length; x < numLengthMin; x++)
		{
			arrayTutti[x] = "";
		}
		
		return arrayTutti;
	}

	public static boolean isCardCode(String code)
	{
		// Matches only these two spellings, case-sensitively.
		return (code.equals("CARDNBF1") || code.equals("CARD_NBF1"));
	}

	public static void openKeyboard(Activity context, View view)
	{
		try
		{
			// Any open keyboard is hidden first; then the keyboard is toggled with SHOW_FORCED on
			// the view's window token. A null manager or view raises an exception that is logged,
			// not thrown.
			AppUtility.hideKeyboard(context);
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		}
		catch (Exception e)
		{
			CrashLog.logError("SP_Utility", "openKeyboard: " + e.toString());
		}
	}

	/**
	 * Returns true whenever the key exists, even if the text was already the same. A non-String
	 * value under the key throws from getString, and that exception is not caught here.
	 */
	public static boolean setTextFromPref(BaseActivity context, TextView testo, String prefName)
	{
		boolean modified = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		if (prefs.contains(prefName))
		{
			testo.setText(prefs.getString(prefName, ""));
			modified = true;			
		}	

		return modified;
	}

	/**
	 * Same rule as setTextFromPref, applied to the hint instead of the text.
	 */
	public static boolean setHintFromPref(BaseActivity context, TextView testo, String prefName)
	{
		boolean modified = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		if (prefs.contains(prefName))
		{
			testo.setHint(prefs.getString(prefName, ""));
			modified = true;			
		}	

		return modified;
	}

	/**
	 * The stored value is compared case-insensitively. "S" shows the view, "N" hides it with GONE,
	 * and any other value leaves it alone. The result is true only when the visibility actually
	 * changed, so an INVISIBLE view with "N" stays INVISIBLE and returns false.
	 */
	public static boolean applyVisibilityFromPref(BaseActivity context, View view, String prefName)
	{
		boolean modified = false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		if (prefs.contains(prefName))
		{
			switch (prefs.getString(prefName, "").toUpperCase()) 
			{
			case "S":
				if (view.getVisibility() != View.VISIBLE)
				{
					view.setVisibility(View.VISIBLE);
					modified = true;
				}

				break;

			case "N":
				if (view.getVisibility() == View.VISIBLE)
				{
					view.setVisibility(View.GONE);
					modified = true;
				}

				break;

			default:
				break;
			}		
		}	

		return modified;
	}


	/**
	 * Uses the default locale's decimal separator, unlike getFormattedBalance, which fixes the
	 * Italian one. Under an English locale, "5" gives "0.05" and "1250" gives "12.50". A
	 * non-numeric string throws NumberFormatException.
	 */
	public static String formatCents(String centesimi)
	{
		BigDecimal dec = new BigDecimal(centesimi);
		dec = dec.divide(new BigDecimal("100"));
		
		DecimalFormat decimalFormat = new DecimalFormat("#0.00");
		
		return decimalFormat.format(dec);
	}

	public static String formatBigCents(BigInteger centesimi)
	{
		BigDecimal dec = new BigDecimal(centesimi);
		dec = dec.divide(new BigDecimal("100"));
		
		// "#0.00" keeps at least one integer digit and exactly two decimals, with no grouping, so
		// 7 cents gives "0.07".
		DecimalFormat decimalFormat = new DecimalFormat("#0.00");
		
		return decimalFormat.format(dec);
	}

	/**
	 * Sets the text color and tints every compound drawable in two passes: first the absolute
	 * left, top, right and bottom slots, then the relative start, top, end and bottom slots. Each
	 * pass has its own try block, so a failure in the first still lets the second run.
	 */
	public static void tintButtonDrawables(Button button, int color)
	{
		boolean foundDrawables = false;
		
        try
        {
    		button.setTextColor(color);

        	Drawable[] buttonDrawables = new Drawable[4];
        	
        	for (int index = 0; index < buttonDrawables.length; index++)
			{
				// Empty slots stay null in the new array, so they remain empty when the drawables
				// are set back.
				Drawable drawable = button.getCompoundDrawables()[index];
				
				if(drawable != null)
				{
					foundDrawables = true;
					// The wrapped instance is the one that carries the tint, so it is the one
					// stored for setting back on the button.
					drawable = DrawableCompat.wrap(drawable);
					//tinting the drawables with the button's text color
					DrawableCompat.setTint(drawable, color);
					buttonDrawables[index] = drawable;
				}		
			}
        	
        	// The setter runs only when at least one slot held a drawable; a button without icons
        	// is left untouched.
        	if(foundDrawables)
        		button.setCompoundDrawables(buttonDrawables[0], buttonDrawables[1], buttonDrawables[2], buttonDrawables[3]);
		}
		catch (Exception e)
		{
			CrashLog.logCaughtException("SP_Utility", "2-", e);					
		}
		
        try
		{
			button.setTextColor(color);

			Drawable[] buttonDrawables = new Drawable[4];
			// Reset so that the relative pass decides on its own whether to set drawables back.
			foundDrawables = false;
	    	
	    	for (int index = 0; index < buttonDrawables.length; index++)
			{
				Drawable drawable = button.getCompoundDrawablesRelative()[index];
				
				if(drawable != null)
				{
					foundDrawables = true;
					drawable = DrawableCompat.wrap(drawable);
					//tinting the drawables with the button's text color
					DrawableCompat.setTint(drawable, color);
					buttonDrawables[index] = drawable;
				}		
			}
	    	
	    	if(foundDrawables)
	    		button.setCompoundDrawablesRelative(buttonDrawables[0], buttonDrawables[1], buttonDrawables[2], buttonDrawables[3]);
		}
		catch (Exception e)
		{
			CrashLog.logCaughtException("SP_Utility", "3-", e);					
		}
        
	}

	public static void tintButton(Button button, int color)
	{
		AppUtility.tintButtonDrawables(button, color);
	}
	
	/**
	 * Null or empty text hides the view with GONE and leaves its current text in place. Any other
	 * text is set and the view is made visible.
	 */
	public static void setTextOrHide(TextView textView, String testo)
	{
		int showHide;

		if (testo == null || testo.equals(""))
			showHide = View.GONE;
		else
		{
			showHide = View.VISIBLE;
			textView.setText(testo);
		}

		textView.setVisibility(showHide);
	}

	/**
	 * Stages all card values in one editor and saves them with a single apply() at the end, which
	 * updates the in-memory preferences at once and writes to disk in the background. The card
	 * count comes from AD_CRD_num and stays 1 when that value does not parse as an integer.
	 */
	public static void savePrefsFromXml(Activity activity, XmlReader xml, Element root)
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		
		SharedPreferences.Editor editor = sharedPref.edit();

		int cardNumber = 1;

		try
		{
			cardNumber = Integer.parseInt(xml.getValue(root, "AD_CRD_num"));
		} catch (Exception e)
		{
			CrashLog.logCaughtException("SP_Utility", "5-", e);
		}

		if (cardNumber > 1)
		{
			// XML tags and preference keys share the same two-digit suffix, so card 3 reads
			// AD_CRD_idcard03 and writes pref_clienteidcard03.
			for (int x = 0; x < cardNumber; x++)
			{
				try
				{
					editor.putString("pref_clienteidcard" + String.format("%02d", x), xml.getValue(root, "AD_CRD_idcard" + String.format("%02d", x)));
					editor.putString("pref_clientecardpwd" + String.format("%02d", x), xml.getValue(root, "AD_CRD_pwd" + String.format("%02d", x)));
					editor.putString("pref_clienteblacklist" + String.format("%02d", x), xml.getValue(root, "AD_CRD_blacklist" + String.format("%02d", x)));
					editor.putString("pref_clientesaldor" + String.format("%02d", x), xml.getValue(root, "AD_CRD_saldor" + String.format("%02d", x)));
					editor.putString("pref_clientesaldop" + String.format("%02d", x), xml.getValue(root, "AD_CRD_saldop" + String.format("%02d", x)));
					editor.putString("pref_clientedatalastr" + String.format("%02d", x), xml.getValue(root, "AD_CRD_datalastr" + String.format("%02d", x)));
					editor.putString("pref_clientedatalastp" + String.format("%02d", x), xml.getValue(root, "AD_CRD_datalastp" + String.format("%02d", x)));
					editor.putString("pref_clientestato" + String.format("%02d", x), xml.getValue(root, "AD_CRD_statocard" + String.format("%02d", x)));
				}
				catch (Exception e)
				{
					// When reading card x fails, the values already put for that card stay staged,
					// and slot 00 is written again from the 00 tags.
					editor.putString("pref_clienteidcard00", xml.getValue(root, "AD_CRD_idcard00"));
					editor.putString("pref_clientecardpwd00", xml.getValue(root, "AD_CRD_pwd00"));
					editor.putString("pref_clienteblacklist00", xml.getValue(root, "AD_CRD_blacklist00"));
					editor.putString("pref_clientesaldor00", xml.getValue(root, "AD_CRD_saldor00"));
					editor.putString("pref_clientesaldop00", xml.getValue(root, "AD_CRD_saldop00"));
					editor.putString("pref_clientedatalastr00", xml.getValue(root, "AD_CRD_datalastr00"));
					editor.putString("pref_clientedatalastp00", xml.getValue(root, "AD_CRD_datalastp00"));
					editor.putString("pref_clientestato00", xml.getValue(root, "AD_CRD_statocard00"));
				}
			}
		}
		else
		{
			// A count of 1 or less reads the tags without a suffix and stores them in slot 00,
			// which is the slot the balance and count getters read.
			editor.putString("pref_clienteidcard00", xml.getValue(root, "AD_CRD_idcard"));
			editor.putString("pref_clientecardpwd00", xml.getValue(root, "AD_CRD_pwd"));
			editor.putString("pref_clienteblacklist00", xml.getValue(root, "AD_CRD_blacklist"));
			editor.putString("pref_clientesaldor00", xml.getValue(root, "AD_CRD_saldor"));
			editor.putString("pref_clientesaldop00", xml.getValue(root, "AD_CRD_saldop"));
			editor.putString("pref_clientedatalastr00", xml.getValue(root, "AD_CRD_datalastr"));
			editor.putString("pref_clientedatalastp00", xml.getValue(root, "AD_CRD_datalastp"));
			editor.putString("pref_clientestato00", xml.getValue(root, "AD_CRD_statocard"));
		}

		// APPLICO
		editor.apply();		
	}
}
