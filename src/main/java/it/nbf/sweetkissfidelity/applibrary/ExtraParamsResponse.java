/*
 * Saves a reply's extra parameters in the default shared preferences. The general values go
 * through AppUtility.savePrefsFromXml, then the count and each numbered extra value are saved.
 * initState must run first to fetch the preferences.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExtraParamsResponse extends BaseResponse {
    private SharedPreferences preferences;


    public ExtraParamsResponse(Document doc, Activity activity) {
        super(doc, activity);
    }

    @Override
    public void initState(Activity activity) {
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    protected void parseData(XmlReader xmlReader, Element appDataElm) {
        AppUtility.savePrefsFromXml(getActivity(), xmlReader, appDataElm);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            // The count is stored as text before it is parsed. If it doesn't parse, the outer
            // catch skips the loop, but the count is still committed. Example: AD_PARAM_num 3
            // stores pref_extraparam01 to 03 from AD_PARAM_extra01 to 03; the i + 1 makes
            // numbering start at 01.
            editor.putString("pref_extranumparam", xmlReader.getChildText(appDataElm, "AD_PARAM_num"));
            for (int i = 0; i < Integer.parseInt(xmlReader.getChildText(appDataElm, "AD_PARAM_num")); i++) {
                try {
                    editor.putString("pref_extraparam" + String.format("%02d", i + 1),
                            xmlReader.getChildText(appDataElm, "AD_PARAM_extra" + String.format("%02d", i + 1)));
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
        }
        // commit writes synchronously, so the values are saved before parseData returns.
        editor.commit();
    }
}
