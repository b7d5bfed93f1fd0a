/*
 * Shows one store, reading every field through value(), which takes either the intent extras or
 * the preferences, as fromPrefs selects. intentFor fills the extras from a PdvItem under PDV_KEYS.
 * With no IDPDV and a connection, onCreate asks PDVLIST first. The reply handler clears the
 * PDV_KEYS preferences, lets PdvListHandler parse the reply and then calls showPdv. showPdv builds
 * the text blocks with join and turns each contact or link into a button through setupLink, where
 * an empty value hides the button. Back navigation, from the header button or the system, goes
 * through goBack, which routes by PREVACT.
 */
package it.nbf.sweetkissfidelity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.GraphicUtility;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.PdvItem;
import it.nbf.sweetkissfidelity.applibrary.PdvListHandler;

import org.w3c.dom.Document;

/**
 * Detail of one point of sale. From the list (PREVACT "P") or the map the data come as extras;
 * from the menu ("PDV", DAMENU "S") with no IDPDV the screen asks PDVLIST itself for the store
 * named by the menu item's PARAM01 (v01), and PdvListHandler stores the record in the preferences
 * IDPDV ... PC01 that are then shown.
 */
public class PdvDetailActivity extends FidelityBaseActivity {

    /**
     * 28 keys, in the same order as the values array in intentFor; the same keys are cleared
     * before a PDVLIST reply and read by value().
     */
    private static final String[] PDV_KEYS = {"IDPDV", "RAGSOC", "INDIRIZZO", "INDIRIZZOPERCORSO", "CAP", "CITTA",
            "PROV", "NAZIONE", "TEL", "FAX", "EMAIL", "PIVA", "DESCRAGG", "RIGATESTO03", "LAT", "LON", "URL",
            "FACEBOOK", "TWITTER", "INSTAGRAM", "YOUTUBE", "PINTEREST", "WHATSAPP", "PREF", "IMMAGINE", "IMMAGINI",
            "GALLERIA", "PC01"};

    /**
     * True when no IDPDV extra came, so value() reads the preferences instead of the extras.
     */
    private boolean fromPrefs;

    /**
     * The extras PdvActivity puts for a store (MappaActivity uses the same set).
     */
    public static Intent intentFor(Context context, PdvItem pdv) {
        // Must match PDV_KEYS index by index: the loop below pairs them by position and runs over
        // PDV_KEYS.length entries.
        String[] values = {pdv.getId(), pdv.getBusinessName(), pdv.getAddress(), pdv.getRouteAddress(),
                pdv.getPostalCode(), pdv.getCity(), pdv.getProvince(), pdv.getCountry(), pdv.getPhone(), pdv.getFax(),
                pdv.getEmail(), pdv.getVatNumber(), pdv.getDescription(), pdv.getTextLine03(), pdv.getLatitude(),
                pdv.getLongitude(), pdv.getUrl(), pdv.getFacebook(), pdv.getTwitter(), pdv.getInstagram(),
                pdv.getYoutube(), pdv.getPinterest(), pdv.getWhatsapp(), pdv.getPreference(), pdv.getImage(),
                pdv.getImages(), pdv.getGallery(), pdv.getPc01()};
        Intent intent = new Intent(context, PdvDetailActivity.class);
        for (int i = 0; i < PDV_KEYS.length; i++) {
            intent.putExtra(PDV_KEYS[i], values[i]);
        }
        return intent;
    }

    private String value(String key) {
        // The preferences default to ""; a missing extra gives null, which is turned into "" so
        // callers can compare with equals.
        String v = fromPrefs ? getPreferences().getString(key, "") : getIntent().getStringExtra(key);
        return v == null ? "" : v;
    }

