/*
 * Maps menu item keys to the activity class and menu icon that belong to them, in one fixed static
 * table, and answers lookups by key. getKeys copies the keys in table order, findItem scans the
 * table for one key, and isKnownKey checks a key against both the table and the hard-coded list in
 * isUrlKey. The twelve entries with a null class are exactly the keys isUrlKey accepts, so these
 * entries carry an icon but no activity to start. Several keys share one class, such as CATALOG to
 * CATALOG10, which all use CatalogoActivity.
 */
package it.nbf.sweetkissfidelity.slidemenu;

import it.nbf.sweetkissfidelity.AmicoActivity;
import it.nbf.sweetkissfidelity.BookingFormActivity;
import it.nbf.sweetkissfidelity.CardActivity;
import it.nbf.sweetkissfidelity.CatalogoActivity;
import it.nbf.sweetkissfidelity.ContactFormActivity;
import it.nbf.sweetkissfidelity.ContattiActivity;
import it.nbf.sweetkissfidelity.CouponActivity;
import it.nbf.sweetkissfidelity.GameActivity;
import it.nbf.sweetkissfidelity.HomeActivity;
import it.nbf.sweetkissfidelity.InfoActivity;
import it.nbf.sweetkissfidelity.MappaActivity;
import it.nbf.sweetkissfidelity.MovimentoActivity;
import it.nbf.sweetkissfidelity.NewsActivity;
import it.nbf.sweetkissfidelity.PdvActivity;
import it.nbf.sweetkissfidelity.PdvDetailActivity;
import it.nbf.sweetkissfidelity.PreferenceActivity;
import it.nbf.sweetkissfidelity.ProfileActivity;
import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.ReferenzeActivity;
import it.nbf.sweetkissfidelity.ordini.OrderMenuActivity;
import it.nbf.sweetkissfidelity.premi.PremioActivity;

public class ActivityRegistry {
    /**
     * Table order is the order getKeys returns and the order findItem searches. Every key in the
     * table is distinct, so the first match findItem returns is also the only match. A class may
     * appear under many keys, so the class alone does not identify an entry. Adding a null-class
     * entry here also calls for adding its key to isUrlKey.
     */
    static final ActivityRegistryEntry[] items = {
            new ActivityRegistryEntry(AmicoActivity.class, "INVITEFRIEND", R.drawable.ic_menu_invitaamico),
            new ActivityRegistryEntry(HomeActivity.class, "HOME", R.drawable.ic_menu_home),
            new ActivityRegistryEntry(CardActivity.class, "CARD", R.drawable.ic_menu_card),
            new ActivityRegistryEntry(GameActivity.class, "GAME", R.drawable.ic_menu_game),
            new ActivityRegistryEntry(PdvActivity.class, "PDVLIST", R.drawable.ic_menu_pdvlist),
            new ActivityRegistryEntry(PdvActivity.class, "PDVLIST01", R.drawable.ic_menu_pdvlist),
            new ActivityRegistryEntry(PdvDetailActivity.class, "PDV", R.drawable.ic_menu_pdv),
            new ActivityRegistryEntry(MappaActivity.class, "MAP", R.drawable.ic_menu_map),
            new ActivityRegistryEntry(MovimentoActivity.class, "MOVLIST", R.drawable.ic_menu_movlist),
            new ActivityRegistryEntry(ContattiActivity.class, "CONTACTS", R.drawable.ic_menu_contatti),
            new ActivityRegistryEntry(ProfileActivity.class, "PROFILE", R.drawable.ic_menu_profilo),
            new ActivityRegistryEntry(CatalogoActivity.class, "CATALOG", R.drawable.ic_menu_catalog),
            new ActivityRegistryEntry(CatalogoActivity.class, "CATALOG01", R.drawable.ic_menu_catalog),
            new ActivityRegistryEntry(CatalogoActivity.class, "CATALOG02", R.drawable.ic_menu_catalog),
            new ActivityRegistryEntry(CatalogoActivity.class, "CATALOG03", R.drawable.ic_menu_catalog),
            new ActivityRegistryEntry(CatalogoActivity.class, "CATALOG04", R.drawable.ic_menu_catalog),
            new ActivityRegistryEntry(CatalogoActivity.class, "CATALOG05", R.drawable.ic_menu_catalog),
            new ActivityRegistryEntry(CatalogoActivity.class, "CATALOG06", R.drawable.ic_menu_catalog),
            new ActivityRegistryEntry(CatalogoActivity.class, "CATALOG07", R.drawable.ic_menu_catalog),
            new ActivityRegistryEntry(CatalogoActivity.class, "CATALOG08", R.drawable.ic_menu_catalog),
            new ActivityRegistryEntry(CatalogoActivity.class, "CATALOG09", R.drawable.ic_menu_catalog),
            new ActivityRegistryEntry(CatalogoActivity.class, "CATALOG10", R.drawable.ic_menu_catalog),
            new ActivityRegistryEntry(OrderMenuActivity.class, "ORDER", R.drawable.ic_menu_contactform),
            new ActivityRegistryEntry(BookingFormActivity.class, "BOOKING", R.drawable.ic_menu_reservation),
            new ActivityRegistryEntry(ContactFormActivity.class, "CONTACTFORM", R.drawable.ic_menu_chat),
            new ActivityRegistryEntry(CouponActivity.class, "COUPONLIST", R.drawable.ic_menu_couponlist),
            new ActivityRegistryEntry(CouponActivity.class, "COUPONLIST01", R.drawable.ic_menu_couponlist),
            new ActivityRegistryEntry(PremioActivity.class, "PREMIOLIST", R.drawable.ic_menu_premiolist),
            new ActivityRegistryEntry(ReferenzeActivity.class, "REFERENZELIST", R.drawable.ic_menu_referenzelist),
            new ActivityRegistryEntry(PreferenceActivity.class, "SETTINGS", R.drawable.ic_menu_impostazioni),
            new ActivityRegistryEntry(InfoActivity.class, "CREDITS", R.drawable.ic_menu_info),
            new ActivityRegistryEntry(NewsActivity.class, "NEWSLIST", R.drawable.ic_menu_newslist),
            new ActivityRegistryEntry(NewsActivity.class, "NEWSLIST01", R.drawable.ic_menu_newslist),
            new ActivityRegistryEntry(NewsActivity.class, "NEWSLIST02", R.drawable.ic_menu_newslist),
            new ActivityRegistryEntry(NewsActivity.class, "NEWSLIST03", R.drawable.ic_menu_newslist),
            new ActivityRegistryEntry(NewsActivity.class, "NEWSLIST04", R.drawable.ic_menu_newslist),
            new ActivityRegistryEntry(NewsActivity.class, "NEWSLIST05", R.drawable.ic_menu_newslist),
            new ActivityRegistryEntry(NewsActivity.class, "NEWSLIST06", R.drawable.ic_menu_newslist),
            new ActivityRegistryEntry(NewsActivity.class, "NEWSLIST07", R.drawable.ic_menu_newslist),
            new ActivityRegistryEntry(NewsActivity.class, "NEWSLIST08", R.drawable.ic_menu_newslist),
            new ActivityRegistryEntry(NewsActivity.class, "NEWSLIST09", R.drawable.ic_menu_newslist),
            new ActivityRegistryEntry(NewsActivity.class, "NEWSLIST10", R.drawable.ic_menu_newslist),
            new ActivityRegistryEntry(null, "RVCCREDITS", R.drawable.ic_menu_url),
            new ActivityRegistryEntry(null, "URL", R.drawable.ic_menu_url),
            new ActivityRegistryEntry(null, "URL01", R.drawable.ic_menu_url),
            new ActivityRegistryEntry(null, "URL02", R.drawable.ic_menu_url),
            new ActivityRegistryEntry(null, "URL03", R.drawable.ic_menu_url),
            new ActivityRegistryEntry(null, "URL04", R.drawable.ic_menu_url),
            new ActivityRegistryEntry(null, "URL05", R.drawable.ic_menu_url),
            new ActivityRegistryEntry(null, "URL06", R.drawable.ic_menu_url),
            new ActivityRegistryEntry(null, "URL07", R.drawable.ic_menu_url),
            new ActivityRegistryEntry(null, "URL08", R.drawable.ic_menu_url),
            new ActivityRegistryEntry(null, "URL09", R.drawable.ic_menu_url),
            new ActivityRegistryEntry(null, "URL10", R.drawable.ic_menu_url)
    };

