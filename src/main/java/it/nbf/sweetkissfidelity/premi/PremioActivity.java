/*
 * Shows a reward list for one menu entry, fetched from the host page by page and narrowed by up to
 * five filter buttons. onCreate builds the PremioParam session, fills the filter buttons from its
 * filter codes and labels, and sends the first PREMIOLIST request through loadPremiList.
 * onDocumentParsedWithDialog handles responses with that action: it parses each one with the
 * shared premiItems list and puts a fresh adapter on the list. Tapping a row of type N sends the
 * request again for the current filter, with the page number held by the last parser. Tapping a
 * row of type S opens the next step of the redemption flow. The busy flag, selectedFilter and
 * itemOffset carry state between taps and responses.
 */
package it.nbf.sweetkissfidelity.premi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.FidelityBaseActivity;
import it.nbf.sweetkissfidelity.applibrary.CacheItem;
import it.nbf.sweetkissfidelity.applibrary.NoScrollListView;
import it.nbf.sweetkissfidelity.applibrary.PremioItem;
import it.nbf.sweetkissfidelity.applibrary.PremioParser;
import it.nbf.sweetkissfidelity.applibrary.RequestParam;
import it.nbf.sweetkissfidelity.applibrary.HostRequestTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

public class PremioActivity extends FidelityBaseActivity {

    /**
     * Rebuilt from each PREMIOLIST response; its page number feeds the nbloc parameter of the next
     * request and is reset to 1 on a filter tap. Until the first response arrives it is null, so
     * those calls throw and fall back on their catch blocks.
     */
    private PremioParser premiParser;

    private Button filterButton1;
    private Button filterButton2;
    private Button filterButton3;
    private Button filterButton4;
    private Button filterButton5;
    /**
     * filterCode1 to filterCode5 pair with filterButton1 to filterButton5 and hold the code each
     * button sends; a button that got no menu entry keeps a null code.
     */
    private String filterCode1;
    private String filterCode2;
    private String filterCode3;
    private String filterCode4;
    private String filterCode5;
    private NoScrollListView premiList;
    private TextView emptyLabel;

    /**
     * Set only by a filter tap and cleared at the end of onDocumentParsedWithDialog whatever the
     * outcome, so further filter taps are ignored while that request is pending.
     */
    private Boolean busy = false;
    private GradientDrawable filterBackground;
    /**
     * Index 0 to 4 of the last tapped filter button; it picks which filterCode a type N row
     * reloads.
     */
    private Integer selectedFilter = 0;
    /**
     * List position scrolled to after each response; reset to 0 on a filter tap and grown by about
     * one page size on each type N tap.
     */
    private Integer itemOffset = 0;
    PremioItem selectedPremio;
    PremioParam session;
    /**
     * The same list instance is handed to every PremioParser and is cleared only in onCreate and
     * on a filter tap.
     */
    private List<PremioItem> premiItems = new LinkedList<>();

