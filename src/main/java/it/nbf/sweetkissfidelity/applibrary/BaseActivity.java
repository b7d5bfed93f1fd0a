/*
 * Base activity for the app's screens: it checks 20-character card codes, keeps an offline card
 * record and item caches in private files, draws amounts as bitmaps from per-character glyph
 * images, and colors views from color codes. A type-1 code must pass three checks in a row (a
 * double-MD5 hex digit sum, a nines-complement sum and a Luhn check) on fixed slices of the code.
 * The offline record lives in a file named offline_data: saveOfflineData appends to it,
 * replaceOfflineData rewrites it, and loadOfflineData reads it line by line into a CardInfo.
 * writeItemsToFile and readFileText work as a pair by storing each newline as #|#. Most file I/O
 * and color parsing catches its own exceptions and falls back to bundled resources or defaults,
 * and the methods that read prefs reload it from the default SharedPreferences first.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.slidemenu.SlideMenu;
import it.nbf.sweetkissfidelity.slidemenu.SlideMenuListener;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.w3c.dom.Document;

/**
 * A FragmentActivity that also receives slide-menu events through SlideMenuListener, and handles
 * them with an empty method.
 */
@SuppressWarnings({"WeakerAccess", "unused", "StringConcatenationInLoop", "TryWithIdenticalCatches", "ComparatorCombinators"})
public class BaseActivity extends androidx.fragment.app.FragmentActivity implements SlideMenuListener {

    // Reassigned to the default SharedPreferences by every method here that reads it, so it does
    // not depend on any earlier setup.
    protected SharedPreferences prefs;
    // Starts false and changes only when updateConnectionState runs. Subclasses read it after
    // calling prepareReload or updateConnectionState.
    protected boolean connected = false;
    protected AsyncTask task;
    // Static, so the two-second double-press window in handleBackPress is shared by every instance
    // of this activity and its subclasses.
    private static long lastBackPressTime = 0;

    // Each character must be a decimal digit, else the check fails. Each digit contributes its nines
    // complement, and the last two digits of the total must equal checkDigits. For example, "123"
    // gives 8+7+6 = 21, which matches "21". A total below 10 has only one digit and fails.
    private boolean checkNinesSum(String code, String checkDigits) {
        // Lowercasing leaves digits unchanged, so any letter still fails the digit test below.
        String sCode = code.toLowerCase();
        Integer sum = 0;
        for (char c : sCode.toCharArray()) {
            if (c < '0' || c > '9') return false;
            sum = sum + (9-Integer.parseInt(String.valueOf(c)));
        }
        if (sum < 10) return false;
        // Keeps only the last two characters of the total. For example, a total of 134 is compared
        // as "34".
        String sValue = sum.toString().substring(sum.toString().length()-2);
        if (sValue.equals(checkDigits)) return true;
        return false;
    }

    // Hashes the code with MD5, then hashes that 32-character hex text again. It adds up the value
    // of every hex character of the second hash (a counts 10 up to f at 15) and compares the last
    // two decimal digits of the total with checkDigits. For example, a total of 247 has to match
    // "47".
    private boolean verifyHexDigitSum(String code, String checkDigits) {
        String sRem = md5Hex(code);
        String sCode = md5Hex(sRem);
        Integer sum = 0;
        for (char c : sCode.toLowerCase().toCharArray()) {
            if (c=='a') sum +=10;
            else if (c=='b') sum +=11;
            else if (c=='c') sum +=12;
            else if (c=='d') sum +=13;
            else if (c=='e') sum +=14;
            else if (c=='f') sum +=15;
            else sum = sum + Integer.parseInt(String.valueOf(c));
        }
        // Thirty-two hex characters give a total between 0 and 480. Only its last two decimal
        // digits take part in the comparison.
        String sValue = sum.toString().substring(sum.toString().length()-2);
        if (sValue.equals(checkDigits)) return true;
        return false;
    }

    private String md5Hex (String message) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(message.getBytes());
            // The signum of 1 makes the digest bytes read as a non-negative magnitude, so
            // toString(16) never gives a minus sign. Leading zero bytes are dropped, though, which
            // is why the padding loop follows.
            BigInteger number = new BigInteger(1, hash);
            String hashtext = number.toString(16);