    /**
     * Empty parts are skipped, so separators never double or dangle. Example: join(" ", "12345",
     * "", "(AB)") gives "12345 (AB)". Parts must not be null; value() never returns null.
     */
    private static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!part.equals("")) {
                sb.append(sb.length() > 0 ? separator : "").append(part);
            }
        }
        return sb.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdvdett_layout);

        // Opened from the menu, the title is TITOLO, otherwise PARAM01. If empty, it falls back to
        // pref_pdvtitledett and then to the default title.
        String title = "S".equals(getIntent().getStringExtra("DAMENU")) ? getIntent().getStringExtra("TITOLO") : getIntent().getStringExtra("PARAM01");
        if (title == null || title.equals("")) {
            title = getPreferences().getString("pref_pdvtitledett", "");
        }
        setHeaderTitleOrDefault(title, getString(R.string.title_pdvdett));
        applyBackgroundColor((LinearLayout) findViewById(R.id.pdvdett_Layout));

        try {
            // With no PREVACT, or "N", this screen is a root and gets the menu button; any other
            // value gets the back button.
            if ("N".equals(getIntent().getStringExtra("PREVACT")) || getIntent().getStringExtra("PREVACT") == null) {
                setupMenuButton();
            } else {
                setupBackButton();
            }
        } catch (Exception ex) {
            CrashLog.logCaughtException("SP_PdvDetailAct", "1-", ex);
        }

        String idpdv = getIntent().getStringExtra("IDPDV");
        fromPrefs = idpdv == null || idpdv.equals("");
        updateConnectionState();
        // Offline with no IDPDV, showPdv shows whatever the preferences still hold from an earlier
        // PDVLIST reply.
        if (fromPrefs && connected) {
            // The menu item's PARAM01 names the store (v01) of this page.
            String menuPdv = getIntent().getStringExtra("PARAM01");
            // v01 is the store code; an empty string is sent when PARAM01 is missing.
            HostCaller.callHost(this, "PDVLIST", new String[]{menuPdv == null ? "" : menuPdv}, "SP_PdvDetailAct");
        } else {
            showPdv();
        }
    }

    @Override
    public void onDocumentParsed(Boolean success, Document xml, String operation, String errorText) {
        try {
            if (!success) {
                AppUtility.showMessage(this, errorText);
            } else if (operation.equals("PDVLIST")) {
                // the reply's store replaces the one stored earlier, also when the host has none
                SharedPreferences.Editor editor = getPreferences().edit();
                for (String key : PDV_KEYS) {
                    editor.remove(key);
                }
                // commit() writes the removals at once, before PdvListHandler parses the reply.
                editor.commit();
                // On an unsuccessful reply showPdv is not called, so the fields keep what the
                // layout has.
                if (new PdvListHandler(xml, this).isSuccess()) {
                    showPdv();
                }
            }
        } catch (Exception ex) {
            AppUtility.showMessage(this, getString(R.string.lbl_erroreope));
            CrashLog.logException("SP_PdvDetailAct", ex);
        }
    }

    private void showPdv() {
        int textColor = getFc02Color();

        ImageView image = (ImageView) findViewById(R.id.pdvdett_imgImmagine);
        if (value("IMMAGINE").equals("")) {
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            GraphicUtility.loadImageSimple(value("IMMAGINE"), image);
        }

        // Example: CAP "12345", CITTA "Town", PROV "AB" give "12345 Town (AB)"; with an empty PROV
        // there are no parentheses.
        String place = join(" ", value("CAP"), value("CITTA"), value("PROV").equals("") ? "" : "(" + value("PROV") + ")");
        // Phone, fax and VAT lines carry their label only when there is a value, and the e-mail
        // has no label; join drops the empty lines.
        String contacts = join("\n",
                value("TEL").equals("") ? "" : getString(R.string.lbl_telcontatti) + " " + value("TEL"),
                value("FAX").equals("") ? "" : getString(R.string.lbl_faxcontatti) + " " + value("FAX"),
                value("EMAIL"),
                value("PIVA").equals("") ? "" : getString(R.string.lbl_pdvdett_piva) + " " + value("PIVA"));
        setText(R.id.pdvdett_txtRagSoc, value("RAGSOC"), textColor);
        setText(R.id.pdvdett_txtIndirizzo, join("\n", value("INDIRIZZO"), place, value("NAZIONE")), textColor);
        setText(R.id.pdvdett_txtContatti, contacts, textColor);
        setText(R.id.pdvdett_txtDescr, join("\n", value("DESCRAGG"), value("RIGATESTO03")), textColor);
        // The favourite label uses the bc02 colour and appears only for PREF "S".
        setText(R.id.pdvdett_lblPref, value("PREF").equals("S") ? getString(R.string.lbl_pdvdett_pref) : "", getBc02Color());

        String route;
        // Coordinates win: LAT "45.1" and LON "9.2" give "geo:45.1,9.2?q=45.1,9.2". Otherwise the
        // route address, or the street plus place, is URI-encoded as a query on geo:0,0; with no
        // address at all the route is "" and the button is hidden.
        if (!value("LAT").equals("") && !value("LON").equals("")) {
            route = "geo:" + value("LAT") + "," + value("LON") + "?q=" + value("LAT") + "," + value("LON");
        } else {
            String address = value("INDIRIZZOPERCORSO").equals("") ? join(", ", value("INDIRIZZO"), place) : value("INDIRIZZOPERCORSO");
            route = address.equals("") ? "" : "geo:0,0?q=" + Uri.encode(address);
        }
        String whatsapp = value("WHATSAPP");
        if (!whatsapp.equals("") && !whatsapp.contains("://")) {
            whatsapp = "https://wa.me/" + whatsapp.replaceAll("[^0-9]", "");
        }
        // An empty string instead of a bare "tel:" or "mailto:" makes setupLink hide the button.
        setupLink(R.id.pdvdett_btnChiama, Intent.ACTION_DIAL, value("TEL").equals("") ? "" : "tel:" + value("TEL"));
        setupLink(R.id.pdvdett_btnEmail, Intent.ACTION_SENDTO, value("EMAIL").equals("") ? "" : "mailto:" + value("EMAIL"));
        setupLink(R.id.pdvdett_btnSito, Intent.ACTION_VIEW, value("URL"));
        setupLink(R.id.pdvdett_btnPercorso, Intent.ACTION_VIEW, route);
        setupLink(R.id.pdvdett_btnFacebook, Intent.ACTION_VIEW, value("FACEBOOK"));
        setupLink(R.id.pdvdett_btnTwitter, Intent.ACTION_VIEW, value("TWITTER"));
        setupLink(R.id.pdvdett_btnInstagram, Intent.ACTION_VIEW, value("INSTAGRAM"));
        setupLink(R.id.pdvdett_btnYoutube, Intent.ACTION_VIEW, value("YOUTUBE"));
        setupLink(R.id.pdvdett_btnPinterest, Intent.ACTION_VIEW, value("PINTEREST"));
        setupLink(R.id.pdvdett_btnWhatsapp, Intent.ACTION_VIEW, whatsapp);
    }

    private void setText(int id, String text, int color) {
        TextView view = (TextView) findViewById(id);
        view.setTextColor(color);
        AppUtility.setTextOrHide(view, text);
    }

    /**
     * An empty uri hides the button; otherwise a tap leaves the app for the dialer, mail, browser
     * or maps app.
     */
    private void setupLink(int id, final String action, final String uri) {
        Button button = (Button) findViewById(id);
        // The listener below is set even on a hidden button.
        button.setVisibility(uri.equals("") ? View.GONE : View.VISIBLE);
        AppUtility.tintButton(button, getBc02Color());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // When no installed app handles the intent, Android throws
                    // ActivityNotFoundException; it is caught here and reported with the generic
                    // error.
                    startActivity(new Intent(action, Uri.parse(uri)));
                } catch (Exception ex) {
                    AppUtility.showMessage(PdvDetailActivity.this, getString(R.string.lbl_erroreope));
                    CrashLog.logException("SP_PdvDetailAct", ex);
                }
            }
        });
    }

    /**
     * PdvActivity finished itself when it opened this screen, so going back from a list detail
     * ("P") starts it again with its extras and the last search; a detail opened from the map
     * returns to it; from the menu this screen is the root.
     */
    private void goBack() {
        String prevAct = getIntent().getStringExtra("PREVACT");
        // PdvActivity is rebuilt with its title, PARAM01..PARAM06 and the last search, so its list
        // reopens as it was left.
        if ("P".equals(prevAct)) {
            Intent intent = new Intent(this, PdvActivity.class);
            intent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
            intent.putExtra("PARAM01", getIntent().getStringExtra("PARAM01"));
            intent.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
            intent.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
            intent.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
            intent.putExtra("PARAM05", getIntent().getStringExtra("PARAM05"));
            intent.putExtra("PARAM06", getIntent().getStringExtra("PARAM06"));
            // The search text is passed only when it came in, so it stays absent for PdvActivity
            // otherwise; the tab defaults to 0.
            if (getIntent().hasExtra("LASTSEARCHEDTXT")) {
                intent.putExtra("LASTSEARCHEDTXT", getIntent().getStringExtra("LASTSEARCHEDTXT"));
            }
            intent.putExtra("LASTSEARCHEDTAB", getIntent().getIntExtra("LASTSEARCHEDTAB", 0));
            startActivity(intent);
            finish();
        } else if (prevAct == null || prevAct.equals("N")) {
            // A root screen hands back navigation to the base class handling.
            handleBackPress();
        } else {
            // Any other PREVACT, such as "M" from the map, just finishes and returns to the screen
            // below.
            finish();
        }
    }

    @Override
    public void onBackHeaderButtonClick(View view) {
        // The base handling runs first, then goBack's routing.
        super.onBackHeaderButtonClick(view);
        goBack();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back follows goBack's routing instead of only
        // finishing.
        goBack();
    }
}