    /**
     * Only action PREMIOLIST is acted on; any other valid action just dismisses the dialog and
     * clears busy.
     */
    @Override
    public void onDocumentParsedWithDialog(Boolean valid, Document document, String action, String errorMessage, ProgressDialog progressDialog) {

        try {
            // Nasconde il dialog di caricamento
            progressDialog.dismiss();

            if (valid) {

                if (action.equals("PREMIOLIST")) {
                    this.premiParser = new PremioParser(document, this, this.premiItems);
                    if (this.premiParser.isSuccess()) {
                        this.premiList.setVisibility(View.VISIBLE);
                        // Each successful response gets a new adapter over the parser's items,
                        // replacing the previous one, with the session's points type passed along.
                        PremioRowAdapter rowAdapter = new PremioRowAdapter(this, R.layout.premirow_layout, this.premiParser.getItems(), this.session.getPuntiType());
                        this.premiList.setAdapter(rowAdapter);
                        try {
                            // Scrolls to itemOffset, which type N taps advance; any failure here
                            // is ignored so the list still shows.
                            this.premiList.setSelection(this.itemOffset);
                        } catch (Exception ex) {
                        }

                        if (this.premiParser.getItems().size() > 0) {
                            AdapterView.OnItemClickListener premioClickHandler = new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView parent, View v, int position, long id) {
                                    // The row's type decides the action: N and S are handled, and
                                    // any other value makes the tap do nothing.
                                    selectedPremio = (PremioItem)parent.getItemAtPosition(position);

                                    if (selectedPremio.getType().equals("N")) {
                                        // The N row is dropped from the parser's items, then the
                                        // request goes out with the code of the filter that
                                        // produced the current list.
                                        premiParser.getItems().remove(position);
                                        switch (selectedFilter) {
                                            case 0:
                                                loadPremiList(filterCode1);
                                                break;
                                            case 1:
                                                loadPremiList(filterCode2);
                                                break;
                                            case 2:
                                                loadPremiList(filterCode3);
                                                break;
                                            case 3:
                                                loadPremiList(filterCode4);
                                                break;
                                            case 4:
                                                loadPremiList(filterCode5);
                                                break;
                                        }
                                        // The offset grows by the page size, one less when the
                                        // parser's page is 2: with a page size of 10, a tap on
                                        // page 2 moves it from 0 to 9, and a later tap on page 3
                                        // moves it to 19. It changes after the request is sent,
                                        // and setSelection reads it once the response is handled.
                                        if (premiParser.getPage() == 2) {
                                            itemOffset += premiParser.getPageSize() - 1;
                                        } else {
                                            itemOffset += premiParser.getPageSize();
                                        }

                                    } else if (selectedPremio.getType().equals("S")) {
                                        // Order matters: a credit session goes straight to the
                                        // detail screen; otherwise an existing note leads to the
                                        // note list, a needed note to note entry, and only action
                                        // code S reaches the summary, while any other action code
                                        // leaves the tap without effect.
                                        Class nextActivity;

                                        if (session.isCredit()) {
                                            nextActivity = PremioDettaglioActivity.class;
                                        } else if (session.hasNote(selectedPremio)) {
                                            nextActivity = PremioNoteListActivity.class;
                                        } else if (session.needsNote(selectedPremio)) {
                                            nextActivity = PremioNotaActivity.class;
                                        } else {
                                            if (!selectedPremio.getActionCode().equals("S")) { return; }
                                            nextActivity = PremioRiepilogoActivity.class;
                                        }

                                        Intent intent = new Intent(PremioActivity.this, nextActivity);
                                        // The session and the chosen item both travel as extras to
                                        // whichever screen was picked.
                                        intent.putExtra(PremioParam.EXTRA_PARAM, session);
                                        intent.putExtra(PremioParam.EXTRA_PREMIO, selectedPremio);
                                        startActivity(intent);
                                        // The list is hidden but keeps its layout space once the
                                        // next screen starts.
                                        premiList.setVisibility(View.INVISIBLE);
                                    }
                                }
                            };

                            this.premiList.setOnItemClickListener(premioClickHandler);
                        } else {

                            // With no items the empty label is shown and registered as the list's
                            // empty view, and no row click listener is set.
                            emptyLabel.setVisibility(View.VISIBLE);
                            premiList.setEmptyView(emptyLabel);

                        }
                    }
                }

            } else {
                // A response marked invalid shows the host's error message in a dialog whose only
                // button closes it.
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage(errorMessage);
                alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }

        } catch (Exception ex) {
            // Any exception while handling the response dismisses the dialog again and shows the
            // generic operation error instead.
            progressDialog.dismiss();
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(this.getString(R.string.lbl_erroreope));
            alertDialog.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }

        // Reached after the success, error and exception paths alike, so filter taps are enabled
        // again even when the response failed.
        busy = false;
    }

    /**
     * Sends a PREMIOLIST request with the page as nbloc plus one flag chosen by the filter code:
     * 01 adds v01=S and so on up to 05 with v05=S. A code outside 01 to 05 sends nothing, and a
     * null code throws inside the try and is swallowed, so nothing is sent then either.
     */
    public void loadPremiList(String filterCode) {
        try {

            List<RequestParam> requestParamList = new ArrayList<>();
            RequestParam nbloc;
            // Before the first response the parser is null and the page falls back to 1; after a
            // filter tap it is the 1 set there, and after a type N tap it is whatever page the
            // last parser holds.
            try {
                nbloc = new RequestParam("nbloc", premiParser.getPage().toString());
            } catch (Exception ex) {
                nbloc = new RequestParam("nbloc", "1");
            }
            requestParamList.add(nbloc);
            if (filterCode.equals("01")) {
                requestParamList.add(new RequestParam("v01", "S"));
                new HostRequestTask(this, "PREMIOLIST", requestParamList, false).execute();
            } else if (filterCode.equals("02")) {
                requestParamList.add(new RequestParam("v02", "S"));
                new HostRequestTask(this, "PREMIOLIST", requestParamList, false).execute();
            } else if (filterCode.equals("03")) {
                requestParamList.add(new RequestParam("v03", "S"));
                new HostRequestTask(this, "PREMIOLIST", requestParamList, false).execute();
            } else if (filterCode.equals("04")) {
                requestParamList.add(new RequestParam("v04", "S"));
                new HostRequestTask(this, "PREMIOLIST", requestParamList, false).execute();
            } else if (filterCode.equals("05")) {
                requestParamList.add(new RequestParam("v05", "S"));
                new HostRequestTask(this, "PREMIOLIST", requestParamList, false).execute();
            }
        } catch (Exception ex) { }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.premi_layout);

        filterButton1 = (Button)this.findViewById(R.id.premi_btnFiltro1);
        filterButton2 = (Button)this.findViewById(R.id.premi_btnFiltro2);
        filterButton3 = (Button)this.findViewById(R.id.premi_btnFiltro3);
        filterButton4 = (Button)this.findViewById(R.id.premi_btnFiltro4);
        filterButton5 = (Button)this.findViewById(R.id.premi_btnFiltro5);
        LinearLayout filterLayout = (LinearLayout) this.findViewById(R.id.premi_lytFiltri);
        premiList = (NoScrollListView)this.findViewById(R.id.lst_premi);
        emptyLabel = (TextView)this.findViewById(R.id.premi_lblEmpty);
        LinearLayout mainLayout = (LinearLayout)this.findViewById(R.id.premi_Layout);

        premiItems.clear();

        // A menu item in the intent starts a new session from it; without one the shared session
        // is reused and its note text cleared.
        CacheItem menuItem = getIntent().getParcelableExtra("PARCELLED_EXTRAPARAM_MENUITEM");
        if (menuItem == null) {
            session = PremioParam.getOrCreate(this);
            session.clearNoteText();
        } else {
            session = new PremioParam(menuItem, this);
        }
        setHeaderTitle(session.getPremioCode());

        applyBackgroundColor(mainLayout);
        setupMenuButton();
        setRestartPending(true);

        try {
            // Filter buttons are built only when both arrays are non-empty. filterCodes holds the
            // codes and filterLabels holds the labels, paired by index.
            if (session.getFilterCodes().length > 0 && session.getFilterLabels().length > 0) {
                try {
                    applyThemeToButtons(0, filterBackground, filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                    //assegna le etichette ai pulsanti di filtro come da menu
                    for (int i=0; i < session.getFilterCodes().length; i++) {
                        // Each entry fills the first button that is still not visible. Entries
                        // beyond the fifth are ignored, and an index missing from filterLabels
                        // skips that entry.
                        try {
                            if (filterButton1.getVisibility() != View.VISIBLE) {
                                filterButton1.setText(session.getFilterLabels()[i]);
                                filterButton1.setVisibility(View.VISIBLE);
                                filterCode1 = session.getFilterCodes()[i];
                            } else if (filterButton2.getVisibility() != View.VISIBLE) {
                                filterButton2.setText(session.getFilterLabels()[i]);
                                filterButton2.setVisibility(View.VISIBLE);
                                filterCode2 = session.getFilterCodes()[i];
                            } else if (filterButton3.getVisibility() != View.VISIBLE) {
                                filterButton3.setText(session.getFilterLabels()[i]);
                                filterButton3.setVisibility(View.VISIBLE);
                                filterCode3 = session.getFilterCodes()[i];
                            } else if (filterButton4.getVisibility() != View.VISIBLE) {
                                filterButton4.setText(session.getFilterLabels()[i]);
                                filterButton4.setVisibility(View.VISIBLE);
                                filterCode4 = session.getFilterCodes()[i];
                            } else if (filterButton5.getVisibility() != View.VISIBLE) {
                                filterButton5.setText(session.getFilterLabels()[i]);
                                filterButton5.setVisibility(View.VISIBLE);
                                filterCode5 = session.getFilterCodes()[i];
                            }
                        } catch (Exception ex) { }
                    }
                    // The first request always uses filterCode1, matching the initial
                    // selectedFilter of 0.
                    this.loadPremiList(filterCode1);

                } catch (Exception ex) {
                    //in caso di errore applica il filtro di default
                    filterCode1 = "03";
                    // If filling the buttons fails, the filter row is hidden and the list loads
                    // with code 03.
                    filterLayout.setVisibility(View.GONE);
                    this.loadPremiList(filterCode1);
                }
            } else {
                //senza filtri configurati applica il filtro di default
                filterCode1 = "03";
                filterLayout.setVisibility(View.GONE);
                this.loadPremiList(filterCode1);
            }

            // Every filter listener follows the same steps: ignore the tap while busy, clear the
            // shared items and the adapter, record the button index, reset itemOffset and the
            // parser's page to 1, restyle the buttons and request the list with that button's
            // code. The page reset fails silently while no response has been parsed, and
            // loadPremiList then uses page 1 anyway.
            filterButton1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!busy) {
                        busy = true;
                        emptyLabel.setVisibility(View.GONE);
                        hideKeyboard();

                        premiItems.clear();
                        // Azzera la ListView premiList
                        premiList.setAdapter(null);

                        selectedFilter = 0;
                        itemOffset = 0;
                        try {
                            premiParser.setPage(1);
                        } catch (Exception ex) {}

                        applyThemeToButtons(selectedFilter, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadPremiList(filterCode1);
                    }
                }
            });

            // Same steps as filterButton1, with index 1 and filterCode2.
            filterButton2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!busy) {
                        busy = true;
                        emptyLabel.setVisibility(View.GONE);
                        hideKeyboard();

                        premiItems.clear();
                        // Azzera la ListView premiList
                        premiList.setAdapter(null);

                        selectedFilter = 1;
                        itemOffset = 0;
                        try {
                            premiParser.setPage(1);
                        } catch (Exception ex) {}

                        applyThemeToButtons(selectedFilter, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadPremiList(filterCode2);
                    }
                }
            });

            // Same steps, with index 2 and filterCode3.
            filterButton3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!busy) {
                        busy = true;
                        emptyLabel.setVisibility(View.GONE);
                        hideKeyboard();

                        premiItems.clear();
                        // Azzera la ListView premiList
                        premiList.setAdapter(null);

                        selectedFilter = 2;
                        itemOffset = 0;
                        try {
                            premiParser.setPage(1);
                        } catch (Exception ex) {}

                        applyThemeToButtons(selectedFilter, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadPremiList(filterCode3);
                    }
                }
            });

            // Same steps, with index 3 and filterCode4.
            filterButton4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!busy) {
                        busy = true;
                        emptyLabel.setVisibility(View.GONE);
                        hideKeyboard();

                        premiItems.clear();
                        // Azzera la ListView premiList
                        premiList.setAdapter(null);

                        selectedFilter = 3;
                        itemOffset = 0;
                        try {
                            premiParser.setPage(1);
                        } catch (Exception ex) {}

                        applyThemeToButtons(selectedFilter, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadPremiList(filterCode4);
                    }
                }
            });

            // Same steps, with index 4 and filterCode5.
            filterButton5.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!busy) {
                        busy = true;
                        emptyLabel.setVisibility(View.GONE);
                        hideKeyboard();

                        premiItems.clear();
                        // Azzera la ListView premiList
                        premiList.setAdapter(null);

                        selectedFilter = 4;
                        itemOffset = 0;
                        try {
                            premiParser.setPage(1);
                        } catch (Exception ex) {}

                        applyThemeToButtons(selectedFilter, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadPremiList(filterCode5);
                    }
                }
            });

        } catch (Exception ex) {
            //in caso di errore applica il filtro di default
            filterCode1 = "03";
            // An exception anywhere above, including while attaching the listeners, hides the
            // filter row and requests the list with code 03.
            filterLayout.setVisibility(View.GONE);
            this.loadPremiList(filterCode1);
        }
    }
}
