/*
 * Builds the shared header bar and slide-out menu from stored preferences and a cached menu file,
 * and routes menu choices to registered activities or the browser. Menu entries are parsed from
 * the menu_data file into CacheItem objects held in a_menudata. populateSlideMenu turns them into
 * SlideMenu events whose position is the entry's list index, and openMenuItem uses that index to
 * pick a registry activity, fill its extras and replace the current task. Each header button shows
 * either a text button or a tinted icon, depending on whether a label preference is set. Every
 * colour comes from a preference, with a string-resource fallback. onCreate must run before the
 * header setup methods because it creates the ImageHandler they use, and setupMenuButton must run
 * before the menu button can toggle the menu.
 */
package it.nbf.sweetkissfidelity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.AppConstants;
import it.nbf.sweetkissfidelity.applibrary.BaseActivity;
import it.nbf.sweetkissfidelity.applibrary.CacheItem;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.ImageHandler;
import it.nbf.sweetkissfidelity.slidemenu.ActivityRegistry;
import it.nbf.sweetkissfidelity.slidemenu.ActivityRegistryEntry;
import it.nbf.sweetkissfidelity.slidemenu.SlideMenu;

import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * Subclasses call the setup and hide methods for the header buttons they need, and override the
 * empty click handlers for action, add and refresh.
 */
public class FidelityBaseActivity extends BaseActivity {

    /**
     * Bound in setupMenuButton and null until then, so onMenuHeaderButtonClick depends on that
     * call having run.
     */
    SlideMenu mySlideMenu;
    /**
     * Menu entries in file order; indices here are the positions used by openMenuItem, the saved
     * pref_idmenu value and SlideMenu events. Loaded lazily on first open and replaced each time
     * populateSlideMenu runs.
     */
    List<CacheItem> a_menudata;
    /**
     * Created in onCreate and returned by getHeaderButtonManager for the header icons.
     */
    ImageHandler ibHandler;

    /**
     * Set in onCreate; getPreferences falls back to the default preferences while it is still
     * null.
     */
    private SharedPreferences mPref;

    /**
     * Reopens the entry last stored by saveMenuIndex, or index 1 when none was stored.
     */
    public void openSavedMenuItem() {
        openMenuItem(getSavedMenuIndex());
    }

