/*
 * Shows coupons fetched from the host under up to five filter tabs and opens a detail screen for
 * the chosen coupon. onCreate builds the tabs from the pipe-separated names in PARAM05 and codes
 * in PARAM06, or hides the tab bar and loads code "01" when either is missing. loadCoupons clears
 * the shared coupons list, highlights a button and starts a COUPONLIST HostRequestTask. The reply
 * arrives in onDocumentParsedWithDialog, which parses it, fills the list and wires row taps. The
 * busy flag is set by tab taps and cleared at the end of each callback, so taps made while a tab
 * load is pending are dropped.
 */
package it.nbf.sweetkissfidelity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.CouponItem;
import it.nbf.sweetkissfidelity.applibrary.CouponListParser;
import it.nbf.sweetkissfidelity.applibrary.RequestParam;
import it.nbf.sweetkissfidelity.applibrary.HostRequestTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

public class CouponActivity extends FidelityBaseActivity {

    private ListView couponList;
    private Button filterButton1;
    private Button filterButton2;
    private Button filterButton3;
    private Button filterButton4;
    private Button filterButton5;
    /**
     * Filter codes sent to loadCoupons by the matching button; a slot stays null when PARAM06 has
     * fewer entries than there are buttons.
     */
    private String filterCode1;
    private String filterCode2;
    private String filterCode3;
    private String filterCode4;
    private String filterCode5;
    private TextView emptyLabel;
    private HostRequestTask couponTask;
    /**
     * Parser of the last COUPONLIST reply; its rows back the adapter, and its next-block number
     * feeds the paging request made from a row tap.
     */
    private CouponListParser couponData;
    /**
     * Shared with CouponListParser on every reply; loadCoupons clears it for a fresh filter, but a
     * next-block request does not clear it.
     */
    private List<CouponItem> coupons = new LinkedList<CouponItem>();
    private CouponItem selectedCoupon;
    /**
     * Guards the tab click handlers only; loads started from onCreate or from a next-block row
     * never set it, but every parse callback resets it.
     */
    private Boolean busy = false;
    /**
     * Stays null when PARAM04 is an empty string; it is read only when the adapter is built in the
     * parse callback.
     */
    private String sectionCode;
    /**
     * 1 to 5 for the button last loaded, 0 before any; passed to the detail screen as a two-digit
     * string so a CouponActivity started with it can restore the tab.
     */
    private Integer lastSearchedTab = 0;
    private SharedPreferences preferences3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_layout);

        // The preference read below falls back to a resource default, so a missing key still
        // yields a colour hex for the filter bar and divider.
        preferences3 = PreferenceManager.getDefaultSharedPreferences(this);

        //PREFERENCES
        String colorBg = preferences3.getString("pref_bc02", getResources().getString(R.string.lbl_bc02));
        String colorBgText = preferences3.getString("pref_cbc03", getString(R.string.lbl_cbc03));

        filterButton1 = (Button) findViewById(R.id.coupon_btnFiltro1);
        filterButton2 = (Button) findViewById(R.id.coupon_btnFiltro2);
        filterButton3 = (Button) findViewById(R.id.coupon_btnFiltro3);
        filterButton4 = (Button) findViewById(R.id.coupon_btnFiltro4);
        filterButton5 = (Button) findViewById(R.id.coupon_btnFiltro5);

        couponList = (ListView) findViewById(R.id.lst_coupon);

        emptyLabel = (TextView)findViewById(R.id.coupon_lblEmpty);
        LinearLayout layoutfiltri = (LinearLayout) findViewById(R.id.coupon_lytFiltri);
        LinearLayout layoutPrincipale = (LinearLayout) findViewById(R.id.coupon_Layout);

        coupons.clear();

        setHeaderTitleOrDefault(getIntent().getStringExtra("TITOLO"), getResources().getString(R.string.title_info));

        applyBackgroundColor(layoutPrincipale);

        setupMenuButton();

        setListDividerColor(couponList, colorBgText, 1);

        // The filter bar's background must be a GradientDrawable for this cast; its fill is the
        // lbl_prefcolor string followed by the preference hex, parsed as one colour.
        GradientDrawable bgShape = (GradientDrawable)layoutfiltri.getBackground();
        bgShape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorBg));

        // Both the names and the codes extras must be present and non-empty to show the tabs;
        // otherwise the default code "01" is loaded with no tab bar.
        if (getIntent().getStringExtra("PARAM05") == null || getIntent().getStringExtra("PARAM05").equals("") || getIntent().getStringExtra("PARAM06") == null || getIntent().getStringExtra("PARAM06").equals("")) {
            layoutfiltri.setVisibility(View.GONE);
            loadCoupons("01"); //DEFAULT
        }
        else {
            try {
                // Index 0 matches no case in applyThemeToButtons, so this call leaves every button
                // as it is.
                applyThemeToButtons(0, bgShape, filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                // The -1 limit keeps trailing empty fields, so "A|B|" yields three names, with an
                // empty third one.
                String[] filterNames = getIntent().getStringExtra("PARAM05").split("\\|", -1);
                String[] filterCodes = getIntent().getStringExtra("PARAM06").split("\\|", -1);

                // Each code goes to the first button not yet visible, in order 1 to 5; codes
                // beyond the fifth find no free button and are skipped. An exception on one entry,
                // such as a names array shorter than the codes array, is swallowed and the loop
                // moves on.
                for(int i = 0; i < filterCodes.length; i ++) {
                    try {
                        if (filterButton1.getVisibility() != View.VISIBLE) {
                            filterButton1.setVisibility(View.VISIBLE);
                            filterButton1.setText(filterNames[i]);
                            filterCode1 = filterCodes[i];
                        } else if (filterButton2.getVisibility() != View.VISIBLE) {
                            filterButton2.setVisibility(View.VISIBLE);
                            filterButton2.setText(filterNames[i]);
                            filterCode2 = filterCodes[i];
                        } else if (filterButton3.getVisibility() != View.VISIBLE) {
                            filterButton3.setVisibility(View.VISIBLE);
                            filterButton3.setText(filterNames[i]);
                            filterCode3 = filterCodes[i];
                        } else if (filterButton4.getVisibility() != View.VISIBLE) {
                            filterButton4.setVisibility(View.VISIBLE);
                            filterButton4.setText(filterNames[i]);
                            filterCode4 = filterCodes[i];
                        } else if (filterButton5.getVisibility() != View.VISIBLE) {
                            filterButton5.setVisibility(View.VISIBLE);
                            filterButton5.setText(filterNames[i]);
                            filterCode5 = filterCodes[i];
                        }
                    } catch(Exception ex) { }
                }

                String filterToLoad;
                // The saved tab string does two jobs here: parsed it selects the highlighted
                // button, and unparsed it is the code handed to loadCoupons. For example, "03"
                // sets tab 3 and loads "03", which takes the default branch with v01=R.
                if (getIntent().hasExtra("LASTSEARCHEDTAB")) {
                    lastSearchedTab = Integer.parseInt(getIntent().getStringExtra("LASTSEARCHEDTAB"));
                    applyThemeToButtons(lastSearchedTab, (GradientDrawable)filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                    filterToLoad = getIntent().getStringExtra("LASTSEARCHEDTAB");
                }
                else {
                    // Without a saved tab, the first button's code is loaded and tab 1 is
                    // recorded.
                    filterToLoad = filterCode1; //DEFAULT
                    lastSearchedTab = 1;
                }

                loadCoupons(filterToLoad);

            } catch (Exception ex) { }
        }

        // The connection check runs after the first load has already been started; it only decides
        // whether tab listeners are attached or the offline alert is shown.
        updateConnectionState();
        if (connected) {

            // Each handler ignores taps while busy, records its tab number and loads its own code;
            // busy is cleared again in onDocumentParsedWithDialog.
            filterButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!busy) {
                        busy = true;
                        lastSearchedTab = 1;
                        loadCoupons(filterCode1);
                    }
                }
            });

            filterButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!busy) {
                        busy = true;
                        lastSearchedTab = 2;
                        loadCoupons(filterCode2);
                    }
                }
            });

            filterButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!busy) {
                        busy = true;
                        lastSearchedTab = 3;
                        loadCoupons(filterCode3);
                    }
                }
            });

            filterButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!busy) {
                        busy = true;
                        lastSearchedTab = 4;
                        loadCoupons(filterCode4);
                    }
                }
            });

            filterButton5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!busy) {
                        busy = true;
                        lastSearchedTab = 5;
                        loadCoupons(filterCode5);
                    }
                }
            });
        }
        else {
            // When offline, no tab listeners are attached, so the buttons stay inert for the life
            // of this activity.
            AlertDialog infoAlert = new AlertDialog.Builder(this).create();
            infoAlert.setMessage(getString(R.string.msg_alert_offline_ko));
            infoAlert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                }
            });
            infoAlert.show();
        }

        // A missing PARAM04 makes equals throw on null, which the catch turns into the fallback
        // section "21"; an empty one leaves sectionCode untouched.
        try {
            if (!getIntent().getStringExtra("PARAM04").equals("")) {
                sectionCode = getIntent().getStringExtra("PARAM04");
            }
        }
        catch(Exception ex) {
            sectionCode = "21";
        }
    }

    /**
     * Result callback for the host request. It parses COUPONLIST replies into a new adapter, shows
     * codErr when result is false, and shows a generic error on any exception. Replies with other
     * tags are ignored. busy is reset after all paths.
     */
    @Override
    public void onDocumentParsedWithDialog(Boolean result, Document xmlDocument, final String tag, String codErr, ProgressDialog progress) {
        try {
            progress.dismiss();

            if (result) {
                if (tag.equals("COUPONLIST")) {
                    // Passing the activity's coupons list lets a next-block reply build on rows
                    // already loaded, since only loadCoupons clears that list.
                    couponData = new CouponListParser(xmlDocument, this, coupons);
                    if (couponData.isSuccess()) {
                        // sectionCode is given to the adapter for every row set, including
                        // next-block replies.
                        CouponAdapter adapter = new CouponAdapter(this, R.layout.couponrow_layout, couponData.getCoupons(), sectionCode);
                        couponList.setAdapter(adapter);

                        // The item listener is attached only when there are rows; with none, the
                        // empty label becomes the list's empty view.
                        if (couponData.getCoupons().size() > 0) {
                            AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    selectedCoupon = (CouponItem) parent.getItemAtPosition(position);
                                    // a row flagged "N" requests the next block of coupons
                                    if (selectedCoupon.getRowType().equals("N")) {
                                        List<RequestParam> params = new ArrayList<RequestParam>();
                                        // The next-block number comes from the current parser, so
                                        // this tap must follow a successful parse.
                                        params.add(new RequestParam("nbloc", couponData.getNextBlock().toString()));
                                        couponData.getCoupons().remove(position);
                                        // A failed construction is retried once with the same
                                        // arguments; a second failure propagates out of the click
                                        // handler.
                                        try {
                                            couponTask = new HostRequestTask(CouponActivity.this, "COUPONLIST", params);
                                        } catch (Exception e) {
                                            couponTask = new HostRequestTask(CouponActivity.this, "COUPONLIST", params);
                                        }
                                        couponTask.disableDialog();
                                        // The running request is kept in the inherited task field;
                                        // busy is not set for this request.
                                        task = couponTask.execute();
                                    } else {
                                        // Every coupon field, the six PARAM extras and the current
                                        // tab are forwarded, and this activity finishes, so coming
                                        // back depends on the detail screen starting
                                        // CouponActivity again with these values.
                                        Intent intent = new Intent(CouponActivity.this, CouponDetailActivity.class);
                                        intent.putExtra("TITLE", getHeaderTitle());
                                        intent.putExtra("CODICE", selectedCoupon.getCode());
                                        intent.putExtra("TITOLO", selectedCoupon.getTitle());
                                        intent.putExtra("SOTTOTITOLO", selectedCoupon.getSubtitle());
                                        intent.putExtra("BARCODE", selectedCoupon.getBarcode());
                                        intent.putExtra("TIPO", selectedCoupon.getType());
                                        intent.putExtra("PREZZOINTERO", selectedCoupon.getFullPrice());
                                        intent.putExtra("PREZZOSCONTATO", selectedCoupon.getDiscountedPrice());
                                        intent.putExtra("PUBBLICITA", selectedCoupon.getAdvertising());
                                        intent.putExtra("PERCSCONTO", selectedCoupon.getDiscountPercent());
                                        intent.putExtra("VALIDITA", selectedCoupon.getValidity());
                                        intent.putExtra("CAP", selectedCoupon.getPostalCode());
                                        intent.putExtra("CITTA", selectedCoupon.getCity());
                                        intent.putExtra("PROV", selectedCoupon.getProvince());
                                        intent.putExtra("IMMAGINE", selectedCoupon.getImage());
                                        intent.putExtra("IMMAGINI", selectedCoupon.getImages());
                                        intent.putExtra("DESCR", selectedCoupon.getDescription());
                                        intent.putExtra("PDV", selectedCoupon.getPointOfSale());
                                        intent.putExtra("URL", selectedCoupon.getUrl());
                                        intent.putExtra("STATOCOUPON", selectedCoupon.getCouponStatus());
                                        intent.putExtra("PARAM01", getIntent().getStringExtra("PARAM01"));
                                        intent.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
                                        intent.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
                                        intent.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
                                        intent.putExtra("PARAM05", getIntent().getStringExtra("PARAM05"));
                                        intent.putExtra("PARAM06", getIntent().getStringExtra("PARAM06"));
                                        intent.putExtra("PREVACT", "C");
                                        // Zero-padded so onCreate can both parse it and use it as
                                        // a code string, for example tab 2 becomes "02".
                                        intent.putExtra("LASTSEARCHEDTAB", String.format("%02d", lastSearchedTab));

                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            };
                            couponList.setOnItemClickListener(clickListener);
                        } else {
                            emptyLabel.setVisibility(View.VISIBLE);
                            couponList.setEmptyView(emptyLabel);
                        }
                    }
                }
            } else {
                AlertDialog infoAlert = new AlertDialog.Builder(this).create();
                infoAlert.setMessage(codErr);
                infoAlert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                });
                infoAlert.show();
            }

        } catch (Exception ex) {
            // The progress dialog is dismissed again here because the exception may have been
            // thrown before the first dismiss ran.
            progress.dismiss();
            AlertDialog infoAlert = new AlertDialog.Builder(this).create();
            infoAlert.setMessage(getString(R.string.lbl_erroreope));
            infoAlert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                }
            });
            infoAlert.show();
        }
        // Runs after both the normal path and the error path, so tab taps are accepted again once
        // any reply has been handled.
        busy = false;
    }

    /**
     * Starts a fresh first-block COUPONLIST request for a filter code. filterCd must parse as an
     * integer, because its value also chooses the highlighted button: "01" highlights button 1
     * whichever button was tapped.
     */
    public void loadCoupons(String filterCd) {
        // The list and adapter are emptied first so old rows cannot be tapped while the new block
        // loads.
        coupons.clear();
        couponList.setAdapter(null);
        List<RequestParam> params = new ArrayList<RequestParam>();
        // nbloc 1 always requests the first block; later blocks are requested only from the "N"
        // row.
        params.add(new RequestParam("nbloc", new Integer(1).toString()));

        emptyLabel.setVisibility(View.GONE);
        prepareReload();

        // A value outside 1 to 5, such as "07", leaves the buttons' colours unchanged.
        applyThemeToButtons(Integer.valueOf(filterCd), (GradientDrawable)filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

        // Only "01" maps to v01=U; every other code, including "02", sends R.
        switch(filterCd) {
            case "01":
                params.add(new RequestParam("v01", "U"));
                break;
            case "02":
                params.add(new RequestParam("v01", "R"));
                break;
            default:
                params.add(new RequestParam("v01", "R"));
                break;
        }

        // As in the row-tap path, construction is retried once and a second failure propagates to
        // the caller.
        try {
            couponTask = new HostRequestTask(this, "COUPONLIST", params);
        } catch (Exception e) {
            couponTask = new HostRequestTask(this, "COUPONLIST", params);
        }
        // With the task's own dialog disabled, the ProgressDialog handed to the callback is the
        // only one dismissed here.
        couponTask.disableDialog();
        couponTask.execute();
    }

    /**
     * Colours the active button with the preference colour as fill and EDEDED as text, and the
     * other four with those colours swapped. Each case fetches every button's own GradientDrawable
     * background, so the buttons must use that drawable type.
     */
    @Override
    public void applyThemeToButtons(Integer activeButton, GradientDrawable shape, Button b1, Button b2, Button b3, Button b4, Button b5) {
        // Preferences are read again on each call, so a colour changed since onCreate is picked up
        // at the next tab switch.
        preferences3 = PreferenceManager.getDefaultSharedPreferences(this);

        try {
            String colorButtonBg = preferences3.getString("pref_bc02", getResources().getString(R.string.lbl_bc02));
            // Fixed hex for the inactive fill and the active text; like the preference value, it
            // is prefixed with lbl_prefcolor before parsing.
            String colorButtonFontColor = "EDEDED";

            // A null activeButton fails on unboxing inside the try and is swallowed, like a colour
            // string that does not parse, so the buttons may be left partly themed.
            switch(activeButton) {
                case 1:
                    shape = (GradientDrawable)b1.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));
                    b1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));

                    shape = (GradientDrawable)b2.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));

                    shape = (GradientDrawable)b3.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));

                    shape = (GradientDrawable)b4.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));

                    shape = (GradientDrawable)b5.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));
                    break;
                case 2:
                    shape = (GradientDrawable)b1.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));

                    shape = (GradientDrawable)b2.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));
                    b2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));

                    shape = (GradientDrawable)b3.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));

                    shape = (GradientDrawable)b4.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));

                    shape = (GradientDrawable)b5.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));
                    break;
                case 3:
                    shape = (GradientDrawable)b1.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));

                    shape = (GradientDrawable)b2.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));

                    shape = (GradientDrawable)b3.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));
                    b3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));

                    shape = (GradientDrawable)b4.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));

                    shape = (GradientDrawable)b5.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));
                    break;
                case 4:
                    shape = (GradientDrawable)b1.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));

                    shape = (GradientDrawable)b2.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));

                    shape = (GradientDrawable)b3.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));

                    shape = (GradientDrawable)b4.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));
                    b4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));

                    shape = (GradientDrawable)b5.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));
                    break;
                case 5:
                    shape = (GradientDrawable)b1.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));

                    shape = (GradientDrawable)b2.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));

                    shape = (GradientDrawable)b3.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b3.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));

                    shape = (GradientDrawable)b4.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    b4.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));

                    shape = (GradientDrawable)b5.getBackground();
                    shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonBg));
                    b5.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+colorButtonFontColor));
                    break;
                // 0 and any index above 5 change nothing; onCreate relies on this when it passes
                // 0.
                default:
                    break;
            }
        } catch(Exception ex) {

        }
    }
}