    /**
     * Builds a new array on each call, so a caller can change the returned array without touching
     * the table. For the table as shown it holds 54 keys, starting with INVITEFRIEND, HOME, CARD.
     */
    public static String[] getKeys() {
        String[] list = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            list[i] = items[i].getKey();
        }
        return list;
    }

    /**
     * Linear scan that compares keys case-sensitively. For example, "CATALOG03" returns the entry
     * holding CatalogoActivity and the catalog icon, while "catalog03" matches nothing. A null key
     * throws NullPointerException, because equals is called on the argument.
     */
    public static ActivityRegistryEntry findItem(String forMenuItemKey) {
        for (ActivityRegistryEntry entry : items) {
            if (forMenuItemKey.equals(entry.getKey())) {
                return entry;
            }
        }

        // No entry has this key, so a caller must check for null before using the result.
        return null;
    }

    /**
     * Rebuilds the key array through getKeys on every call and then searches it with the Google
     * Play services ArrayUtils helper. The result is true when the key is in the table or is one
     * of the URL keys.
     */
    public static boolean isKnownKey(String key) {
        return com.google.android.gms.common.util.ArrayUtils.contains(getKeys(), key) || isUrlKey(key);
    }

    /**
     * Case-sensitive match against twelve literal keys: RVCCREDITS, URL and URL01 to URL10. These
     * are the same keys the table lists with a null class, and the two lists must be kept in step
     * by hand. A null key throws NullPointerException.
     */
    public static boolean isUrlKey(String key) {
        return key.equals("RVCCREDITS")
                || key.equals("URL")
                || key.equals("URL01")
                || key.equals("URL02")
                || key.equals("URL03")
                || key.equals("URL04")
                || key.equals("URL05")
                || key.equals("URL06")
                || key.equals("URL07")
                || key.equals("URL08")
                || key.equals("URL09")
                || key.equals("URL10");
    }
}
