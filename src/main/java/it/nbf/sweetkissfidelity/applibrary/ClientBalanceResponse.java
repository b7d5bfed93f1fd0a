package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import it.nbf.sweetkissfidelity.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Copies card balances and last-movement dates into the default shared preferences.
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
    protected void parseData(XmlReader r, Element e) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("pref_clientesaldor00", r.c(e, "AD_CRD_saldor"));
        editor.putString("pref_clientesaldop00", r.c(e, "AD_CRD_saldop"));
        String datar = r.c(e, "AD_CRD_datalastr");
        // Only a non-empty date gets the localized label and a space in front. An empty date is
        // stored as is.
        if (!datar.equals("") && datar != null) {
            datar = activity.getString(R.string.lbl_al) + " " + datar;
        }
        editor.putString("pref_clientedatalastr00", datar);
        String datap = r.c(e, "AD_CRD_datalastp");
        if (!datap.equals("") && datap != null) {
            datap = activity.getString(R.string.lbl_al) + " " + datap;
        }
        editor.putString("pref_clientedatalastp00", datap);
        editor.putString("pref_clientevirtuale", r.c(e, "AD_CRD_virtuale"));
        // commit() blocks until the values are written.
        editor.commit();
    }
}
