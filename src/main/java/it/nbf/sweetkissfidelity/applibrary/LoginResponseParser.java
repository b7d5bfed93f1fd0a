/*
 * Turns the server's XML login reply into app settings and a menu model. A reply whose AD_ope is
 * SIGNUPLIST only records a service id. Any other reply is copied tag by tag into the default
 * SharedPreferences through a single Editor: currency, login, customer, card, company, graphics,
 * extra parameters and per-menu-entry settings. The Editor is applied once at the end. While
 * walking the AD_ArrayOf_menulist children, the parser also builds a flat list of CacheItem
 * section headers and entries. initState must run before parseData, because parseData reads the
 * prefs and sections fields that initState sets. Callers then read the results through the three
 * getters.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Response parser whose parseData either flags a sign-up list or writes the login payload to
 * preferences and collects menu sections. All state lives in fields that initState resets and
 * parseData fills; the getters only hand that state back.
 */
public class LoginResponseParser extends BaseResponse {

    /**
     * True only after a reply whose AD_ope equals SIGNUPLIST has been parsed; otherwise it keeps
     * the false set in initState.
     */
    private boolean signUpList;
    /**
     * Holds AD_idserv from a SIGNUPLIST reply, or the empty string set in initState for every
     * other reply.
     */
    private String serviceId;

    /**
     * Default preferences of the activity passed to initState; parseData opens its one Editor from
     * this.
     */
    private SharedPreferences prefs;
    /**
     * Created once per non-signup parseData call and shared with putPref, so every write in that
     * call lands in the same batch that the final apply commits.
     */
    private SharedPreferences.Editor editor;
    /**
     * Section code of the last menu entry added to sections. It starts empty, so the first entry
     * with a non-empty AD_sezcodice always gets a header item in front of it.
     */
    private String lastSectionCode;
    /**
     * Most recently built CacheItem; it is reassigned for each header and entry and is only used
     * right before being added to sections.
     */
    private CacheItem currentSection;
    /**
     * Flat menu model in walk order: a header item whenever the section code changes, followed by
     * one item per menu entry.
     */
    private ArrayList<CacheItem> sections;

    /**
     * Passes the document, activity and message-box flag up to BaseResponse. No field is set here;
     * the fields only get their starting values when initState runs.
     */
    public LoginResponseParser(Document doc, Activity activity, boolean showErrorMessageBox) {
        super(doc, activity, showErrorMessageBox);
    }

