/*
 * Saves extra parameters in the same way as ExtraParamsResponse, but it is parcelable and passes
 * the error-message flag to BaseResponse. It saves with apply instead of commit. Only the
 * superclass's data goes into a Parcel; the preferences reference is not written.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ParcelableExtraParamsResponse extends BaseResponse implements Parcelable {

    public static final Parcelable.Creator<ParcelableExtraParamsResponse> CREATOR = new Parcelable.Creator<ParcelableExtraParamsResponse>() {
        @Override
        public ParcelableExtraParamsResponse createFromParcel(Parcel source) {
            return new ParcelableExtraParamsResponse(source);
        }

        @Override
        public ParcelableExtraParamsResponse[] newArray(int size) {
            return new ParcelableExtraParamsResponse[size];
        }
    };

    private SharedPreferences preferences;


    /**
     * Reads only what the superclass wrote, because writeToParcel adds nothing of its own.
     */
    protected ParcelableExtraParamsResponse(Parcel source) {
        super(source);
    }

    public ParcelableExtraParamsResponse(Document doc, Activity activity, boolean showErrorMessageBox) {
        super(doc, activity, showErrorMessageBox);
    }

    @Override
    public int describeContents() {
        return 0;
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
            editor.putString("pref_extranumparam", xmlReader.getChildText(appDataElm, "AD_PARAM_num"));
            // If the count doesn't parse, the loop is skipped, but the stored count is still
            // saved. Example: a count of 2 writes pref_extraparam01 and pref_extraparam02.
            for (int i = 0; i < Integer.parseInt(xmlReader.getChildText(appDataElm, "AD_PARAM_num")); i++) {
                try {
                    editor.putString("pref_extraparam" + String.format("%02d", i + 1),
                            xmlReader.getChildText(appDataElm, "AD_PARAM_extra" + String.format("%02d", i + 1)));
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
        }
        // apply updates the in-memory preferences at once and queues the disk write, so the values
        // may not be on disk when parseData returns.
        editor.apply();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nothing is added after the superclass data, which keeps it in step with the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
    }

}