            // Now we need to zero pad it if you actually want the full 32 chars.
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }
            return hashtext;
        }
        catch (NoSuchAlgorithmException e) {
            // The caller gets null, and it is passed straight on to the next md5Hex or to the
            // digit loop.
            return null;
        }
    }

    // Standard Luhn check. Counting from the rightmost digit, every second digit is doubled, and 9
    // is subtracted when the result exceeds 9. The input is valid when the total is a multiple of
    // 10. For example, "18" gives 8 + 1*2 = 10, which is valid. Any non-digit character fails it.
    private boolean luhnCheck(String digits) {
        int[] ints = new int[digits.length()];
        int j = 0;
        for (char c : digits.toLowerCase().toCharArray()) {
            if (c < '0' || c > '9') return false;
            // ints keeps the digits in input order. The next loop reads them from the right-hand
            // end.
            ints[j] = Integer.parseInt(String.valueOf(c));
            j++;
        }
        int sum = 0;
        for (int i = 0; i < ints.length; i++) {
            int intVal = ints[ints.length - i - 1];
            // i counts from the rightmost digit, starting at 0, so odd i are the digits that get
            // doubled.
            if (i % 2 == 1) intVal *= 2;
            if (intVal > 9) intVal -= 9;
            sum += intVal;
        }
        if ((sum % 10) == 0) return true;
        return false;
    }

    // Sets connected from the system's active network. It is reset to false first, so a value left
    // over from an earlier call is cleared when there is no active network now.
    protected void updateConnectionState() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when no network is active. The null test below then leaves connected false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        connected = false;
        if ((activeNetwork != null) && (activeNetwork.isConnectedOrConnecting())) connected = true;
    }

    // Does nothing here, so a subclass that does not override it ignores the parse result.
    public void onDocumentParsed(Boolean success, Document xml, String caller, String sId) {
    }

    // Does nothing here either: a subclass that does not override it ignores the result and does
    // not touch the passed dialog.
    public void onDocumentParsedWithDialog(Boolean success, Document xml, String caller, String sId, ProgressDialog progressDialog) {
    }

    // Appends this record as one more line, so every card saved in turn is kept. Write and close
    // failures are ignored, and the caller gets no signal.
    protected void saveOfflineData(CardInfo ci) {
        try {
            // MODE_APPEND creates the file if it is missing and otherwise adds to the end. This is
            // what lets several records pile up.
            FileOutputStream os = openFileOutput("offline_data", MODE_APPEND);
            try {
                os.write((ci.toOfflineString() + "\n").getBytes());
            } catch (IOException e) {

            }
            try {
                os.close();
            } catch (IOException e) {

            }
        } catch (Exception e) {
        }
    }

    // Splits the 20 characters as follows: index 0 is the type digit, 1 to 2 are the nines-sum
    // check digits, 3 to 16 are the 14-character body, 17 to 18 are the hex-sum check digits and
    // 19 is the last digit. Put back together in the order given to luhnCheck, the parts are the
    // original code, so the Luhn check covers the whole code. The && chain stops at the first
    // check that fails, in the order type digit, hash sum, nines sum, Luhn. Any length other than
    // 20 is rejected before substring runs.
    public boolean isType1Code(String code) {
        if (code.length()==20) {
            String sCode = code.substring(0, 1);
            String sBtc = code.substring(3, 17);
            String sCd = code.substring(1, 3);
            String sRc = code.substring(17, 19);
            String sCc = code.substring(19);
            if (
                    sCode.equals("1")
                            && verifyHexDigitSum(sCode + sBtc, sRc)
                            && checkNinesSum(sCode + sBtc + sRc, sCd)
                            && luhnCheck(sCode + sCd + sBtc + sRc + sCc)
            ) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    // Checks only the length and the first character; no checksum is verified. A null code throws
    // at equals.
    public boolean isType2Code(String code) {
        return !code.equals("") && code.length() == 20 && code.substring(0, 1).equals("2");
    }

    // Same test as isType2Code, except the first character must be "3".
    public boolean isType3Code(String code) {
        return !code.equals("") && code.length() == 20 && code.substring(0, 1).equals("3");
    }

    // If the file is missing, openFileInput throws, the catch swallows the exception, and the
    // method returns a fresh empty CardInfo. Each stored line, including every line
    // saveOfflineData appended, goes to addLine in file order.
    protected CardInfo loadOfflineData() {
        CardInfo ci = new CardInfo();
        try {
            InputStream inputStream = openFileInput("offline_data");
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                while ((receiveString = bufferedReader.readLine()) != null )
                {
                    ci.addLine(receiveString);
                }
                // Close is skipped when a read throws, because the catch sits outside this block.
                inputStream.close();
            }
        } catch (Exception e) {

        }
        return(ci);
    }

    // Reads a file written by writeItemsToFile and turns each "#|#" back into a newline. Lines are
    // joined with no separator, so the line break that ended each stored item is lost. For
    // example, the stored lines "a#|#b" and "c" give "a\nbc". A missing or unreadable file gives
    // an empty string.
    protected String readFileText(String fileName) {
        String sTmp = "";
        try {
            InputStream inputStream = openFileInput(fileName);
            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString;
                while ((receiveString = bufferedReader.readLine()) != null )
                {
                    sTmp += receiveString.replace("#|#", "\n");
                }
                inputStream.close();
            }
        } catch (Exception e) {

        }
        return sTmp;

    }

    // The explicit delete comes before the write, so the result is a single-record file.
    protected void replaceOfflineData(CardInfo ci) {

        try {
            // deleteFile reports a missing file by returning false, so the catch only guards
            // against unexpected errors.
            deleteFile("offline_data");
        } catch (Exception e) {

        }

        try {
            // MODE_PRIVATE truncates the file anyway. Together with the delete above, this leaves
            // only this one record in the file.
            FileOutputStream os = openFileOutput("offline_data", MODE_PRIVATE);
            try {
                os.write((ci.toOfflineString() + "\n").getBytes());
            } catch (IOException e) {

            }
            try {
                os.close();
            } catch (IOException e) {

            }
        } catch (Exception e) {
        }
    }

    // Rewrites fileName from scratch with one line per cache item. Newlines inside an item are
    // stored as "#|#" so that each item takes exactly one line. readFileText undoes this.
    protected void writeItemsToFile(String fileName, ArrayList<CacheItem> cache) {
        try {
            deleteFile(fileName);
        } catch (Exception e) {

        }
        try {
            FileOutputStream os = openFileOutput(fileName, MODE_PRIVATE);
            try {
                for (int i=0; i<cache.size(); i++) {
                    // If a write throws, the remaining items are skipped, but the close below
                    // still runs. The file then holds only the items written before the failure.
                    os.write((cache.get(i).toCacheString().replace("\n", "#|#") + "\n").getBytes());
                }
            } catch (IOException e) {

            }
            try {
                os.close();
            } catch (IOException e) {

            }
        } catch (Exception e) {
        }
    }

    // Calls cacheImageWithDefault with an empty default.
    public void cacheImage(String imageUrl, String prefKey) {
        cacheImageWithDefault(imageUrl, prefKey, "");
    }

    public void cacheImageWithDefault(String imageUrl, String prefKey, String defaultUrl) {
        // Only imageUrl and prefKey reach GraphicUtility. defaultUrl is not passed on.
        GraphicUtility.cacheImageLocally(this, imageUrl, prefKey);
    }

    // Checks whether fileName is already the name of a file in this app's private storage. Without
    // an exception, both branches store the same two keys. The default keys are written only if
    // putString throws.
    public void savePreferenceWithUrl(String imageUrl, String key, String defaultUrl, String fileName) {

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String[] allCacheFiles;
        Boolean alreadyCached = false;
        // fileList lists only the names of files in this app's private storage, so the search is
        // an exact name match there.
        allCacheFiles = fileList();
        SharedPreferences.Editor editor = prefs.edit();
        for (String item : allCacheFiles) {
            // Once a match is found the flag stays true, whatever the later entries are.
            if (!alreadyCached) alreadyCached = item.equals(fileName);
        }

        if (!alreadyCached) {
            try {
                editor.putString(key, fileName);
                editor.putString(key + "_url", imageUrl);
            } catch (Exception e) {
                editor.putString(key, defaultUrl);
                editor.putString(key + "_url_default", defaultUrl);
            }
        } else {
            editor.putString(key, fileName);
            editor.putString(key + "_url", imageUrl);
        }
        // commit writes the changes synchronously before returning. Its boolean result is not
        // checked.
        editor.commit();
    }

    // Converts a size in density-independent pixels to physical pixels, with 160 dpi as the
    // baseline. For example, on a 480 dpi screen scale is 3.0, so 12 becomes 36.
    public int scaleForDensity(int size) {
        final float scale = getResources().getDisplayMetrics().densityDpi / 160f;
        return Math.round(size * scale);
    }

    // Builds a bitmap for valore by drawing one glyph image per supported character from left to
    // right. It returns null if any step throws outside the per-character fallback.
    public Bitmap renderDigitsBitmap(String valore, Boolean useLittleDigit, String forceColor) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Bitmap bmx;
        try {
            Boolean aggiungiDigit = true;
            bmx = BitmapFactory.decodeResource(getResources(), R.drawable.digit_euro);
            Bitmap spaceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.digit_euro);
            spaceBitmap = Bitmap.createBitmap(spaceBitmap.getWidth(), spaceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Integer widthSum = 0;
            // The canvas width is the width of the bundled euro glyph times the number of
            // non-space characters, and the height is that glyph's height. For example, "12,50 €"
            // has 6 non-space characters, so the width is 6 times the euro glyph width. Wider
            // custom glyphs are cut off at the right edge.
            bmx = Bitmap.createBitmap(bmx.getWidth() * valore.replace(" ", "").length(), spaceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas cx = new Canvas(bmx);

            for (int i=0; i<valore.length(); i++) {
                aggiungiDigit = true;
                String symbol = valore.substring(i, i + 1);
                Bitmap bitmapOriginal;
                InputStream glyph = null;
                try {
                    // Each character looks up a preference that names a file in private storage,
                    // using a fixed name as the default. If that file does not exist,
                    // openFileInput throws and the catch below uses the bundled drawable for the
                    // same character instead.
                    if (symbol.equals("€")) bitmapOriginal = BitmapFactory.decodeStream(glyph = openFileInput(prefs.getString("pref_digiteuro", "digit_euro")));
                    else if (symbol.equals("0")) bitmapOriginal = BitmapFactory.decodeStream(glyph = openFileInput(prefs.getString("pref_digit0", "digit_0")));
                    else if (symbol.equals("1")) bitmapOriginal = BitmapFactory.decodeStream(glyph = openFileInput(prefs.getString("pref_digit1", "digit_1")));
                    else if (symbol.equals("2")) bitmapOriginal = BitmapFactory.decodeStream(glyph = openFileInput(prefs.getString("pref_digit2", "digit_2")));
                    else if (symbol.equals("3")) bitmapOriginal = BitmapFactory.decodeStream(glyph = openFileInput(prefs.getString("pref_digit3", "digit_3")));
                    else if (symbol.equals("4")) bitmapOriginal = BitmapFactory.decodeStream(glyph = openFileInput(prefs.getString("pref_digit4", "digit_4")));
                    else if (symbol.equals("5")) bitmapOriginal = BitmapFactory.decodeStream(glyph = openFileInput(prefs.getString("pref_digit5", "digit_5")));
                    else if (symbol.equals("6")) bitmapOriginal = BitmapFactory.decodeStream(glyph = openFileInput(prefs.getString("pref_digit6", "digit_6")));
                    else if (symbol.equals("7")) bitmapOriginal = BitmapFactory.decodeStream(glyph = openFileInput(prefs.getString("pref_digit7", "digit_7")));
                    else if (symbol.equals("8")) bitmapOriginal = BitmapFactory.decodeStream(glyph = openFileInput(prefs.getString("pref_digit8", "digit_8")));
                    else if (symbol.equals("9")) bitmapOriginal = BitmapFactory.decodeStream(glyph = openFileInput(prefs.getString("pref_digit9", "digit_9")));
                    else if (symbol.equals(",")) bitmapOriginal = BitmapFactory.decodeStream(glyph = openFileInput(prefs.getString("pref_digitcomma", "digit_comma")));
                    else if (symbol.equals(".")) bitmapOriginal = BitmapFactory.decodeStream(glyph = openFileInput(prefs.getString("pref_digitpoint", "digit_point")));
                    else if (symbol.equals("-")) bitmapOriginal = BitmapFactory.decodeStream(glyph = openFileInput(prefs.getString("pref_digitminus", "digit_minussign")));
                    else if (symbol.equals("+")) bitmapOriginal = BitmapFactory.decodeStream(glyph = openFileInput(prefs.getString("pref_digitplus", "digit_plussign")));
                    else {
                        // Any other character, including a space, draws nothing and does not
                        // advance the x position. A space still gets no canvas width, while
                        // another unsupported character does reserve width, which is left
                        // transparent at the right.
                        bitmapOriginal = spaceBitmap;
                        aggiungiDigit = false;
                    }
                } catch (Exception e) {
                    // This fallback runs only after an exception in the lookup block above, for
                    // the same character. The order of the branches matches that block, so each
                    // character maps to the matching bundled glyph.
                    if (symbol.equals("€")) bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.digit_euro);
                    else if (symbol.equals("0")) bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.digit_0);
                    else if (symbol.equals("1")) bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.digit_1);
                    else if (symbol.equals("2")) bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.digit_2);
                    else if (symbol.equals("3")) bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.digit_3);
                    else if (symbol.equals("4")) bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.digit_4);
                    else if (symbol.equals("5")) bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.digit_5);
                    else if (symbol.equals("6")) bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.digit_6);
                    else if (symbol.equals("7")) bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.digit_7);
                    else if (symbol.equals("8")) bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.digit_8);
                    else if (symbol.equals("9")) bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.digit_9);
                    else if (symbol.equals(",")) bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.digit_comma);
                    else if (symbol.equals(".")) bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.digit_point);
                    else if (symbol.equals("-")) bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.digit_minussign);
                    else if (symbol.equals("+")) bitmapOriginal = BitmapFactory.decodeResource(getResources(), R.drawable.digit_plussign);
                    else {
                        bitmapOriginal = spaceBitmap;
                        aggiungiDigit = false;
                    }
                }
                // Closes the stream opened for this character. glyph stays null when a bundled
                // drawable or the space bitmap was used.
                if (glyph != null) glyph.close();
                if (aggiungiDigit) {
                    cx.drawBitmap(bitmapOriginal, widthSum, 0, null);
                    // Advances by the glyph's real width, so glyphs of different widths sit edge
                    // to edge. A stream that decodes to null makes getWidth throw, and the method
                    // then returns null.
                    widthSum += bitmapOriginal.getWidth();
                }
            }
            return(bmx);
        } catch (Exception e) {
            return(null);
        }
    }

    // The first press shows a toast and records the time. A second press within 2000 ms closes
    // every activity in the task and then ends the process. For example, presses at t and t+1500
    // exit the app, while a second press at t+2500 only shows the toast again and restarts the
    // window.
    public void handleBackPress() {
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            finishAffinity();
            // killProcess runs after finishAffinity, so the activities are asked to finish before
            // the process is ended. System.exit follows as a second way to end it.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } else {
            Toast toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.msg_alert_exit), Toast.LENGTH_SHORT);
            toast.show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    // Before a list is reloaded or a request is sent: the keyboard is closed and the connection
    // flag read again.
    protected void prepareReload() {
        hideKeyboard();
        updateConnectionState();
    }

    public void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // When no view has focus, getCurrentFocus returns null. The resulting exception is
            // caught, and nothing happens.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    // Each color is the resource prefix joined to a color code from the caller. parseColor throws
    // on text it cannot parse, and the matching bundled default is then used instead. The three
    // colors are handled on their own, so a bad sColor2 leaves a valid background in place. A
    // fallback that also fails to parse reaches the caller, because those calls sit outside any
    // try.
    public void applyButtonColorsWithBackup(Button button, String sColor1, String sColor2) {
        try {
            button.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + sColor1));
        } catch (Exception e) {
            button.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c02)));
        }
        try {
            button.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + sColor2));
        } catch (Exception e) {
            button.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_bc02)));
        }
        try {
            button.setLinkTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + sColor2));
        } catch (Exception e) {
            button.setLinkTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_bc02)));
        }
    }

    // Works the same way as applyButtonColorsWithBackup, but its fallbacks are the lbl_c01 and
    // lbl_fc01 defaults, and it does not set a link color.
    public void applyButtonColors(Button button, String sColor1, String sColor2) {
        try {
            button.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + sColor1));
        } catch (Exception e) {
            button.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c01)));
        }
        try {
            button.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + sColor2));
        } catch (Exception e) {
            button.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_fc01)));
        }
    }

    // Tries the caller's color first. If it cannot be parsed, the layout gets the bundled lbl_c02
    // default.
    public void setLayoutBackgroundColor(LinearLayout layout, String sColor1) {
        try {
            layout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + sColor1));
        } catch (Exception e) {
            layout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c02)));
        }
    }

    // theme is an index from 0 to 4 that picks the selected button: btn1 to btn5 in order. The
    // selected button gets its background from pref_bc02 and its text from pref_c02, and the other
    // four get the same two colors swapped. Each preference falls back to its bundled default
    // string. Any other index changes nothing.
    public void applyThemeToButtons(Integer theme, GradientDrawable btnBg, Button btn1, Button btn2, Button btn3, Button btn4, Button btn5) {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // One try covers the whole switch, so the first failure stops the remaining buttons.
        // Buttons already colored keep their new colors. A failure can be a background that is not
        // a GradientDrawable, a color that cannot be parsed, or a null theme being unboxed.
        try {
            switch (theme) {
                case 0: {
                    // btnBg is reassigned to each button's background in turn. setColor changes
                    // that drawable in place, so the button needs no new background to be set.
                    btnBg = (GradientDrawable)btn1.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    btn1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));

                    btnBg = (GradientDrawable)btn2.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                    btnBg = (GradientDrawable)btn3.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                    btnBg = (GradientDrawable)btn4.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                    btnBg = (GradientDrawable)btn5.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    break;
                }
                case 1: {
                    btnBg = (GradientDrawable)btn2.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    btn2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));

                    btnBg = (GradientDrawable)btn1.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                    btnBg = (GradientDrawable)btn3.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                    btnBg = (GradientDrawable)btn4.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                    btnBg = (GradientDrawable)btn5.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    break;
                }
                case 2: {
                    btnBg = (GradientDrawable)btn3.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    btn3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));

                    btnBg = (GradientDrawable)btn1.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                    btnBg = (GradientDrawable)btn2.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                    btnBg = (GradientDrawable)btn4.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                    btnBg = (GradientDrawable)btn5.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    break;
                }
                case 3: {
                    btnBg = (GradientDrawable)btn4.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    btn4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));

                    btnBg = (GradientDrawable)btn1.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                    btnBg = (GradientDrawable)btn2.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                    btnBg = (GradientDrawable)btn3.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                    btnBg = (GradientDrawable)btn5.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    break;
                }
                case 4: {
                    btnBg = (GradientDrawable)btn5.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    btn5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));

                    btnBg = (GradientDrawable)btn1.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                    btnBg = (GradientDrawable)btn2.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                    btnBg = (GradientDrawable)btn3.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                    btnBg = (GradientDrawable)btn4.getBackground();
                    btnBg.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    btn4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    break;
                }
            }
        } catch (Exception e) {

        }
    }

    // A single try covers all three colors, so if any of them fails to parse, all three are set
    // again from the lbl_c01 and lbl_fc01 defaults. This overwrites any color already applied.
    public void applyLayoutAndTextColors(LinearLayout layout, TextView tab, String sColor1, String sColor2) {
        try {
            layout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + sColor1));
            tab.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + sColor1));
            tab.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + sColor2));
        } catch (Exception e) {
            layout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c01)));
            tab.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_c01)));
            tab.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_fc01)));
        }
    }

    public void setListDividerColor(ListView listView, String sColor, Integer dividerHeight) {
        try {
            listView.setDivider(new ColorDrawable(Color.parseColor(getString(R.string.lbl_prefcolor) + sColor)));
        } catch (Exception e) {
            listView.setDivider(new ColorDrawable(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_cbc03))));
        }
        // ListView.setDivider resets the divider height from the drawable, so the caller's height
        // is applied after it. A null dividerHeight throws here, because unboxing happens outside
        // the try.
        listView.setDividerHeight(dividerHeight);
    }

    // SRC_ATOP paints the color only where the icon already has pixels and keeps the icon's own
    // transparency. The drawable passed in is changed and returned as the same object.
    public Drawable tintDrawable(Drawable icon, String sColor) {
        try {
            icon.setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor) + sColor), PorterDuff.Mode.SRC_ATOP);
        } catch (Exception e) {
            icon.setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);
        }
        return(icon);
    }

    @Override
    public void onSlideMenuItemSelected(SlideMenu.MenuEvent menuEvent) {
        // nothing to do here...
    }

    // Sets only the link color. The fallback is the bundled lbl_fc02 default.
    public void setLinkTextColor(TextView textView, String sColor) {
        try {
            textView.setLinkTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + sColor));
        } catch (Exception e) {
            textView.setLinkTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_fc02)));
        }
    }

    // Same approach as setLinkTextColor, but for the normal text color, with the same lbl_fc02
    // fallback.
    public void setTextColorFromPref(TextView textView, String sColor) {
        try {
            textView.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + sColor));
        } catch (Exception e) {
            textView.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_fc02)));
        }
    }

}