    @Override
    public void initState(Activity activity) {
        // Empty rather than null, so the equals comparison against AD_sezcodice in parseData never
        // meets a null receiver.
        lastSectionCode = "";
        sections = new ArrayList<>();
        signUpList = false;
        serviceId = "";
        // The activity's default preferences, which is the same store the rest of the app would
        // read these pref_ keys from.
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    protected void parseData(XmlReader xml, Element rootElement) {
        // The AD_ope value picks the mode. For SIGNUPLIST only two fields change and no Editor is
        // opened, so nothing is written to preferences and sections stays empty.
        if (xml.getValue(rootElement, "AD_ope").equals("SIGNUPLIST")) {
            signUpList = true;
            serviceId = xml.getValue(rootElement, "AD_idserv");
        } else {
            // Used only for its image descriptors' getPrefKey values, which name the preference
            // keys for the splash, menu, back, action, refresh, company and info images.
            ImageHandler imageHandler = new ImageHandler(getActivity());
            // urlr and urlf are declared here but only assigned in the multi-card CARD branch of
            // the menu walk.
            String urlr;
            String urlf;

            // Every write below goes into this single Editor and nothing is stored until apply at
            // the end. A caller reading the preferences while this method runs still sees the old
            // values.
            editor = prefs.edit();

            // Service settings are copied verbatim. Whatever xml.getValue returns for a missing
            // tag is what gets stored.
            editor.putString("pref_servtipo", xml.getValue(rootElement, "AD_SERV_tiposerv"));
            editor.putString("pref_servnumpdv", xml.getValue(rootElement, "AD_SERV_numpdv"));

            // An empty AD_SERV_importovaluta falls back to the app string resource lbl_euro,
            // looked up by name with getIdentifier in the application package. Any non-empty value
            // is stored as sent.
            editor.putString("pref_servimportovaluta", xml.getValue(rootElement, "AD_SERV_importovaluta").equals("") ? activity.getString(activity.getApplicationContext().getResources().getIdentifier("lbl_euro", "string", activity.getApplicationContext().getPackageName())) : xml.getValue(rootElement, "AD_SERV_importovaluta"));

            try {
                // Credentials are written only when AD_UTE_login is non-empty. Otherwise the
                // previously stored pref_login and pref_password are left untouched, because this
                // batch never names those keys. Anything thrown here is logged as 1- and parsing
                // continues.
                if (!xml.getValue(rootElement, "AD_UTE_login").equals("")) {

                    if (!xml.getValue(rootElement, "AD_UTE_login").equals("")) {
                        // The password is taken from AD_UTE_pwd as long as the login tag is
                        // non-empty, even when the password tag itself is empty.
                        editor.putString("pref_login", xml.getValue(rootElement, "AD_UTE_login"));
                        editor.putString("pref_password", xml.getValue(rootElement, "AD_UTE_pwd"));
                    }

                }
            } catch (Exception ex) {
                CrashLog.logCaughtException("SP_LoginClass", "1-", ex);
            }

            // Last-access date and the customer profile tags are copied one to one into
            // pref_cliente keys without any validation.
            editor.putString("pref_utentedatalastacc", xml.getValue(rootElement, "AD_UTE_datalastacc"));

            editor.putString("pref_clientemostra", xml.getValue(rootElement, "AD_CLI_mostra"));
            editor.putString("pref_clientedescr", xml.getValue(rootElement, "AD_CLI_clientedescr"));
            editor.putString("pref_clienteindirizzo", xml.getValue(rootElement, "AD_CLI_indirizzo"));
            editor.putString("pref_clientecap", xml.getValue(rootElement, "AD_CLI_cap"));
            editor.putString("pref_clientecitta", xml.getValue(rootElement, "AD_CLI_citta"));
            editor.putString("pref_clienteprov", xml.getValue(rootElement, "AD_CLI_prov"));
            editor.putString("pref_clientenazione", xml.getValue(rootElement, "AD_CLI_nazione"));
            editor.putString("pref_clientemail", xml.getValue(rootElement, "AD_CLI_email"));
            editor.putString("pref_clientetel", xml.getValue(rootElement, "AD_CLI_tel"));
            editor.putString("pref_clientefax", xml.getValue(rootElement, "AD_CLI_fax"));
            editor.putString("pref_clientecell", xml.getValue(rootElement, "AD_CLI_cell"));
            editor.putString("pref_clientenazione", xml.getValue(rootElement, "AD_CLI_nazione"));
            // AD_CLI_update is kept as the raw string the server sends; nothing here interprets
            // it.
            editor.putString("pref_clientemodificaprofilo", xml.getValue(rootElement, "AD_CLI_update"));

            // A non-empty AD_CRD_num means card data is present. The count is stored, then parsed
            // to choose between the single-card and multi-card tag layouts. An empty count takes
            // the else branch further down.
            if (!xml.getValue(rootElement, "AD_CRD_num").equals("")) {
                try {
                    // The count is written before parsing, so pref_clientecardnum holds the raw
                    // text even when parseInt then fails and control jumps to the 3- handler.
                    editor.putString("pref_clientecardnum", xml.getValue(rootElement, "AD_CRD_num"));

                    // A count of 1 or less, including 0 or a negative number, reads the unsuffixed
                    // AD_CRD tags and stores them under keys ending in 00.
                    if (Integer.parseInt(xml.getValue(rootElement, "AD_CRD_num")) <= 1) {
                        editor.putString("pref_clienteidcard00", xml.getValue(rootElement, "AD_CRD_idcard"));
                        editor.putString("pref_clientecardpwd00", xml.getValue(rootElement, "AD_CRD_pwd"));
                        editor.putString("pref_clienteblacklist00", xml.getValue(rootElement, "AD_CRD_blacklist"));
                        editor.putString("pref_clientesaldor00", xml.getValue(rootElement, "AD_CRD_saldor"));
                        editor.putString("pref_clientesaldop00", xml.getValue(rootElement, "AD_CRD_saldop"));
                        editor.putString("pref_clientedatalastr00", xml.getValue(rootElement, "AD_CRD_datalastr"));
                        editor.putString("pref_clientedatalastp00", xml.getValue(rootElement, "AD_CRD_datalastp"));
                        editor.putString("pref_clientestato00", xml.getValue(rootElement, "AD_CRD_statocard"));
                    } else {

                        // For a count n of 2 or more, the suffix is i padded to two digits. For
                        // example, n = 3 reads AD_CRD_idcard00, 01 and 02 into
                        // pref_clienteidcard00, 01 and 02. The bound is re-parsed on every
                        // iteration but always gives the same n.
                        for (int i = 0; i < Integer.parseInt(xml.getValue(rootElement, "AD_CRD_num")); i++) {
                            try {
                                editor.putString("pref_clienteidcard" + String.format("%02d", i), xml.getValue(rootElement, "AD_CRD_idcard" + String.format("%02d", i)));
                                editor.putString("pref_clientecardpwd" + String.format("%02d", i), xml.getValue(rootElement, "AD_CRD_pwd" + String.format("%02d", i)));
                                editor.putString("pref_clienteblacklist" + String.format("%02d", i), xml.getValue(rootElement, "AD_CRD_blacklist" + String.format("%02d", i)));
                                editor.putString("pref_clientesaldor" + String.format("%02d", i), xml.getValue(rootElement, "AD_CRD_saldor" + String.format("%02d", i)));
                                editor.putString("pref_clientesaldop" + String.format("%02d", i), xml.getValue(rootElement, "AD_CRD_saldop" + String.format("%02d", i)));
                                editor.putString("pref_clientedatalastr" + String.format("%02d", i), xml.getValue(rootElement, "AD_CRD_datalastr" + String.format("%02d", i)));
                                editor.putString("pref_clientedatalastp" + String.format("%02d", i), xml.getValue(rootElement, "AD_CRD_datalastp" + String.format("%02d", i)));
                                editor.putString("pref_clientestato" + String.format("%02d", i), xml.getValue(rootElement, "AD_CRD_statocard" + String.format("%02d", i)));
                            } catch (Exception ex) {
                                // If anything in one card's block throws, the 00 keys are
                                // rewritten from the 00-suffixed tags. The loop then carries on
                                // with the next index, so later cards are still processed.
                                CrashLog.logCaughtException("SP_LoginClass", "2-", ex);

                                editor.putString("pref_clienteidcard00", xml.getValue(rootElement, "AD_CRD_idcard00"));
                                editor.putString("pref_clientecardpwd00", xml.getValue(rootElement, "AD_CRD_pwd00"));
                                editor.putString("pref_clienteblacklist00", xml.getValue(rootElement, "AD_CRD_blacklist00"));
                                editor.putString("pref_clientesaldor00", xml.getValue(rootElement, "AD_CRD_saldor00"));
                                editor.putString("pref_clientesaldop00", xml.getValue(rootElement, "AD_CRD_saldop00"));
                                editor.putString("pref_clientedatalastr00", xml.getValue(rootElement, "AD_CRD_datalastr00"));
                                editor.putString("pref_clientedatalastp00", xml.getValue(rootElement, "AD_CRD_datalastp00"));
                                editor.putString("pref_clientestato00", xml.getValue(rootElement, "AD_CRD_statocard00"));
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Reached mainly when AD_CRD_num is not an integer, for example "2a".
                    // Single-card tags are then stored, some under 00 keys and some under
                    // unsuffixed keys such as pref_clientecardpwd and pref_clientestato.
                    CrashLog.logCaughtException("SP_LoginClass", "3-", ex);

                    editor.putString("pref_clienteidcard00", xml.getValue(rootElement, "AD_CRD_idcard"));
                    editor.putString("pref_clientecardpwd", xml.getValue(rootElement, "AD_CRD_pwd"));
                    editor.putString("pref_clienteblacklist", xml.getValue(rootElement, "AD_CRD_blacklist"));
                    editor.putString("pref_clientesaldor00", xml.getValue(rootElement, "AD_CRD_saldor"));
                    editor.putString("pref_clientesaldop00", xml.getValue(rootElement, "AD_CRD_saldop"));
                    editor.putString("pref_clientedatalastr00", xml.getValue(rootElement, "AD_CRD_datalastr"));
                    editor.putString("pref_clientedatalastp00", xml.getValue(rootElement, "AD_CRD_datalastp"));
                    editor.putString("pref_clientestato", xml.getValue(rootElement, "AD_CRD_statocard"));
                }
                // The add-card flags and messages below are stored whenever AD_CRD_num is
                // non-empty, whichever card layout was used above.
                editor.putString("pref_clientecardadd", xml.getValue(rootElement, "AD_CRD_add"));

                editor.putString("pref_clientecardvirtadd", xml.getValue(rootElement, "AD_CRD_add_virt"));
                editor.putString("pref_clientecardvirtaddmessaggio01", xml.getValue(rootElement, "AD_CRD_add_virt_messaggio01"));
                editor.putString("pref_clientecardvirtaddmessaggio02", xml.getValue(rootElement, "AD_CRD_add_virt_messaggio02"));

                editor.putString("pref_clientecardphysadd", xml.getValue(rootElement, "AD_CRD_add_phys"));

                editor.putString("pref_clientecardphysaddmessaggio01", xml.getValue(rootElement, "AD_CRD_add_phys_messaggio01"));
                editor.putString("pref_clientecardphysaddmessaggio02", xml.getValue(rootElement, "AD_CRD_add_phys_messaggio02"));

                // The raw pipe-separated string is kept as well as the per-field keys derived from
                // it just below.
                editor.putString("pref_clientecardphysaddparam", xml.getValue(rootElement, "AD_CRD_add_phys_param"));

                if (!xml.getValue(rootElement, "AD_CRD_add_phys_param").equals("")) {
                    try {
                        // A limit of -1 keeps trailing empty fields. "A|B|" gives three fields, A,
                        // B and "", so the third key is overwritten with an empty string instead
                        // of being left alone.
                        String[] param = xml.getValue(rootElement, "AD_CRD_add_phys_param").split("\\|", -1);

                        if (param.length > 0) {
                            // Field position picks the key: 0 support, 1 operation type, 2 format
                            // type, 3 format, 4 minimum length, 5 maximum length, 6 and 7
                            // messages, 8 help message. Fields past index 8 are ignored. A shorter
                            // string leaves the later keys with whatever value they had before.
                            for (int i = 0; i < param.length; i++) {

                                if (i == 0) {
                                    editor.putString("pref_supportocardadd", param[i]);
                                } else {

                                    if (i == 1) {
                                        editor.putString("pref_tipoopecardadd", param[i]);
                                    } else {

                                        if (i == 2) {
                                            editor.putString("pref_tipoformatocardadd", param[i]);
                                        } else {

                                            if (i == 3) {
                                                editor.putString("pref_formatocardadd", param[i]);
                                            } else {

                                                if (i == 4) {
                                                    editor.putString("pref_minlencardadd", param[i]);
                                                } else {

                                                    if (i == 5) {
                                                        editor.putString("pref_maxlencardadd", param[i]);
                                                    } else {

                                                        if (i == 6) {
                                                            editor.putString("pref_messaggio01cardadd", param[i]);
                                                        } else {

                                                            if (i == 7) {
                                                                editor.putString("pref_messaggio02cardadd", param[i]);
                                                            } else {

                                                                if (i == 8) {
                                                                    editor.putString("pref_messaggiohelpcardadd", param[i]);
                                                                }

                                                            }

                                                        }

                                                    }

                                                }

                                            }
                                        }

                                    }
                                }

                            }
                        }

                    } catch (Exception ex) {
                        // Any failure while splitting or storing is logged as 4-. The keys already
                        // written in this batch stay, and the lines after the try still run.
                        CrashLog.logCaughtException("SP_LoginClass", "4-", ex);
                    }

                }

                // The PIN parameter string is stored raw; no field of it is split out here.
                editor.putString("pref_clientecardphysaddpinparam", xml.getValue(rootElement, "AD_CRD_add_phys_pin_param"));

            } else {
                // With no card count, the single card's tags are stored. AD_CRD_pwd is written to
                // both pref_clientecardpwd and pref_clientepin, and the virtual flag is taken
                // directly from AD_CRD_virtuale.
                editor.putString("pref_clienteidcard00", xml.getValue(rootElement, "AD_CRD_idcard"));
                editor.putString("pref_clientecardpwd", xml.getValue(rootElement, "AD_CRD_pwd"));
                editor.putString("pref_clientestato", xml.getValue(rootElement, "AD_CRD_statocard"));
                editor.putString("pref_clienteblacklist", xml.getValue(rootElement, "AD_CRD_blacklist"));
                editor.putString("pref_clientesaldor00", xml.getValue(rootElement, "AD_CRD_saldor"));
                editor.putString("pref_clientesaldop00", xml.getValue(rootElement, "AD_CRD_saldop"));
                editor.putString("pref_clientedatalastr00", (!xml.getValue(rootElement, "AD_CRD_datalastr").equals("") ? xml.getValue(rootElement, "AD_CRD_datalastr") : xml.getValue(rootElement, "AD_CRD_datalastr")));
                editor.putString("pref_clientedatalastp00", (!xml.getValue(rootElement, "AD_CRD_datalastp").equals("") ? xml.getValue(rootElement, "AD_CRD_datalastp") : xml.getValue(rootElement, "AD_CRD_datalastp")));
                editor.putString("pref_clientevirtuale00", xml.getValue(rootElement, "AD_CRD_virtuale"));
                editor.putString("pref_clientepin", xml.getValue(rootElement, "AD_CRD_pwd"));
            }

            // Company profile tags are copied one to one into pref_azienda keys.
            editor.putString("pref_aziendamostra", xml.getValue(rootElement, "AD_AZI_anag"));
            editor.putString("pref_aziendaragsoc", xml.getValue(rootElement, "AD_AZI_ragsoc"));
            editor.putString("pref_aziendaindirizzo", xml.getValue(rootElement, "AD_AZI_indirizzo"));
            editor.putString("pref_aziendacap", xml.getValue(rootElement, "AD_AZI_cap"));
            editor.putString("pref_aziendacitta", xml.getValue(rootElement, "AD_AZI_citta"));
            editor.putString("pref_aziendaprov", xml.getValue(rootElement, "AD_AZI_prov"));
            editor.putString("pref_aziendanazione", xml.getValue(rootElement, "AD_AZI_nazione"));
            editor.putString("pref_aziendaemail", xml.getValue(rootElement, "AD_AZI_email"));
            // Slashes in the phone and fax numbers become dashes, so "0123/456" is stored as
            // "0123-456".
            editor.putString("pref_aziendatel", xml.getValue(rootElement, "AD_AZI_tel").replace("/", "-"));
            editor.putString("pref_aziendafax", xml.getValue(rootElement, "AD_AZI_fax").replace("/", "-"));
            editor.putString("pref_aziendadescr1", xml.getValue(rootElement, "AD_AZI_descr1"));
            editor.putString("pref_aziendadescr2", xml.getValue(rootElement, "AD_AZI_descr2"));

            // The splash image value is written straight to the Editor. The graphics values below
            // go through putPref, which logs its own failures instead of letting them propagate.
            editor.putString(imageHandler.splashLogo.getPrefKey(), xml.getValue(rootElement, "AD_GRAF_bg04"));

            // Always set to S on a non-signup parse, whatever the reply contains.
            editor.putString("pref_frommain", "S");

            // Digit, comma, euro, minus and point images are stored under fixed pref_digit keys,
            // with empty values kept as empty strings.
            putPref("pref_digit0", xml.getValue(rootElement, "AD_GRAF_digit_0"));
            putPref("pref_digit1", xml.getValue(rootElement, "AD_GRAF_digit_1"));
            putPref("pref_digit2", xml.getValue(rootElement, "AD_GRAF_digit_2"));
            putPref("pref_digit3", xml.getValue(rootElement, "AD_GRAF_digit_3"));
            putPref("pref_digit4", xml.getValue(rootElement, "AD_GRAF_digit_4"));
            putPref("pref_digit5", xml.getValue(rootElement, "AD_GRAF_digit_5"));
            putPref("pref_digit6", xml.getValue(rootElement, "AD_GRAF_digit_6"));
            putPref("pref_digit7", xml.getValue(rootElement, "AD_GRAF_digit_7"));
            putPref("pref_digit8", xml.getValue(rootElement, "AD_GRAF_digit_8"));
            putPref("pref_digit9", xml.getValue(rootElement, "AD_GRAF_digit_9"));
            putPref("pref_digitcomma", xml.getValue(rootElement, "AD_GRAF_digit_comma"));
            putPref("pref_digiteuro", xml.getValue(rootElement, "AD_GRAF_digit_euro"));
            putPref("pref_digitminus", xml.getValue(rootElement, "AD_GRAF_digit_minussign"));
            putPref("pref_digitpoint", xml.getValue(rootElement, "AD_GRAF_digit_point"));

            // The toolbar icon keys come from ImageHandler, so their names stay in step with
            // whatever code reads those images back.
            putPref(imageHandler.menuIcon.getPrefKey(), xml.getValue(rootElement, "AD_GRAF_bgb06"));
            putPref(imageHandler.backIcon.getPrefKey(), xml.getValue(rootElement, "AD_GRAF_bgb07"));
            putPref(imageHandler.actionIcon.getPrefKey(), xml.getValue(rootElement, "AD_GRAF_bgb08"));
            putPref(imageHandler.refreshIcon.getPrefKey(), xml.getValue(rootElement, "AD_GRAF_bgb09"));

            // Menu logo value taken from AD_GRAF_hbg03.
            putPref(imageHandler.menuLogo.getPrefKey(), xml.getValue(rootElement, "AD_GRAF_hbg03"));

            // The colour and style codes from here on are copied tag for tag. Each pref_ key
            // mirrors the suffix of its AD_GRAF_ tag.
            putPref("pref_c01", xml.getValue(rootElement, "AD_GRAF_c01"));
            putPref("pref_fc01", xml.getValue(rootElement, "AD_GRAF_fc01"));
            putPref("pref_bc01", xml.getValue(rootElement, "AD_GRAF_bc01"));

            putPref("pref_c02", xml.getValue(rootElement, "AD_GRAF_c02"));
            putPref("pref_fc02", xml.getValue(rootElement, "AD_GRAF_fc02"));
            putPref("pref_bc02", xml.getValue(rootElement, "AD_GRAF_bc02"));

            putPref("pref_c03", xml.getValue(rootElement, "AD_GRAF_c03"));
            putPref("pref_fc03", xml.getValue(rootElement, "AD_GRAF_fc03"));
            putPref("pref_cc03", xml.getValue(rootElement, "AD_GRAF_cc03"));
            putPref("pref_cfc03", xml.getValue(rootElement, "AD_GRAF_cfc03"));
            putPref("pref_cbc03", xml.getValue(rootElement, "AD_GRAF_cbc03"));
            putPref("pref_sc03", xml.getValue(rootElement, "AD_GRAF_sc03"));

            // These tb and cb pairs, like the rest of this block, go through putPref.
            putPref("pref_tb06", xml.getValue(rootElement, "AD_GRAF_tb06"));
            putPref("pref_cb06", xml.getValue(rootElement, "AD_GRAF_cb06"));
            putPref("pref_tb07", xml.getValue(rootElement, "AD_GRAF_tb07"));
            putPref("pref_cb07", xml.getValue(rootElement, "AD_GRAF_cb07"));
            putPref("pref_tb08", xml.getValue(rootElement, "AD_GRAF_tb08"));
            putPref("pref_cb08", xml.getValue(rootElement, "AD_GRAF_cb08"));

            putPref("pref_cb09", xml.getValue(rootElement, "AD_GRAF_cb09"));
            putPref("pref_tb09", xml.getValue(rootElement, "AD_GRAF_tb09"));

            // Two more style values copied one to one.
            putPref("pref_aic10", xml.getValue(rootElement, "AD_GRAF_aic10"));
            putPref("pref_ais10", xml.getValue(rootElement, "AD_GRAF_ais10"));

            // The remaining style tags up to scc03 follow the same one-to-one copy.
            putPref("pref_c04", xml.getValue(rootElement, "AD_GRAF_c04"));
            putPref("pref_c11", xml.getValue(rootElement, "AD_GRAF_c11"));
            putPref("pref_fc11", xml.getValue(rootElement, "AD_GRAF_fc11"));
            putPref("pref_ca03", xml.getValue(rootElement, "AD_GRAF_ca03"));
            putPref("pref_lv03", xml.getValue(rootElement, "AD_GRAF_lv03"));
            putPref("pref_lvc03", xml.getValue(rootElement, "AD_GRAF_lvc03"));
            putPref("pref_lva03", xml.getValue(rootElement, "AD_GRAF_lva03"));
            putPref("pref_tad03", xml.getValue(rootElement, "AD_GRAF_tad03"));
            putPref("pref_scc03", xml.getValue(rootElement, "AD_GRAF_scc03"));

            // elaboro extra parameters

            try {
                // The raw count is stored first. An empty or non-numeric count then makes parseInt
                // throw into the 6- handler, so no extra parameters are stored but the count key
                // still is.
                editor.putString("pref_extranumparam", xml.getValue(rootElement, "AD_PARAM_num"));

                // Extra parameters are numbered from 01. A count of 2 reads AD_PARAM_extra01 and
                // 02 into pref_extraparam01 and 02. A failure on one index is logged as 5- and the
                // next index is still tried.
                for (int i = 0; i < Integer.parseInt(xml.getValue(rootElement, "AD_PARAM_num")); i++) {
                    try {
                        editor.putString("pref_extraparam" + String.format("%02d", i + 1), xml.getValue(rootElement, "AD_PARAM_extra" + String.format("%02d", i + 1)));
                    } catch (Exception ex) {
                        CrashLog.logCaughtException("SP_LoginClass", "5-", ex);
                    }
                }
            } catch (Exception ex) {
                CrashLog.logCaughtException("SP_LoginClass", "6-", ex);
            }

            // elaboro menu

            try {

                // getElementsByTagName searches all descendants and only the first match is
                // walked. If there is no match, item(0) is null, and the resulting exception ends
                // the menu walk in the 21- handler.
                NodeList nlW = rootElement.getElementsByTagName("AD_ArrayOf_menulist");
                if (nlW != null) {
                    if (nlW.item(0).hasChildNodes()) {
                        // Direct children of the menu list are visited in document order by
                        // following next-sibling links from the first child.
                        Node childW = nlW.item(0).getFirstChild();

                        while (true) {
                            // Running off the last sibling is the only normal exit, and it is the
                            // only place pref_menupers is set. If an exception leaves the loop
                            // early, that key is not written.
                            if (childW == null) {
                                editor.putString("pref_menupers", "S");
                                break;
                            }

                            // Text and whitespace nodes between entries are skipped, so only
                            // element children count as menu entries.
                            if ((childW.getNodeType() == Node.ELEMENT_NODE)) {
                                Element parentElement = (Element) childW;

                                // Entries with an empty AD_codice are skipped entirely. They set
                                // no preferences and add nothing to sections.
                                if (!(xml.getValue(parentElement, "AD_codice").equals(""))) {
                                    if (!(xml.getValue(parentElement, "AD_codice") == null)) {

                                        // CARD entries carry the card image URLs in AD_param01 and
                                        // 02 and display flags in AD_param03. The layout depends
                                        // on the same AD_CRD_num used earlier: empty or exactly
                                        // "1" means a single card.
                                        if (xml.getValue(parentElement, "AD_codice").equals("CARD")) {
                                            if (xml.getValue(rootElement, "AD_CRD_num").equals("") || xml.getValue(rootElement, "AD_CRD_num").equals("1")) {
                                                // In the single-card case the front and back URLs
                                                // are stored under both 00-suffixed and unsuffixed
                                                // keys, so readers of either key name see the same
                                                // card.
                                                editor.putString("pref_urlf00", xml.getValue(parentElement, "AD_param01"));
                                                editor.putString("pref_urlr00", xml.getValue(parentElement, "AD_param02"));

                                                editor.putString("pref_urlf", xml.getValue(parentElement, "AD_param01"));
                                                editor.putString("pref_urlr", xml.getValue(parentElement, "AD_param02"));

                                                try {
                                                    if (!xml.getValue(parentElement, "AD_param01").equals("")) {
                                                        // Picasso fetch downloads the image into its cache
                                                        // with no target, so later loads can be served from
                                                        // cache. Empty URLs are skipped, and any failure is
                                                        // logged as 16- without stopping the parse.
                                                        Picasso.get().load(xml.getValue(parentElement, "AD_param01")).fetch();
                                                    }

                                                    if (!xml.getValue(parentElement, "AD_param02").equals("")) {
                                                        Picasso.get().load(xml.getValue(parentElement, "AD_param02")).fetch();
                                                    }
                                                } catch (Exception ex) {
                                                    CrashLog.logCaughtException("SP_LoginClass", "16-", ex);
                                                }

                                                // An empty AD_param03 sets both display flags to S
                                                // under both key forms, and leaves the mostraid and
                                                // code keys untouched.
                                                if (xml.getValue(parentElement, "AD_param03").equals("")) {
                                                    editor.putString("pref_cardretro00", "S");
                                                    editor.putString("pref_clientevirtuale00", "S");

                                                    editor.putString("pref_cardretro", "S");
                                                    editor.putString("pref_clientevirtuale", "S");
                                                } else {

                                                    // Pipe-separated display settings, kept with
                                                    // trailing empties. For example, "N|S|X|Y" stores
                                                    // retro N, mostraid S, tipocod X and valoricod Y.
                                                    String[] param = xml.getValue(parentElement, "AD_param03").split("\\|", -1);

                                                    try {
                                                        // S or an empty first field gives S. Any other text,
                                                        // such as "N" or "s", gives N.
                                                        editor.putString("pref_cardretro00", (param[0].equals("S") || param[0].equals("")) ? "S" : "N");
                                                        editor.putString("pref_clientevirtuale00", (param[0].equals("S") || param[0].equals("")) ? "S" : "N");

                                                        editor.putString("pref_cardretro", (param[0].equals("S") || param[0].equals("")) ? "S" : "N");
                                                        editor.putString("pref_clientevirtuale", (param[0].equals("S") || param[0].equals("")) ? "S" : "N");
                                                    } catch (Exception ex) {
                                                        CrashLog.logCaughtException("SP_LoginClass", "17-", ex);

                                                        editor.putString("pref_cardretro00", "S");
                                                        editor.putString("pref_clientevirtuale00", "S");

                                                        editor.putString("pref_cardretro", "S");
                                                        editor.putString("pref_clientevirtuale", "S");
                                                    }

                                                    try {
                                                        // Only an exact S gives S. A missing second field,
                                                        // as in "N", throws here and the handler stores N
                                                        // for both keys.
                                                        editor.putString("pref_cardmostraid00", (param[1].equals("S")) ? "S" : "N");
                                                        editor.putString("pref_cardmostraid", (param[1].equals("S")) ? "S" : "N");
                                                    } catch (Exception ex) {
                                                        CrashLog.logCaughtException("SP_LoginClass", "18-", ex);

                                                        editor.putString("pref_cardmostraid00", "N");
                                                        editor.putString("pref_cardmostraid", "N");
                                                    }

                                                    try {
                                                        // With fewer than four fields, the first missing
                                                        // index throws. The handler then sets both code keys
                                                        // to empty under both forms, overwriting any partial
                                                        // write made just before.
                                                        editor.putString("pref_cardtipocod00", param[2]);
                                                        editor.putString("pref_cardvaloricod00", param[3]);

                                                        editor.putString("pref_cardtipocod", param[2]);
                                                        editor.putString("pref_cardvaloricod", param[3]);
                                                    } catch (Exception ex) {
                                                        CrashLog.logCaughtException("SP_LoginClass", "19-", ex);

                                                        editor.putString("pref_cardtipocod00", "");
                                                        editor.putString("pref_cardvaloricod00", "");

                                                        editor.putString("pref_cardtipocod", "");
                                                        editor.putString("pref_cardvaloricod", "");
                                                    }
                                                }
                                            } else {
                                                try {
                                                    // Multi-card case: AD_param01, 02 and 03 are lists
                                                    // with one '#'-separated item per card, matched by
                                                    // position to the card index.
                                                    urlf = xml.getValue(parentElement, "AD_param01");
                                                    urlr = xml.getValue(parentElement, "AD_param02");
                                                    String card = xml.getValue(parentElement, "AD_param03");

                                                    // Falls back to one card if AD_CRD_num is not an
                                                    // integer. A count of "0" parses fine and makes both
                                                    // loops below do nothing.
                                                    int numCard = 1;

                                                    try {
                                                        numCard = Integer.parseInt(xml.getValue(rootElement, "AD_CRD_num"));
                                                    } catch (Exception ex) {
                                                        CrashLog.logCaughtException("SP_LoginClass", "7-", ex);
                                                    }

                                                    // When either URL list is empty, no URL keys are
                                                    // written at all. Only the per-card display settings
                                                    // from AD_param03 are stored.
                                                    if (urlf.equals("") || urlr.equals("")) {
                                                        for (int i = 0; i < numCard; i++) {
                                                            try {
                                                                // Card i takes the i-th '#' segment. For example,
                                                                // with card "S|N#N|S|T|V" and two cards, card 00
                                                                // gets retro S, mostraid N and empty codes, because
                                                                // its segment has only two fields, and card 01 gets
                                                                // N, S, T and V.
                                                                String[] param = card.split("\\#", -1);

                                                                // An empty segment only sets the two display flags
                                                                // to S and leaves the other keys alone. If the list
                                                                // has fewer segments than cards, param[i] throws and
                                                                // is logged as 14-, so that card gets no keys.
                                                                if (!param[i].equals("")) {
                                                                    String[] param1 = param[i].split("\\|", -1);

                                                                    try {
                                                                        editor.putString("pref_cardretro" + String.format("%02d", i), (param1[0].equals("S") || param1[0].equals("")) ? "S" : "N");
                                                                        editor.putString("pref_clientevirtuale" + String.format("%02d", i), (param1[0].equals("S") || param1[0].equals("")) ? "S" : "N");
                                                                    } catch (Exception ex) {
                                                                        CrashLog.logCaughtException("SP_LoginClass", "11-", ex);

                                                                        editor.putString("pref_cardretro" + String.format("%02d", i), "S");
                                                                        editor.putString("pref_clientevirtuale" + String.format("%02d", i), "S");
                                                                    }

                                                                    try {
                                                                        editor.putString("pref_cardmostraid" + String.format("%02d", i), (param1[1].equals("S")) ? "S" : "N");
                                                                    } catch (Exception ex) {
                                                                        CrashLog.logCaughtException("SP_LoginClass", "12-", ex);

                                                                        editor.putString("pref_cardmostraid" + String.format("%02d", i), "N");
                                                                    }

                                                                    try {
                                                                        editor.putString("pref_cardtipocod" + String.format("%02d", i), param1[2]);
                                                                        editor.putString("pref_cardvaloricod" + String.format("%02d", i), param1[3]);
                                                                    } catch (Exception ex) {
                                                                        CrashLog.logCaughtException("SP_LoginClass", "13-", ex);

                                                                        editor.putString("pref_cardtipocod" + String.format("%02d", i), "");
                                                                        editor.putString("pref_cardvaloricod" + String.format("%02d", i), "");
                                                                    }

                                                                } else {
                                                                    editor.putString("pref_cardretro" + String.format("%02d", i), "S");
                                                                    editor.putString("pref_clientevirtuale" + String.format("%02d", i), "S");
                                                                }


                                                            } catch (Exception ex) {
                                                                CrashLog.logCaughtException("SP_LoginClass", "14-", ex);
                                                            }

                                                        }
                                                    } else {

                                                        // Both URL lists are split on '#' and indexed by
                                                        // card. Each store and fetch has its own try, so a
                                                        // missing URL for one card skips only that key and
                                                        // the rest of that card's steps still run.
                                                        String[] paramf = urlf.split("\\#", -1);
                                                        String[] paramr = urlr.split("\\#", -1);

                                                        for (int i = 0; i < numCard; i++) {

                                                            try {
                                                                // Only two-digit suffixed keys are written here. In
                                                                // the multi-card case the unsuffixed pref_urlf and
                                                                // pref_urlr keys are left as they were.
                                                                editor.putString("pref_urlf" + String.format("%02d", i), paramf[i]);
                                                            } catch (Exception ex) {
                                                                CrashLog.logCaughtException("SP_LoginClass", "8-", ex);
                                                            }

                                                            try {
                                                                editor.putString("pref_urlr" + String.format("%02d", i), paramr[i]);
                                                            } catch (Exception ex) {
                                                                CrashLog.logCaughtException("SP_LoginClass", "9-", ex);
                                                            }

                                                            try {
                                                                if (!paramf[i].equals("")) {
                                                                    // Prefetches each card's non-empty front and back
                                                                    // URLs into Picasso's cache, the same as in the
                                                                    // single-card case.
                                                                    Picasso.get().load(paramf[i]).fetch();
                                                                }

                                                                if (!paramr[i].equals("")) {
                                                                    Picasso.get().load(paramr[i]).fetch();
                                                                }
                                                            } catch (Exception ex) {
                                                                CrashLog.logCaughtException("SP_LoginClass", "10-", ex);
                                                            }

                                                            try {
                                                                // The per-card settings below follow the same rules
                                                                // as the branch without URLs: S or empty gives S,
                                                                // only exact S shows the id, and fewer than four
                                                                // fields give empty codes.
                                                                String[] param = card.split("\\#", -1);

                                                                if (!param[i].equals("")) {
                                                                    String[] param1 = param[i].split("\\|", -1);

                                                                    try {
                                                                        editor.putString("pref_cardretro" + String.format("%02d", i), (param1[0].equals("S") || param1[0].equals("")) ? "S" : "N");
                                                                        editor.putString("pref_clientevirtuale" + String.format("%02d", i), (param1[0].equals("S") || param1[0].equals("")) ? "S" : "N");
                                                                    } catch (Exception ex) {
                                                                        CrashLog.logCaughtException("SP_LoginClass", "11-", ex);

                                                                        editor.putString("pref_cardretro" + String.format("%02d", i), "S");
                                                                        editor.putString("pref_clientevirtuale" + String.format("%02d", i), "S");
                                                                    }

                                                                    try {
                                                                        editor.putString("pref_cardmostraid" + String.format("%02d", i), (param1[1].equals("S")) ? "S" : "N");
                                                                    } catch (Exception ex) {
                                                                        CrashLog.logCaughtException("SP_LoginClass", "12-", ex);

                                                                        editor.putString("pref_cardmostraid" + String.format("%02d", i), "N");
                                                                    }

                                                                    try {
                                                                        editor.putString("pref_cardtipocod" + String.format("%02d", i), param1[2]);
                                                                        editor.putString("pref_cardvaloricod" + String.format("%02d", i), param1[3]);
                                                                    } catch (Exception ex) {
                                                                        CrashLog.logCaughtException("SP_LoginClass", "13-", ex);

                                                                        editor.putString("pref_cardtipocod" + String.format("%02d", i), "");
                                                                        editor.putString("pref_cardvaloricod" + String.format("%02d", i), "");
                                                                    }

                                                                } else {
                                                                    editor.putString("pref_cardretro" + String.format("%02d", i), "S");
                                                                    editor.putString("pref_clientevirtuale" + String.format("%02d", i), "S");
                                                                }
                                                            } catch (Exception ex) {
                                                                CrashLog.logCaughtException("SP_LoginClass", "14-", ex);
                                                            }

                                                        }

                                                    }
                                                } catch (Exception ex) {
                                                    // Catches anything thrown outside the inner tries of
                                                    // the multi-card block, logs it as 15-, and lets the
                                                    // menu walk continue with the section bookkeeping.
                                                    CrashLog.logCaughtException("SP_LoginClass", "15-", ex);
                                                }
                                            }
                                        } else {
                                            // CONTACTS stores the company logo URL under the
                                            // ImageHandler key, prefetches it when it is
                                            // non-empty, and maps AD_param02 to 05 onto four
                                            // description keys.
                                            if (xml.getValue(parentElement, "AD_codice").equals("CONTACTS")) {
                                                editor.putString(imageHandler.companyLogo.getPrefKey(), xml.getValue(parentElement, "AD_param01"));

                                                try {
                                                    if (!xml.getValue(parentElement, "AD_param01").equals("")) {
                                                        Picasso.get().load(xml.getValue(parentElement, "AD_param01")).fetch();
                                                    }
                                                } catch (Exception ex) {
                                                    CrashLog.logCaughtException("SP_LoginClass", "20-", ex);
                                                }

                                                editor.putString("pref_contactsdescr1", xml.getValue(parentElement, "AD_param02"));
                                                editor.putString("pref_contactsdescr2", xml.getValue(parentElement, "AD_param03"));
                                                editor.putString("pref_contactsdescr3", xml.getValue(parentElement, "AD_param04"));

                                                editor.putString("pref_contactsdescr4", xml.getValue(parentElement, "AD_param05"));
                                            } else {

                                                // CREDITS stores the info logo under the
                                                // ImageHandler key and three descriptions. Unlike
                                                // CONTACTS, it does not prefetch the image.
                                                if (xml.getValue(parentElement, "AD_codice").equals("CREDITS")) {
                                                    editor.putString(imageHandler.infoLogo.getPrefKey(), xml.getValue(parentElement, "AD_param01"));

                                                    editor.putString("pref_infodescr1", xml.getValue(parentElement, "AD_param02"));
                                                    editor.putString("pref_infodescr2", xml.getValue(parentElement, "AD_param03"));
                                                    editor.putString("pref_infodescr3", xml.getValue(parentElement, "AD_param04"));

                                                } else {
                                                    // GAME parses AD_param01 with the same positional
                                                    // layout as the add-card parameter, using keys
                                                    // ending in game. There is no local try, so a
                                                    // failure here ends the whole menu walk.
                                                    if (xml.getValue(parentElement, "AD_codice").equals("GAME")) {
                                                        if (!xml.getValue(parentElement, "AD_param01").equals("")) {

                                                            String[] param = xml.getValue(parentElement, "AD_param01").split("\\|", -1);

                                                            if (param.length > 0) {
                                                                for (int i = 0; i < param.length; i++) {

                                                                    if (i == 0) {
                                                                        editor.putString("pref_supportogame", param[i]);
                                                                    } else {

                                                                        if (i == 1) {
                                                                            editor.putString("pref_tipoopegame", param[i]);
                                                                        } else {

                                                                            if (i == 2) {
                                                                                editor.putString("pref_tipoformatogame", param[i]);
                                                                            } else {

                                                                                if (i == 3) {
                                                                                    editor.putString("pref_formatogame", param[i]);
                                                                                } else {

                                                                                    if (i == 4) {
                                                                                        editor.putString("pref_minlengame", param[i]);
                                                                                    } else {

                                                                                        if (i == 5) {
                                                                                            editor.putString("pref_maxlengame", param[i]);
                                                                                        } else {

                                                                                            if (i == 6) {
                                                                                                editor.putString("pref_messaggio01game", param[i]);
                                                                                            } else {

                                                                                                if (i == 7) {
                                                                                                    editor.putString("pref_messaggio02game", param[i]);
                                                                                                } else {

                                                                                                    if (i == 8) {
                                                                                                        editor.putString("pref_messaggiohelpgame", param[i]);
                                                                                                    }

                                                                                                }

                                                                                            }

                                                                                        }

                                                                                    }

                                                                                }

                                                                            }
                                                                        }

                                                                    }

                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // MOVREG uses the identical positional mapping, with
                                                        // keys ending in movreg. Fields past index 8 are
                                                        // ignored, and missing ones leave the older values
                                                        // in place.
                                                        if (xml.getValue(parentElement, "AD_codice").equals("MOVREG")) {
                                                            if (!xml.getValue(parentElement, "AD_param01").equals("")) {
                                                                String[] param = xml.getValue(parentElement, "AD_param01").split("\\|", -1);

                                                                if (param.length > 0) {
                                                                    for (int i = 0; i < param.length; i++) {

                                                                        if (i == 0) {
                                                                            editor.putString("pref_supportomovreg", param[i]);
                                                                        } else {

                                                                            if (i == 1) {
                                                                                editor.putString("pref_tipoopemovreg", param[i]);
                                                                            } else {

                                                                                if (i == 2) {
                                                                                    editor.putString("pref_tipoformatomovreg", param[i]);
                                                                                } else {

                                                                                    if (i == 3) {
                                                                                        editor.putString("pref_formatomovreg", param[i]);
                                                                                    } else {

                                                                                        if (i == 4) {
                                                                                            editor.putString("pref_minlenmovreg", param[i]);
                                                                                        } else {

                                                                                            if (i == 5) {
                                                                                                editor.putString("pref_maxlenmovreg", param[i]);
                                                                                            } else {

                                                                                                if (i == 6) {
                                                                                                    editor.putString("pref_messaggio01movreg", param[i]);
                                                                                                } else {

                                                                                                    if (i == 7) {
                                                                                                        editor.putString("pref_messaggio02movreg", param[i]);
                                                                                                    } else {

                                                                                                        if (i == 8) {
                                                                                                            editor.putString("pref_messaggiohelpmovreg", param[i]);
                                                                                                        }

                                                                                                    }

                                                                                                }

                                                                                            }

                                                                                        }

                                                                                    }

                                                                                }
                                                                            }

                                                                        }

                                                                    }
                                                                }
                                                            }
                                                        } else {
                                                            // The point-of-sale list entries store their title
                                                            // from AD_param01. Only PDVLIST also keeps
                                                            // AD_param04 and 05.
                                                            if (xml.getValue(parentElement, "AD_codice").equals("PDVLIST")) {
                                                                editor.putString("pref_pdvtitledett", xml.getValue(parentElement, "AD_param01"));

                                                                editor.putString("pref_pdvlistparam04", xml.getValue(parentElement, "AD_param04"));
                                                                editor.putString("pref_pdvlistparam05", xml.getValue(parentElement, "AD_param05"));
                                                            } else {
                                                                if (xml.getValue(parentElement, "AD_codice").equals("PDVLIST01")) {
                                                                    editor.putString("pref_pdvtitledett01", xml.getValue(parentElement, "AD_param01"));
                                                                } else {
                                                                    if (xml.getValue(parentElement, "AD_codice").equals("PDVLIST02")) {
                                                                        editor.putString("pref_pdvtitledett02", xml.getValue(parentElement, "AD_param01"));
                                                                    } else {
                                                                        if (xml.getValue(parentElement, "AD_codice").equals("PDILIST")) {
                                                                            editor.putString("pref_pdititledett", xml.getValue(parentElement, "AD_param01"));
                                                                        } else {
                                                                            if (xml.getValue(parentElement, "AD_codice").equals("MAPPERS")) {
                                                                                editor.putString("pref_pdvperstitledett", xml.getValue(parentElement, "AD_param01"));
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // A header item goes in whenever the section code differs
                                        // from the previous entry's. Codes A, A, B give header A,
                                        // A-entry, A-entry, header B, B-entry. Codes A, B, A give
                                        // three headers, because only the immediately previous
                                        // code is compared.
                                        if (!lastSectionCode.equals(xml.getValue(parentElement, "AD_sezcodice"))) {
                                            // The header carries only the section code, section
                                            // title and offline flag, passes empty strings in the
                                            // other fields, and ends with S where entry items pass
                                            // N.
                                            currentSection = new CacheItem(xml.getValue(parentElement, "AD_sezcodice"), xml.getValue(parentElement, "AD_seztitolo"), "", "", "", "", "", xml.getValue(parentElement, "AD_offline"), "", "", "", "", "", "", "S");
                                            sections.add(currentSection);
                                        }

                                        // The seventh argument is the icon's file name, taken as
                                        // the text after the last '/'. "a/b/icon.png" gives
                                        // "icon.png". A value with no slash has lastIndexOf -1, so
                                        // the whole string is used.
                                        currentSection = new CacheItem(xml.getValue(parentElement, "AD_sezcodice"), xml.getValue(parentElement, "AD_seztitolo"), xml.getValue(parentElement, "AD_codice"), xml.getValue(parentElement, "AD_titolo1"), xml.getValue(parentElement, "AD_titolo2"), xml.getValue(parentElement, "AD_icona"), xml.getValue(parentElement, "AD_icona").substring(xml.getValue(parentElement, "AD_icona").lastIndexOf('/') + 1), xml.getValue(parentElement, "AD_offline"), xml.getValue(parentElement, "AD_param01"), xml.getValue(parentElement, "AD_param02"), xml.getValue(parentElement, "AD_param03"), xml.getValue(parentElement, "AD_param04"), xml.getValue(parentElement, "AD_param05"), xml.getValue(parentElement, "AD_param06"), "N");
                                        sections.add(currentSection);

                                        // Updated after every kept entry, so the next iteration
                                        // compares against this entry's section code.
                                        lastSectionCode = xml.getValue(parentElement, "AD_sezcodice");
                                    }
                                }
                            }

                            // Advances even after skipped or non-element nodes. A null here ends
                            // the loop through the check at the top.
                            childW = childW.getNextSibling();
                        }
                    }
                }

            } catch (Exception ex) {
                // Any exception in the menu walk stops processing the remaining entries. sections
                // keeps the items added so far, and pref_menupers is not written by this call.
                CrashLog.logCaughtException("SP_LoginClass", "21-", ex);
            }

            // apply sits outside the menu try, so every write batched above is committed even when
            // the menu walk fails. Android's apply updates the in-memory preferences right away
            // and writes them to disk in the background.
            editor.apply();
        }
    }

    /**
     * Empty unless the last parsed reply was a SIGNUPLIST.
     */
    public String getServiceId() {
        return serviceId;
    }

    /**
     * Returns the very list the parser fills, in menu order, with header items interleaved. It is
     * empty after a SIGNUPLIST reply.
     */
    public ArrayList<CacheItem> getSections() {
        return sections;
    }

    /**
     * Lets the caller choose between the sign-up flow and the normal login flow after parsing.
     */
    public boolean isSignUpList() {
        return signUpList;
    }

    /**
     * Writes a preference through the Editor opened in parseData, so it only takes effect once
     * that method calls apply. An empty value is stored as an empty string. Any exception,
     * including one from calling it before an Editor exists, is logged as 22- instead of being
     * thrown.
     */
    public void putPref(String name, String value) {
        try {
            if (!((value.equals("")) || (value == null))) {
                editor.putString(name, value);
            } else {
                editor.putString(name, "");
            }
        } catch (Exception ex) {
            CrashLog.logCaughtException("SP_LoginClass", "22-", ex);
        }
    }
}
