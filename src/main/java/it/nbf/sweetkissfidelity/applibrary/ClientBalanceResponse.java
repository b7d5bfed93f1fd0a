/*
 * Writes one card's balance reply into the default shared preferences: the two balances, the two
 * last-movement dates and the virtual flag. Each key gets the two-digit suffix of the stored card
 * whose id matches AD_CRD_idcard. initState must run before parseData, because parseData edits the
 * preferences that initState fetches.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import it.nbf.sweetkissfidelity.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Copies a card's balances and last-movement dates into the default shared preferences.
 */
public class ClientBalanceResponse extends BaseResponse {
    private SharedPreferences preferences;

    public ClientBalanceResponse(Document doc, Activity activity) {
        super(doc, activity);
    }

    @Override
    public void initState(Activity activity) {
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    protected void parseData(XmlReader xmlReader, Element appDataElm) {
        // All puts go into this one editor and reach the preferences only through the commit at
        // the end.
        SharedPreferences.Editor editor = preferences.edit();
        // the keys of the stored card that the reply names (AD_CRD_idcard); card 00's when none matches
        String suffix = "00";
        try {
            // The card count comes from pref_clientecardnum. An empty or non-numeric count throws
            // NumberFormatException, which is logged and leaves suffix at "00". The loop never
            // breaks, so if several stored cards share the id, the last index wins. Example: with
            // count 3 and card 01 matching, suffix becomes "01".
            for (int i = 0; i < Integer.parseInt(preferences.getString("pref_clientecardnum", "")); i++) {
                if (preferences.getString("pref_clienteidcard" + AppUtility.twoDigits(i), "").equals(xmlReader.getChildText(appDataElm, "AD_CRD_idcard"))) {
                    suffix = AppUtility.twoDigits(i);
                }
            }
        } catch (NumberFormatException ex) {
            CrashLog.logCaughtException("SP_ClientBalance", "1-", ex);
        }

        editor.putString("pref_clientesaldor" + suffix, xmlReader.getChildText(appDataElm, "AD_CRD_saldor"));
        editor.putString("pref_clientesaldop" + suffix, xmlReader.getChildText(appDataElm, "AD_CRD_saldop"));
        String datar = xmlReader.getChildText(appDataElm, "AD_CRD_datalastr");
        // A non-empty date gets the lbl_al string and a space put in front of it. An empty date is
        // stored as empty.
        if (!datar.equals("") && datar != null) {
            datar = activity.getString(R.string.lbl_al) + " " + datar;
        }
        editor.putString("pref_clientedatalastr" + suffix, datar);
        String datap = xmlReader.getChildText(appDataElm, "AD_CRD_datalastp");
        if (!datap.equals("") && datap != null) {
            datap = activity.getString(R.string.lbl_al) + " " + datap;
        }
        editor.putString("pref_clientedatalastp" + suffix, datap);
        editor.putString("pref_clientevirtuale" + suffix, xmlReader.getChildText(appDataElm, "AD_CRD_virtuale"));
        // commit writes synchronously, so the values are saved before parseData returns.
        editor.commit();
    }
}