    /**
     * menuItemIndex must be a valid index into a_menudata. An out-of-range index, including any
     * index on an empty list after a failed load, makes get throw.
     */
    public void openMenuItem(int menuItemIndex) {
        if (a_menudata == null) {
            a_menudata = loadMenuEntries();
        }
        // URL entries open their title as a link in a browser. They neither save the index nor
        // finish this activity, so the user can return to it.
        if (ActivityRegistry.isUrlKey((a_menudata.get(menuItemIndex).getCode()))) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(a_menudata.get(menuItemIndex).getTitle()));
            startActivity(browserIntent);
        } else {
            // Saved before the registry lookup, so an unregistered code still becomes the
            // remembered entry.
            saveMenuIndex(menuItemIndex);
            String code = a_menudata.get(menuItemIndex).getCode();
            // The raw code is looked up here, while populateSlideMenu checks the upper-cased code.
            ActivityRegistryEntry registryEntry = ActivityRegistry.findItem(code);
            if (registryEntry != null) {
                Intent goToActivity = new Intent(this, registryEntry.getActivityClass());

                // The whole CacheItem goes as a parcelable extra, and the title and six params are
                // also copied as separate string extras.
                goToActivity.putExtra("PARCELLED_EXTRAPARAM_MENUITEM", a_menudata.get(menuItemIndex));
                goToActivity.putExtra("TITOLO", a_menudata.get(menuItemIndex).getTitle());
                goToActivity.putExtra("PARAM01", a_menudata.get(menuItemIndex).getParam01());
                goToActivity.putExtra("PARAM02", a_menudata.get(menuItemIndex).getParam02());
                goToActivity.putExtra("PARAM03", a_menudata.get(menuItemIndex).getParam03());
                goToActivity.putExtra("PARAM04", a_menudata.get(menuItemIndex).getParam04());
                goToActivity.putExtra("PARAM05", a_menudata.get(menuItemIndex).getParam05());
                goToActivity.putExtra("PARAM06", a_menudata.get(menuItemIndex).getParam06());
                switch (a_menudata.get(menuItemIndex).getCode()) {
                    // PDV entries also copy the stored shop details from the pref_pdv_*
                    // preferences, each empty when missing. DAMENU S and PREVACT N mark the launch
                    // as coming from the menu.
                    case "PDV":
                        goToActivity.putExtra("IDPDV", getPreferences().getString("pref_pdv_idpdv", ""));
                        goToActivity.putExtra("RAGSOC", getPreferences().getString("pref_pdv_ragsoc", ""));
                        goToActivity.putExtra("INDIRIZZO", getPreferences().getString("pref_pdv_indirizzo", ""));
                        goToActivity.putExtra("INDIRIZZOPERCORSO", getPreferences().getString("pref_pdv_indirizzopercorso", ""));
                        goToActivity.putExtra("CAP", getPreferences().getString("pref_pdv_cap", ""));
                        goToActivity.putExtra("CITTA", getPreferences().getString("pref_pdv_citta", ""));
                        goToActivity.putExtra("PROV", getPreferences().getString("pref_pdv_prov", ""));
                        goToActivity.putExtra("NAZIONE", getPreferences().getString("pref_pdv_prov", ""));
                        goToActivity.putExtra("TEL", getPreferences().getString("pref_pdv_tel", ""));
                        goToActivity.putExtra("FAX", getPreferences().getString("pref_pdv_tel", ""));
                        goToActivity.putExtra("EMAIL", getPreferences().getString("pref_pdv_email", ""));
                        goToActivity.putExtra("PIVA", getPreferences().getString("pref_pdv_piva", ""));
                        goToActivity.putExtra("DESCRAGG", getPreferences().getString("pref_pdv_descragg", ""));
                        goToActivity.putExtra("RIGATESTO03", getPreferences().getString("pref_pdv_rigatesto03", ""));
                        goToActivity.putExtra("LAT", getPreferences().getString("pref_pdv_lat", ""));
                        goToActivity.putExtra("LON", getPreferences().getString("pref_pdv_lon", ""));
                        goToActivity.putExtra("URL", getPreferences().getString("pref_pdv_url", ""));
                        goToActivity.putExtra("FACEBOOK", getPreferences().getString("pref_pdv_facebook", ""));
                        goToActivity.putExtra("TWITTER", getPreferences().getString("pref_pdv_twitter", ""));
                        goToActivity.putExtra("INSTAGRAM", getPreferences().getString("pref_pdv_instagram", ""));
                        goToActivity.putExtra("YOUTUBE", getPreferences().getString("pref_pdv_youtube", ""));
                        goToActivity.putExtra("PINTEREST", getPreferences().getString("pref_pdv_pinterest", ""));
                        goToActivity.putExtra("WHATSAPP", getPreferences().getString("pref_pdv_whatsapp", ""));
                        goToActivity.putExtra("PREF", getPreferences().getString("pref_pdv_pref", ""));
                        goToActivity.putExtra("IMMAGINE", getPreferences().getString("pref_pdv_immagine", ""));
                        goToActivity.putExtra("IMMAGINI", getPreferences().getString("pref_pdv_immagini", ""));
                        goToActivity.putExtra("GALLERIA", getPreferences().getString("pref_pdv_galleria", ""));
                        goToActivity.putExtra("PC01", getPreferences().getString("pref_pdv_pc01", ""));
                        goToActivity.putExtra("PREVACT", "N");
                        goToActivity.putExtra("DAMENU", "S");
                        break;
                    default:
                        break;
                }
                // CLEAR_TASK together with NEW_TASK makes the target the only activity in its
                // task, and finish then ends this one. Both calls go through the overrides below,
                // which drop the transition animation.
                goToActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                goToActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(goToActivity);
                finish();
            } else {
                // An unregistered code only logs; nothing opens and the current screen stays.
                CrashLog.logError("SP_FidelityAppBaseAct", "Codice activity non esiste: " + a_menudata.get(menuItemIndex).getCode());
            }

        }
    }

    /**
     * Checks that the code is registered, then opens the first menu entry whose code equals it
     * exactly, so with duplicate codes the earliest entry wins. The scan uses equals, so case must
     * match the stored code. A registered code that is absent from the menu data only logs.
     */
    public void openMenuItemByCode(String menuItemCode) {
        hideKeyboard();
        if (ActivityRegistry.findItem(menuItemCode) == null) {
            CrashLog.logError("SP_FidelityAppBaseAct", "Codice activity non esiste: " + menuItemCode);
        } else {
            if (a_menudata == null) {
                a_menudata = loadMenuEntries();
                CrashLog.logWarning("SP_FidelityAppBaseAct","creo menu list perchè nulla");
            }

            for (int i = 0; i < a_menudata.size(); i++) {
                if (a_menudata.get(i).getCode().equals(menuItemCode)) {
                    openMenuItem(i);
                    return;
                }
            }
            CrashLog.logError("SP_FidelityAppBaseAct", "Codice activity non è nel menu: " + menuItemCode);
        }
    }

    /**
     * Each header button has a text and an icon variant and the setup methods show one of them, so
     * hiding removes both.
     */
    protected void hideActionButtons() {
        (findViewById(R.id.intestazione_actionButton)).setVisibility(View.GONE);
        (findViewById(R.id.intestazione_actionTextButton)).setVisibility(View.GONE);
    }

    protected void hideBackButtons() {
        (findViewById(R.id.intestazione_backTextButton)).setVisibility(View.GONE);
        (findViewById(R.id.intestazione_backButton)).setVisibility(View.GONE);
    }

    protected void hideRefreshButtons() {
        (findViewById(R.id.intestazione_refreshTextButton)).setVisibility(View.GONE);
        (findViewById(R.id.intestazione_refreshButton)).setVisibility(View.GONE);
    }

    protected void logout() {
        logoutWithMessage("");
    }

    /**
     * Returns to MainActivity with LOGOUT set to TRUE, adding ERRDESCR only for a non-empty
     * message; message must not be null. This activity finishes before MainActivity starts.
     */
    protected void logoutWithMessage(String message) {
        Intent i = new Intent(this, MainActivity.class);
        if (!message.equals("")) {
            i.putExtra("ERRDESCR", message);
        }
        i.putExtra("LOGOUT", "TRUE");
        finish();
        startActivity(i);
    }

    /**
     * A label in pref_tb08 takes priority and shows the text button. Otherwise the action icon is
     * shown, tinted with pref_cb08, or with lbl_cb06 when that preference is empty.
     */
    protected void setupActionButton() {
        String sTestoBottone = getPreferences().getString("pref_tb08", "");
        // refresh() runs on both branches, even when only the text button is shown.
        getHeaderButtonManager().actionIcon.refresh();
        String sColoreBottone = getPreferences().getString("pref_cb08", "").equals("") ? getString(R.string.lbl_cb06) : getPreferences().getString("pref_cb08", "");
        if (!sTestoBottone.equals("")) {
            Button btn = (Button) findViewById(R.id.intestazione_actionTextButton);
            btn.setVisibility(View.VISIBLE);
            btn.setTextColor(getCb06Color());
            btn.setText(sTestoBottone);
        } else {
            ImageButton btn = (ImageButton) findViewById(R.id.intestazione_actionButton);
            getHeaderButtonManager().actionIcon.loadInto(btn);
            // The colour string is R.string.lbl_prefcolor followed by the stored value; an empty
            // stored value takes lbl_cb06, as the text button's colour does. A malformed stored
            // value makes Color.parseColor throw, and nothing here catches it.
            btn.setColorFilter(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColoreBottone), android.graphics.PorterDuff.Mode.SRC_ATOP);
            btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tints the button's current drawable with the cb06 colour and sets it back. The layout must
     * supply a drawable, since a null one makes setColorFilter throw.
     */
    protected void setupAddButton() {
        ImageButton btn = (ImageButton) findViewById(R.id.intestazione_addButton);
        btn.setVisibility(View.VISIBLE);
        Drawable d = btn.getDrawable();
        d.setColorFilter(getCb06Color(), android.graphics.PorterDuff.Mode.SRC_ATOP);
        btn.setImageDrawable(d);
    }

    /**
     * Same pattern as setupActionButton, using pref_tb07 and pref_cb07 with an lbl_cb07 fallback.
     * The text variant keeps its layout text colour, since no setTextColor call is made here.
     */
    protected void setupBackButton() {
        String sTestoBottone = getPreferences().getString("pref_tb07", "");
        getHeaderButtonManager().backIcon.refresh();
        String sColoreBottone = getPreferences().getString("pref_cb07", "").equals("") ? getString(R.string.lbl_cb07) : getPreferences().getString("pref_cb07", "");
        if (!sTestoBottone.equals("")) {
            Button btn = (Button) findViewById(R.id.intestazione_backTextButton);
            btn.setVisibility(View.VISIBLE);
            btn.setText(sTestoBottone);
        } else {
            ImageButton btn = (ImageButton) findViewById(R.id.intestazione_backButton);
            getHeaderButtonManager().backIcon.loadInto(btn);
            btn.setColorFilter(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColoreBottone), android.graphics.PorterDuff.Mode.SRC_ATOP);
            btn.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A malformed background colour is logged and leaves the panel's colour unchanged instead of
     * crashing the caller.
     */
    public void applyBackgroundColor(ViewGroup layPanels) {
        try {
            layPanels.setBackgroundColor(getBackgroundColor());
        } catch (Exception ex) {
            CrashLog.logCaughtException("SP_FidelityAppBaseAct", "31-", ex);
        }
    }

    /**
     * Written with apply, which commits asynchronously; getSavedMenuIndex reads the value back.
     */
    public void saveMenuIndex(int idvoce) {
        SharedPreferences.Editor e = getPreferences().edit();
        e.putInt("pref_idmenu", idvoce);
        e.apply();
    }

    /**
     * Also recolours the title text and header background. A layout without these views, or a
     * malformed colour, is logged rather than thrown.
     */
    protected void setHeaderTitle(String sTitle) {
        try {
            TextView txt = (TextView) findViewById(R.id.intestazione_txtTitle);
            txt.setText(sTitle);
            txt.setTextColor(getHeaderTextColor());
            findViewById(R.id.intestazione_Header).setBackgroundColor(getHeaderColor());
        } catch (Exception ex) {
            CrashLog.logCaughtException("SP_FidelityAppBaseAct", "12-", ex);
        }
    }

    /**
     * A null or empty title shows sDefaultTitle instead.
     */
    protected void setHeaderTitleOrDefault(String sTitle, String sDefaultTitle) {
        try {
            TextView titolo = (TextView) findViewById(R.id.intestazione_txtTitle);
            titolo.setText((sTitle == null || sTitle.equals("")) ? sDefaultTitle : sTitle);
            titolo.setTextColor(getHeaderTextColor());
            findViewById(R.id.intestazione_Header).setBackgroundColor(getHeaderColor());
        } catch (Exception ex) {
            CrashLog.logCaughtException("SP_FidelityAppBaseAct", "11-", ex);
        }
    }

    /**
     * Shows a text or icon menu button in the same way as the other header setups (pref_tb06,
     * pref_cb06), then binds and fills the slide menu.
     */
    protected void setupMenuButton() {
        String sTestoBottone = getPreferences().getString("pref_tb06", "");
        getHeaderButtonManager().menuIcon.refresh();
        String sColoreBottone = getPreferences().getString("pref_cb06", "").equals("") ? getString(R.string.lbl_cb06) : getPreferences().getString("pref_cb06", "");
        if (!sTestoBottone.equals("")) {
            Button btn = (Button) findViewById(R.id.intestazione_menuTextButton);
            btn.setVisibility(View.VISIBLE);
            btn.setText(sTestoBottone);
        } else {
            ImageButton btn = (ImageButton) findViewById(R.id.intestazione_menuButton);
            getHeaderButtonManager().menuIcon.loadInto(btn);
            btn.setColorFilter(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColoreBottone), android.graphics.PorterDuff.Mode.SRC_ATOP);
            btn.setVisibility(View.VISIBLE);
        }

        try {
            mySlideMenu = findViewById(R.id.slideMenu_layout);
            int menuDuration;
            try {
                // pref_tad03 holds seconds as a decimal string; "0.25" gives 250 ms and "1.2345"
                // truncates to 1234. An empty or non-numeric value throws and takes the fallback
                // below.
                menuDuration = (int) (Double.parseDouble(getPreferences().getString("pref_tad03", "")) * 1000);
            } catch (Exception ex) {
                CrashLog.logCaughtException("SP_FidelityAppBaseAct", "15-", ex);
                // The fallback is AppConstants.DEFAULT_LIMIT seconds converted to milliseconds.
                menuDuration = AppConstants.DEFAULT_LIMIT.intValue() * 1000;
            }
            mySlideMenu.init(this, R.menu.activity_menu, this,
                    menuDuration);
            populateSlideMenu(mySlideMenu);
            // Set only after init and populate succeed; onOptionsItemSelected checks it before
            // forwarding the home button.
            menuCreated = true;
        } catch (Exception ex) {
            CrashLog.logCaughtException("SP_FidelityAppBaseAct", "16-", ex);
        }
    }

    /**
     * Same pattern with pref_tb09 and pref_cb09, falling back to lbl_cb06; the text variant is
     * coloured with cb06.
     */
    protected void setupRefreshButton() {
        String sTestoBottone = getPreferences().getString("pref_tb09", "");
        getHeaderButtonManager().refreshIcon.refresh();
        String sColoreBottone = getPreferences().getString("pref_cb09", "").equals("") ? getString(R.string.lbl_cb06) : getPreferences().getString("pref_cb09", "");
        if (!sTestoBottone.equals("")) {
            Button btn = (Button) findViewById(R.id.intestazione_refreshTextButton);
            btn.setVisibility(View.VISIBLE);
            btn.setTextColor(getCb06Color());
            btn.setText(sTestoBottone);
        } else {
            ImageButton btn = (ImageButton) findViewById(R.id.intestazione_refreshButton);
            getHeaderButtonManager().refreshIcon.loadInto(btn);
            btn.setColorFilter(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColoreBottone), android.graphics.PorterDuff.Mode.SRC_ATOP);
            btn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Read by onRestart and set through setRestartPending.
     */
    Boolean restartPending = false;

    public void setRestartPending(Boolean _restartPending) {
        restartPending = _restartPending;
    }

    /**
     * Every slide-menu selection opens the tapped entry by its position in the menu data, so two
     * entries with the same code each open with their own title and parameters.
     */
    @Override
    public void onSlideMenuItemSelected(SlideMenu.MenuEvent menuEvent) {
        hideKeyboard();
        openMenuItem(menuEvent.position);
    }

    /**
     * Returns true when the package manager resolves the name; NameNotFoundException means it is
     * not installed.
     */
    protected boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Passing 0 for both animations removes the closing transition.
     */
    @Override
    public void finish() { // Animation on transition
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Rebuilds the slide menu from a fresh read of menu_data and replaces a_menudata with it, so
     * event positions and list indices stay in step. Each stage logs its own failure, and a
     * failure inside one entry skips only that entry.
     */
    protected void populateSlideMenu(SlideMenu slideMenu) {
        try {
            slideMenu.setItemTextColor(getMenuTextColor());
            slideMenu.setButtonColor(getMenuButtonColor());
            slideMenu.setMenuBackgroundColor(getMenuBackgroundColor());
            slideMenu.setCategoryTextColor(getCfc03Color());
            slideMenu.setCategoryIconColor(getCfc03Color());
            slideMenu.setCategoryBackgroundColor(getCbc03Color());
            slideMenu.setSelectionColor(getScc03Color());
            slideMenu.clearItems();

            a_menudata = loadMenuEntries();
            // Called right before the loop reads connected.
            updateConnectionState();
            for (int ii = 0; ii < a_menudata.size(); ii++) {
                // Offline, only items flagged "S" are shown
                if (connected || a_menudata.get(ii).getAlwaysShow().equals("S")) {
                    String codeToUpper = a_menudata.get(ii).getCode().toUpperCase();
                    // Entries whose upper-cased code is registered, or whose code is empty, are
                    // added. An empty code gets no registry icon, so it has an icon only if its
                    // icon file loads.
                    if (ActivityRegistry.isKnownKey(codeToUpper)
                            || a_menudata.get(ii).getCode().equals("")
                            ) {
                        // This is the list index, not a count of added items. Skipped entries
                        // therefore leave gaps, and a selection still indexes a_menudata directly:
                        // if entry 1 is hidden offline, entry 2 still carries position 2.
                        int position = ii;
                        SlideMenu.MenuEvent ev = new SlideMenu.MenuEvent();
                        Drawable resIcon = null;
                        try {
                            // A custom icon file in app-private storage takes priority. If it is
                            // missing or fails to decode, the error is logged and the registry
                            // icon is tried instead.
                            if (!a_menudata.get(ii).getIconFile().equals("")) {
                                FileInputStream fis = openFileInput(a_menudata.get(ii).getIconFile());
                                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                                resIcon = new BitmapDrawable(getResources(), bitmap);
                            }
                        } catch (Exception ex) {
                            CrashLog.logCaughtException("SP_FidelityAppBaseAct", "2-", ex);
                        }
                        try {
                            if (resIcon == null) {
                                if (!codeToUpper.equals("")) {
                                    ActivityRegistryEntry registryEntry = ActivityRegistry.findItem(codeToUpper);
                                    if (registryEntry != null) {
                                        resIcon = getResources().getDrawable(registryEntry.getIconResId());
                                    } else {
                                        CrashLog.logError("SP_FidelityAppBaseAct", "menuItem null: "+codeToUpper);
                                    }
                                }
                            }
                            ev.position = position;
                            ev.icon = resIcon;
                            ev.label = a_menudata.get(ii).getLabel();
                            ev.code = a_menudata.get(ii).getCode();
                            ev.type = a_menudata.get(ii).getType();
                            ev.group = a_menudata.get(ii).getGroup();

                            // The description reuses the label.
                            ev.description = a_menudata.get(ii).getLabel();
                            ev.title = a_menudata.get(ii).getTitle();
                            ev.param01 = a_menudata.get(ii).getParam01();
                            ev.param02 = a_menudata.get(ii).getParam02();
                            ev.param03 = a_menudata.get(ii).getParam03();
                            ev.param04 = a_menudata.get(ii).getParam04();
                            ev.param05 = a_menudata.get(ii).getParam05();
                            ev.param06 = a_menudata.get(ii).getParam06();

                            ev.id = a_menudata.get(ii).getId();
                            ev.color = a_menudata.get(ii).getColor();

                            slideMenu.addItem(ev);
                        } catch (Exception ex) {
                            CrashLog.logCaughtException("SP_FidelityAppBaseAct", "3-", ex);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            CrashLog.logCaughtException("SP_FidelityAppBaseAct", "4-", ex);
        }
    }

    /**
     * The colour getters share one pattern: take the stored preference, or the string resource
     * when it is empty, prefix it with lbl_prefcolor and parse it with Color.parseColor, which
     * throws IllegalArgumentException on a malformed value. This one uses pref_bc01 with lbl_bc01.
     */
    public int getBc01Color() {
        String sColore = getPreferences().getString("pref_bc01", "").equals("") ? getString(R.string.lbl_bc01) : getPreferences().getString("pref_bc01", "");
        return Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColore);
    }

    /**
     * Category background colour for the slide menu: pref_cbc03, with lbl_cbc03 as fallback.
     */
    public int getCbc03Color() {
        String sColore = getPreferences().getString("pref_cbc03", "").equals("") ? getString(R.string.lbl_cbc03) : getPreferences().getString("pref_cbc03", "");
        return Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColore);
    }

    /**
     * Category text and icon colour for the slide menu: pref_cfc03, with lbl_cfc03 as fallback.
     */
    public int getCfc03Color() {
        String sColore = getPreferences().getString("pref_cfc03", "").equals("") ? getString(R.string.lbl_cfc03) : getPreferences().getString("pref_cfc03", "");
        return Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColore);
    }

    /**
     * Uses pref_bc02, with lbl_bc02 as fallback.
     */
    public int getBc02Color() {
        String sColore = getPreferences().getString("pref_bc02", "").equals("") ? getString(R.string.lbl_bc02) : getPreferences().getString("pref_bc02", "");
        return Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColore);
    }

    /**
     * Tints the add button and colours the action and refresh text buttons.
     */
    public int getCb06Color() {
        String sColore = getPreferences().getString("pref_cb06", "").equals("") ? getString(R.string.lbl_cb06) : getPreferences().getString("pref_cb06", "");
        return Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColore);
    }

    /**
     * Selection colour for the slide menu: pref_scc03, with lbl_scc03 as fallback.
     */
    public int getScc03Color() {
        String sColore = getPreferences().getString("pref_scc03", "").equals("") ? getString(R.string.lbl_scc03) : getPreferences().getString("pref_scc03", "");
        return Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColore);
    }

    /**
     * Used by applyBackgroundColor: pref_c02, with lbl_c02 as fallback.
     */
    public int getBackgroundColor() {
        String sColore = getPreferences().getString("pref_c02", "").equals("") ? getString(R.string.lbl_c02) : getPreferences().getString("pref_c02", "");
        return Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColore);
    }

    /**
     * Header bar background for both setHeaderTitle variants: pref_c01, with lbl_c01 as fallback.
     */
    public int getHeaderColor() {
        String sColore = getPreferences().getString("pref_c01", "").equals("") ? getString(R.string.lbl_c01) : getPreferences().getString("pref_c01", "");
        return Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColore);
    }

    /**
     * Empty click handlers that subclasses override for their own header actions.
     */
    public void onActionHeaderButtonClick(View view) {
    }

    public void onAddHeaderButtonClick(View view) {
    }

    /**
     * Only hides the keyboard; subclasses add any navigation.
     */
    public void onBackHeaderButtonClick(View view) {
        hideKeyboard();
    }

    @Override
    public void onBackPressed() {
        // Delegates to the base class's handleBackPress.
        handleBackPress();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mPref and ibHandler are set here, so header setup calls made before this point would get
        // a null ImageHandler.
        mPref = PreferenceManager.getDefaultSharedPreferences(this);
        ibHandler = new ImageHandler(this);
        // The tag is built from the class name relative to the package, for example
        // SP_MainActivity.
        CrashLog.setTag("SP_" + this.getLocalClassName());
        CrashLog.logInfo("SP_" + this.getLocalClassName(), "onCreate");
    }

    public void onMenuHeaderButtonClick(View view) {
        // mySlideMenu is null until setupMenuButton binds it, so a click before then throws.
        mySlideMenu.toggle();
    }

    Boolean menuCreated = false;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Once the menu exists, forwards the home button to the header menu button's click
        // handler; the item still goes to the superclass afterwards.
        if (menuCreated) {
            try {
                switch (item.getItemId()) {
                    case android.R.id.home:
                        (findViewById(R.id.intestazione_menuButton)).callOnClick();
                        break;
                }
            } catch (Exception ex) {
                CrashLog.logCaughtException("SP_FidelityAppBaseAct", "30-", ex);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public void onRefreshHeaderButtonClick(View view) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Relaunches with getIntent, so the new instance receives the same extras, and this
        // instance finishes.
        if (restartPending) {
            startActivity(getIntent());
            finish();
            hideKeyboard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the connection state each time the activity returns to the foreground.
        updateConnectionState();
    }

    /**
     * Slide menu button colour: pref_cc03, with lbl_cc03 as fallback.
     */
    public int getMenuButtonColor() {
        String sColore = getPreferences().getString("pref_cc03", "").equals("") ? getString(R.string.lbl_cc03) : getPreferences().getString("pref_cc03", "");
        return Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColore);
    }

    /**
     * Slide menu background: pref_c03, with lbl_c03 as fallback.
     */
    public int getMenuBackgroundColor() {
        String sColore = getPreferences().getString("pref_c03", "").equals("") ? getString(R.string.lbl_c03) : getPreferences().getString("pref_c03", "");
        return Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColore);
    }

    /**
     * Uses pref_fc02, with lbl_fc02 as fallback.
     */
    public int getFc02Color() {
        String sColore = getPreferences().getString("pref_fc02", "").equals("") ? getString(R.string.lbl_fc02) : getPreferences().getString("pref_fc02", "");
        return Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColore);
    }

    /**
     * Header title text colour: pref_fc01, with lbl_fc01 as fallback.
     */
    public int getHeaderTextColor() {
        String sColore = getPreferences().getString("pref_fc01", "").equals("") ? getString(R.string.lbl_fc01) : getPreferences().getString("pref_fc01", "");
        return Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColore);
    }

    @Override
    public void startActivity(Intent intent) { // Animation on transition
        // Every launch through this class, including openMenuItem and logout, runs without a
        // transition animation.
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) { // Animation on transition
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(0, 0);
    }

    public int getMenuTextColor() {
        String sColore = getPreferences().getString("pref_fc03", "").equals("") ? getString(R.string.lbl_fc03) : getPreferences().getString("pref_fc03", "");
        return Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + sColore);
    }

    public int getSavedMenuIndex() {
        // getInt needs a default, so -123 marks a missing preference. In that case 1 is returned
        // and openSavedMenuItem opens the second entry.
        int idvoce = getPreferences().getInt("pref_idmenu", -123);
        if (idvoce == -123) {
            CrashLog.logError("SP_FidelityAppBaseAct","pref_idmenu vuoto");
            idvoce = 1;
        }
        return idvoce;
    }

    protected String getHeaderTitle() {
        // Throws when the layout has no title view.
        return ((TextView) findViewById(R.id.intestazione_txtTitle)).getText().toString();
    }

    public ImageHandler getHeaderButtonManager() {
        return ibHandler;
    }

    /**
     * Rows in menu_data are separated by ";_;" and fields by ";-;". The -1 limit keeps trailing
     * empty fields, so a 15-field row whose last ten fields are empty still yields one CacheItem.
     * Rows with fewer than 15 fields are logged and skipped, and fields past the fifteenth are
     * ignored. On any exception the list holds whatever was added before it, which is empty if the
     * read itself failed.
     */
    protected List<CacheItem> loadMenuEntries() {
        List<CacheItem> a_tmpdata = new LinkedList<>();
        try {
            String fData = readFileText("menu_data");
            String[] fDataRows = fData.split(";_;");
            // An empty file splits into one empty row, so this check stops it being logged as a
            // short row and returns an empty list.
            if (fData.length() > 0) {
                for (String fDataRow : fDataRows) {
                    String[] fields = fDataRow.split(";-;", -1);
                    if (fields.length>14){
                        a_tmpdata.add(new CacheItem(fields[0],fields[1],fields[2],fields[3],fields[4],fields[5],fields[6],fields[7],fields[8],fields[9],fields[10],fields[11],fields[12],fields[13],fields[14]));
                    }else{
                        CrashLog.logError("SP_FidelityAppBaseAct","a_menudata.length:"+fields.length);
                    }
                }
            }
        } catch (Exception ex) {
            CrashLog.logCaughtException("SP_FidelityAppBaseAct", "1-", ex);
        }
        return a_tmpdata;
    }

    protected SharedPreferences getPreferences() {
        // Lets preference and colour reads work even before onCreate has set mPref.
        return mPref != null ? mPref : PreferenceManager.getDefaultSharedPreferences(this);
    }

    public int getSlideDuration() {
        try {
            // pref_durationslide must hold a whole number. A missing value uses DEFAULT_LIMIT's
            // string form, and any parse failure is logged and returns 5.
            String durata = getPreferences().getString("pref_durationslide", AppConstants.DEFAULT_LIMIT.toString());
            return Integer.parseInt(durata);
        } catch (Exception ex) {
            CrashLog.logCaughtException("SP_FidelityAppBaseAct", "40-", ex);
            return 5;
        }
    }
}
