/*
 * Keeps eight app images, each tied to a SharedPreferences key whose value is a file name or a
 * URL, plus a matching "<key>_url" entry and a placeholder drawable. The outer class builds every
 * entry with its key and placeholder and opens the default preferences. Each inner ImageEntry
 * reads and writes through those shared preferences and the outer Context. downloadAll refreshes
 * all eight entries, passing each stored value to GraphicUtility.cacheImageLocally. loadInto puts
 * an entry's image, or its placeholder, into an ImageView.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.webkit.URLUtil;
import android.widget.ImageView;

import it.nbf.sweetkissfidelity.R;

public class ImageHandler {

    public final ImageEntry menuLogo;
    public final ImageEntry menuIcon;
    public final ImageEntry backIcon;
    public final ImageEntry actionIcon;
    public final ImageEntry refreshIcon;

    public final ImageEntry companyLogo;
    public final ImageEntry splashLogo;
    public final ImageEntry infoLogo;

    private final Context context;
    private final SharedPreferences preferences;

    /**
     * The entries are built before context and preferences are assigned. This works because an
     * entry reads those fields only when its methods run, and setPlaceholderRes does not touch
     * them.
     */
    public ImageHandler(Context context) {
        menuLogo = new ImageEntry("pref_menulogo");
        menuLogo.setPlaceholderRes(R.drawable.logo_menu);

        menuIcon = new ImageEntry("pref_menuicon");
        menuIcon.setPlaceholderRes(R.drawable.ic_menu);

        backIcon = new ImageEntry("pref_backicon");
        backIcon.setPlaceholderRes(R.drawable.ic_back);

        actionIcon = new ImageEntry("pref_actionicon");
        actionIcon.setPlaceholderRes(R.drawable.ic_action);

        refreshIcon = new ImageEntry("pref_refreshicon");
        refreshIcon.setPlaceholderRes(R.drawable.ic_refresh);

        companyLogo = new ImageEntry("pref_aziendalogo");
        companyLogo.setPlaceholderRes(R.drawable.logo);

        splashLogo = new ImageEntry("pref_aziendalogosplash");
        splashLogo.setPlaceholderRes(R.drawable.logo);

        infoLogo = new ImageEntry("pref_infologo");
        infoLogo.setPlaceholderRes(R.drawable.logo_informazioni);

        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void downloadAll() {
        CrashLog.logInfo("SP_imgHandlerClass", "---downloadAppImages---");
        menuLogo.refresh();
        menuIcon.refresh();
        backIcon.refresh();
        actionIcon.refresh();
        refreshIcon.refresh();
        companyLogo.refresh();
        splashLogo.refresh();
        infoLogo.refresh();
    }

    /**
     * This is a non-static inner class, so every entry shares the outer handler's context and
     * preferences. Its private constructor means only ImageHandler creates entries.
     */
    public class ImageEntry {

        private final String prefKey;
        private int placeholderRes;
        private boolean usePlaceholder;

        private ImageEntry(String key) {
            prefKey = key;
            placeholderRes = -1;
            usePlaceholder = true;
        }

        public ImageEntry refresh() {
            return storeValue(getStoredValue());
        }

        public ImageEntry storeValue(String value) {
            GraphicUtility.cacheImageLocally(context, value, prefKey);
            return this;
        }

        public Drawable getPlaceholder() {
            return context.getResources().getDrawable(placeholderRes);
        }

        /**
         * For a valid URL, the part after the last '/' is returned, so a stored URL ending in
         * "/img/logo.png" gives "logo.png". Any other value, including "", comes back unchanged.
         */
        public String getFileName() {
            String value = getStoredValue();
            if(URLUtil.isValidUrl(value)) {
                value = value.substring(value.lastIndexOf('/') + 1);
            }
            return value;
        }

        public String getPrefKey() {
            return prefKey;
        }

        public String getStoredValue() {
            return preferences.getString(prefKey, "");
        }

        /**
         * Resolves the URL in three steps. First, the saved "_url" entry is returned when its last
         * path segment equals the stored value, so a saved URL ending in "/logo.png" with stored
         * "logo.png" returns the saved URL. Otherwise the stored value is returned if it is itself
         * a valid URL. Otherwise the method logs, clears the saved entry and returns "".
         */
        public String getUrl() {
            String url = preferences.getString(prefKey + "_url", "");
            String value = getStoredValue();

            if(url.equals("") && value.equals("")) {
                return "";
            }

            if(value.equals(url.substring(url.lastIndexOf('/') + 1))) {
                return url;
            }

            if(URLUtil.isValidUrl(value)) {
                return value;
            }

            CrashLog.logError("SP_imgHandlerClass", context.toString() + "ERRORE getUrl: prefkey|filename|s_url = " + this.prefKey + "|" + value + "|" + url);

            // url e nome file non coincidono: azzera l'url salvato
            clearUrl("");
            return "";
        }

        public ImageEntry loadInto(ImageView imageView) {
            // getFileName and getUrl can each run twice here, and getUrl may clear the saved URL,
            // so loading an image can also write preferences.
            if (getFileName().equals("") && getUrl().equals("") && usePlaceholder) {
                imageView.setImageDrawable(getPlaceholder());
            } else {
                GraphicUtility.loadImage(imageView, getFileName(), getUrl());
            }
            return this;
        }

        public ImageEntry setPlaceholderRes(int placeholderRes) {
            this.placeholderRes = placeholderRes;
            return this;
        }

        public ImageEntry setUsePlaceholder(boolean b) {
            usePlaceholder = b;
            return this;
        }

        public ImageEntry clearUrl(String value) {
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(prefKey + "_url", "");
            edit.apply();

            return this;
        }
    }
}
