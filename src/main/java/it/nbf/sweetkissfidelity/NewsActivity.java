/*
 * Shows a paged list of news items fetched from the host, with up to five filter buttons built
 * from intent extras. onCreate sets up the filter buttons from the PARAM02 labels and PARAM03
 * values and calls loadNews, which sends a NEWSLIST request carrying a block number and the chosen
 * filter value. The response arrives in onDocumentParsedWithDialog, which parses it into the
 * shared newsItems list, rebuilds the adapter, scrolls to listOffset and routes row taps either to
 * fetching the next block or to opening the item outside the app. filterIndex, listOffset,
 * newsItems and the parser's next-block counter are shared across these steps, and every filter
 * tap resets them together before a new first-block request.
 */
package it.nbf.sweetkissfidelity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.HostRequestTask;
import it.nbf.sweetkissfidelity.applibrary.NewsItem;
import it.nbf.sweetkissfidelity.applibrary.NewsParser;
import it.nbf.sweetkissfidelity.applibrary.RequestParam;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Gets the connected flag, header, colour, preference and button-theme helpers from
 * FidelityBaseActivity, and overrides its host-response callback to receive the parsed news
 * document.
 */
public class NewsActivity extends FidelityBaseActivity {
    private ListView newsList;
    /**
     * Set on every row tap and read by the branches that decide what that tap opens.
     */
    private NewsItem selectedItem;
    /**
     * Stays null until the first successful NEWSLIST response, so loadNews and the filter handlers
     * both guard their calls on it. It is replaced by a new parser on each response, and its
     * next-block counter decides which block the next request asks for.
     */
    private NewsParser newsListModel;
    /**
     * The five filter buttons are filled in order, with the nth visible button paired with
     * filterValueN below.
     */
    private Button filterButton1, filterButton2, filterButton3, filterButton4, filterButton5;
    /**
     * Set by the filter handlers before a reload and cleared at the end of the response callback,
     * so taps on a filter while a request is pending are ignored.
     */
    private Boolean loading = false;
    /**
     * filterIndex, 0 to 4, picks which filterValue a "load more" tap reuses. listOffset is the row
     * the list scrolls back to after each adapter rebuild, because the rebuild resets the scroll
     * position.
     */
    private Integer filterIndex=0, listOffset=0;
    /**
     * Accumulates every item received for the current filter. It is handed to each new parser and
     * cleared only when a filter button is tapped.
     */
    private List<NewsItem> newsItems = new LinkedList<NewsItem>();

    /**
     * Request values paired with the filter buttons. Any whose button was never filled stays null.
     * When no filters are configured, only filterValue1 is set, to "01".
     */
    private String filterValue1, filterValue2, filterValue3, filterValue4, filterValue5;
    /**
     * Kept so the failure paths can dismiss the request's own dialog as well as the one passed to
     * the callback.
     */
    private HostRequestTask loadTask;



    /*Override su metodo gestore output host e fillview interattivo*/
    @Override
    public void onDocumentParsedWithDialog(Boolean success, Document doc, String key, String message, ProgressDialog pd) {
        // Handles every host response. A successful NEWSLIST response rebuilds the list and click
        // handling, a failed request shows the host's message, and any exception is logged and
        // shown as a generic error. All three paths end by clearing the loading flag.
        try {
            // The progress dialog is dismissed first so it closes even when parsing or rendering
            // fails further down.
            pd.dismiss();
            if (success) {
                // Only the NEWSLIST key is acted on. A successful response under any other key
                // just falls through to the loading reset.
                if (key.equals("NEWSLIST")) {

                    /*Modello lista news separato*/
                    // The parser gets the whole accumulated list, past 50 items too, so the new
                    // block is appended after every item already shown.
                    newsListModel= new NewsParser(doc, NewsActivity.this, newsItems);
                    // If the parse did not succeed, the current adapter, offset and listener are
                    // left untouched.
                    if (newsListModel.isSuccess()){
                        // The adapter is rebuilt from the full accumulated list rather than
                        // extended, which is why the scroll position has to be restored right
                        // after.
                        NewsAdapter adapter = new NewsAdapter(NewsActivity.this, R.layout.newsrow_layout, newsListModel.getNewsList(), NewsActivity.this);
                        newsList.setAdapter(adapter);
                        try {
                            // Scrolls back to where the previous block ended. For the first block
                            // listOffset is 0, so the list starts at the top.
                            newsList.setSelection(listOffset);
                        } catch (Exception e) {
                            CrashLog.logCaughtException("SP_NewsActivity", "8-", e);
                        }
                        // With an empty list, no preferences are saved and no click listener is
                        // attached.
                        if (newsListModel.getNewsList().size()>0){
                        for (int i=0; i<newsListModel.getNewsList().size(); i++){
                            // Each item's preference value is stored under the key "pref_news"
                            // followed by its news id, so a repeated id overwrites the earlier
                            // entry.
                            savePreferenceWithUrl(newsListModel.getNewsList().get(i).getPreferenceValue(), "pref_news"+ newsListModel.getNewsList().get(i).getNewsId(), "pref_news"+ newsListModel.getNewsList().get(i).getNewsId(), newsListModel.getNewsList().get(i).getNewsId());
                        }

                        // A new listener replaces the old one on every response, so it always
                        // reads the current newsListModel.
                        newsList.setOnItemClickListener(new ListView.OnItemClickListener(){
                            @Override
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                // getItemAtPosition returns from the adapter, which is built on
                                // the model's list, so position also indexes
                                // newsListModel.getNewsList().
                                selectedItem=(NewsItem)parent.getItemAtPosition(position);
                                // A row of type "N" does not open anything. It is removed and the
                                // next block is requested with the current filter. Every other row
                                // type is dispatched on its source type below.
                                if (selectedItem.getRowType().equals("N")){

                                    // The row is dropped from the model list before the request,
                                    // so it is absent when the next response rebuilds the adapter
                                    // from the accumulated items.
                                    newsListModel.getNewsList().remove(position);
                                    // Reuses the value of the filter last selected. A filterIndex
                                    // outside 0 to 4 matches no case and sends no request.
                                    switch (filterIndex){
                                        case 0:
                                            loadNews(filterValue1);
                                            break;
                                        case 1:
                                            loadNews(filterValue2);
                                            break;
                                        case 2:
                                            loadNews(filterValue3);
                                            break;
                                        case 3:
                                            loadNews(filterValue4);
                                            break;
                                        case 4:
                                            loadNews(filterValue5);
                                            break;
                                    }

                                    // Advances the scroll target by one block. Example with 20
                                    // records per block: if the next block is 2, listOffset goes
                                    // from 0 to 19; on a later tap with next block 3, it goes from
                                    // 19 to 39. The target is read by setSelection when the next
                                    // response rebuilds the list.
                                    if (newsListModel.getNextBlock()==2){
                                        listOffset = listOffset + (newsListModel.getRecordsPerBlock() - 1);
                                    }
                                    else{
                                        listOffset = listOffset + newsListModel.getRecordsPerBlock();
                                    }
                                } else {
                                    // For these source types the news id is expected to hold two
                                    // parts joined by "_", which become the page and post segments
                                    // of a facebook.com URL.
                                    if (selectedItem.getSourceType().equals("08") || selectedItem.getSourceType().equals("09") || selectedItem.getSourceType().equals("18") || selectedItem.getSourceType().equals("10") || selectedItem.getSourceType().equals("16")) {//facebook
                                        try {
                                            String[] idNews= selectedItem.getNewsId().split("_", -1);
                                            String urlToFB="https://www.facebook.com/"+idNews[0]+"/posts/"+idNews[1];
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToFB));
                                            // FLAG_ACTIVITY_NEW_DOCUMENT asks Android to open the
                                            // browser as its own entry in the recents screen.
                                            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                            startActivity(browserIntent);
                                        }catch(Exception e){
                                            CrashLog.logCaughtException("SP_NewsActivity", "9-", e);
                                            AlertDialog alertDialog = new AlertDialog.Builder(NewsActivity.this).create();
                                            alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                                            alertDialog.show();
                                        }
                                    } else {
                                        // Type "11" uses the whole news id, unsplit, as a
                                        // facebook.com events path.
                                        if (selectedItem.getSourceType().equals("11")) {//facebook evento
                                            try {
                                                String urlToFB = "https://www.facebook.com/events/" + selectedItem.getNewsId();
                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToFB));
                                                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                                startActivity(browserIntent);
                                            } catch (Exception e) {
                                                CrashLog.logCaughtException("SP_NewsActivity", "10-", e);
                                                AlertDialog alertDialog = new AlertDialog.Builder(NewsActivity.this).create();
                                                alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                                alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.cancel();
                                                    }
                                                });
                                                alertDialog.show();
                                            }
                                        } else {
                                            // Types "12" and "13" put the news id into a
                                            // twitter.com web status URL and launch it without the
                                            // new-document flag.
                                            if (selectedItem.getSourceType().equals("12") || selectedItem.getSourceType().equals("13")) {//twitter
                                                try {
                                                    String urlToTweet="https://twitter.com/i/web/status/"+selectedItem.getNewsId();
                                                    Intent tweetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToTweet));
                                                    startActivity(tweetIntent);
                                                }catch(Exception e){
                                                    CrashLog.logCaughtException("SP_NewsActivity", "11-", e);
                                                    AlertDialog alertDialog = new AlertDialog.Builder(NewsActivity.this).create();
                                                    alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                                    alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                                    alertDialog.show();
                                                }
                                            } else {
                                                // Types "25", "20", "22" and "14" open the item's
                                                // own link unchanged. If no installed app can handle
                                                // it, startActivity throws
                                                // ActivityNotFoundException, which the catch turns
                                                // into the error dialog.
                                                if (selectedItem.getSourceType().equals("25")) {
                                                    try {
                                                        Intent youtIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedItem.getLink()));
                                                        startActivity(youtIntent);
                                                    }catch(Exception e){
                                                        CrashLog.logCaughtException("SP_NewsActivity", "12-", e);
                                                        AlertDialog alertDialog = new AlertDialog.Builder(NewsActivity.this).create();
                                                        alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                                        alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                                        alertDialog.show();
                                                    }
                                                } else {
                                                    if (selectedItem.getSourceType().equals("20")) {
                                                        try {
                                                            Intent youtIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedItem.getLink()));
                                                            startActivity(youtIntent);
                                                        }catch(Exception e){
                                                            CrashLog.logCaughtException("SP_NewsActivity", "13-", e);
                                                            AlertDialog alertDialog = new AlertDialog.Builder(NewsActivity.this).create();
                                                            alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                                            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.cancel();
                                                                }
                                                            });
                                                            alertDialog.show();
                                                        }
                                                    } else {
                                                        if (selectedItem.getSourceType().equals("22")) {
                                                            try {
                                                                Intent youtIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedItem.getLink()));
                                                                startActivity(youtIntent);
                                                            } catch (Exception e) {
                                                                CrashLog.logCaughtException("SP_NewsActivity", "14-", e);
                                                                AlertDialog alertDialog = new AlertDialog.Builder(NewsActivity.this).create();
                                                                alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                                                alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.cancel();
                                                                    }
                                                                });
                                                                alertDialog.show();
                                                            }
                                                        } else {
                                                            if (selectedItem.getSourceType().equals("14")) {
                                                                try {
                                                                    Intent youtIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedItem.getLink()));
                                                                    startActivity(youtIntent);
                                                                } catch (Exception e) {
                                                                    CrashLog.logCaughtException("SP_NewsActivity", "15-", e);
                                                                    AlertDialog alertDialog = new AlertDialog.Builder(NewsActivity.this).create();
                                                                    alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                                                    alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            dialog.cancel();
                                                                        }
                                                                    });
                                                                    alertDialog.show();
                                                                }
                                                            } else {
                                                                // Any other source type does nothing on tap. This
                                                                // return leaves only the click handler, not the
                                                                // response callback.
                                                                return;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }//onitemclick
                        });
                        }
                    }
                }
            } else {
                // Failure path: both the callback's dialog and the task's dialog are closed, and
                // the host's message is shown unchanged.
                loadTask.dismissDialog();
                AlertDialog alertDialog = new AlertDialog.Builder(NewsActivity.this).create();
                alertDialog.setMessage(message);
                alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        }catch (Exception e){
            // Catches anything thrown while handling the response, such as adapter or preference
            // errors, so the callback still reaches the loading reset.
            CrashLog.logCaughtException("SP_NewsActivity", "16-", e);
            pd.dismiss();
            loadTask.dismissDialog();
            AlertDialog alertDialog = new AlertDialog.Builder(NewsActivity.this).create();
            alertDialog.setMessage(getString(R.string.lbl_erroreope));
            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();

        }
        // Runs after the success path, the failure path and the catch, re-enabling the filter
        // buttons for the next tap.
        loading=false;
    }

    /*Loader news (Host) parametrizzato*/
    public void loadNews(String filterNews){
        // Builds and starts one NEWSLIST request with two parameters: "nbloc", the block number,
        // and "v01", the filter value. The result comes back through onDocumentParsedWithDialog
        // under the same key.
        try {
            List<RequestParam> loadParams = new ArrayList<RequestParam>();
            RequestParam loadParam = null;
            try {
                // Before any response has been parsed there is no model, so block 1 is requested.
                // After that, the parser's next-block counter decides which block to ask for.
                loadParam = new RequestParam("nbloc", newsListModel == null ? "1" : newsListModel.getNextBlock().toString());
            } catch (Exception e) {
                // If reading the next block throws, the request falls back to block 1 instead of
                // being dropped.
                loadParam = new RequestParam("nbloc", "1");
                CrashLog.logCaughtException("SP_NewsActivity", "17-", e);
            }
            loadParams.add(loadParam);
            // The filter value is sent as given, so a null filterValue from an unfilled button is
            // passed along as it is.
            loadParam = new RequestParam("v01", filterNews);
            loadParams.add(loadParam);
            // The task is kept in the field so that error paths in the callback can dismiss its
            // dialog.
            loadTask = new HostRequestTask(NewsActivity.this, "NEWSLIST", loadParams, false);
            loadTask.execute();
        } catch (Exception e) {
            CrashLog.logCaughtException("SP_NewsActivity", "18-", e);
        }
    }


    /*Inizio creazione Activity*/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen in this order: views, header and colours, filter buttons from intent
        // extras, and the first request. When the device is offline, only an alert is shown.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_layout);
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
        filterButton1=(Button)findViewById(R.id.news_btnFiltro1);
        filterButton2=(Button)findViewById(R.id.news_btnFiltro2);
        filterButton3=(Button)findViewById(R.id.news_btnFiltro3);
        filterButton4=(Button)findViewById(R.id.news_btnFiltro4);
        filterButton5=(Button)findViewById(R.id.news_btnFiltro5);
        LinearLayout filterBar = (LinearLayout) findViewById(R.id.news_lytFiltri);
        newsList=(ListView)findViewById(R.id.lst_news);
		/*Coloro sfondo*/
        LinearLayout newsLayout= (LinearLayout) findViewById(R.id.news_Layout);
        // The "TITOLO" extra becomes the header title, with the news title string used when it is
        // not provided.
        setHeaderTitleOrDefault(getIntent().getStringExtra("TITOLO"), getResources().getString(R.string.title_news));
        applyBackgroundColor(newsLayout);
        LinearLayout newsBody =(LinearLayout) findViewById(R.id.news_body);
        applyBackgroundColor(newsBody);
        setupMenuButton();
		
		/*Coloro fasce filtro*/
        GradientDrawable filterBarShape = (GradientDrawable)filterBar.getBackground();
        // The string resource is prepended to the "pref_bc02" preference, or to its default
        // resource, to form the text Color.parseColor reads for the filter bar colour.
        filterBarShape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
        // Refreshes the connected flag that the next line reads.
        updateConnectionState();
        if (connected) {
            // Filters are shown only when both the label list (PARAM02) and the value list
            // (PARAM03) are present and non-empty. Otherwise the filter bar is hidden and a fixed
            // value is loaded.
            if (getIntent().getStringExtra("PARAM02") != null && !getIntent().getStringExtra("PARAM02").equals("") && getIntent().getStringExtra("PARAM03") != null && !getIntent().getStringExtra("PARAM03").equals("")){
                try {
                    // Themes the buttons with index 0, the same index the first button's click
                    // handler sets, so the first filter starts as the selected one.
                    applyThemeToButtons(0, filterBarShape, filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                    // Both extras are split on "|" with limit -1, so empty entries are kept.
                    // Example: labels "A|B" and values "x|y" give button 1 labelled "A" with value
                    // x and button 2 labelled "B" with value y, and the first request is sent with
                    // x.
                    String[] lblfiltri = getIntent().getStringExtra("PARAM02").split("\\|", -1);
                    String[] valfiltri = getIntent().getStringExtra("PARAM03").split("\\|", -1);
                    // Each pass fills the first button that is not yet visible, so entries map to
                    // buttons in order and entries past the fifth change nothing. A value with no
                    // matching label throws at lblfiltri[i], which the inner catch logs before
                    // moving on.
                    for (int i = 0; i < valfiltri.length; i++) {
                        try {
                            if (filterButton1.getVisibility() != View.VISIBLE) {
                                filterButton1.setVisibility(View.VISIBLE);
                                filterButton1.setText(lblfiltri[i]);
                                filterValue1 = valfiltri[i];
                            } else {
                                if (filterButton2.getVisibility() != View.VISIBLE) {
                                    filterButton2.setVisibility(View.VISIBLE);
                                    filterButton2.setText(lblfiltri[i]);
                                    filterValue2 = valfiltri[i];
                                } else {
                                    if (filterButton3.getVisibility() != View.VISIBLE) {
                                        filterButton3.setVisibility(View.VISIBLE);
                                        filterButton3.setText(lblfiltri[i]);
                                        filterValue3 = valfiltri[i];
                                    } else {
                                        if (filterButton4.getVisibility() != View.VISIBLE) {
                                            filterButton4.setVisibility(View.VISIBLE);
                                            filterButton4.setText(lblfiltri[i]);
                                            filterValue4 = valfiltri[i];
                                        } else {
                                            if (filterButton5.getVisibility() != View.VISIBLE) {
                                                filterButton5.setVisibility(View.VISIBLE);
                                                filterButton5.setText(lblfiltri[i]);
                                                filterValue5 = valfiltri[i];
                                            }
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            CrashLog.logCaughtException("SP_NewsActivity", "1-", e);
                        }
                    }
                    // Starts the first load with the first filter's value before any button has
                    // been tapped.
                    loadNews(filterValue1);
                } catch (Exception e) {
                    CrashLog.logCaughtException("SP_NewsActivity", "2-", e);
                }

                /*Inizio eventi click listener filtri*/
                filterButton1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!loading) {
                            loading=true;
                            prepareReload();
                            // Clearing is required because the next parser appends to newsItems,
                            // and without it the new filter's items would follow the old ones.
                            newsItems.clear();
                            newsList.setAdapter(null);
                            filterIndex=0;
                            listOffset = 0;
                            try {
                                // Ensures loadNews sends block 1. If no response has been parsed
                                // yet, the model is null and the exception is logged, which still
                                // leads to block 1 because loadNews then sees no model.
                                newsListModel.setNextBlock(1);
                            }catch(Exception e){
                                CrashLog.logCaughtException("SP_NewsActivity", "3-", e);
                            }
                            applyThemeToButtons(filterIndex, (GradientDrawable)filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                            loadNews(filterValue1);
                        }
                    }
                });
                filterButton2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!loading) {
                            loading=true;
                            prepareReload();
                            newsItems.clear();
                            newsList.setAdapter(null);
                            filterIndex=1;
                            listOffset = 0;
                            try {
                                newsListModel.setNextBlock(1);
                            }catch(Exception e){
                                CrashLog.logCaughtException("SP_NewsActivity", "4-", e);
                            }
                            applyThemeToButtons(filterIndex, (GradientDrawable)filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                            loadNews(filterValue2);
                        }
                    }
                });
                filterButton3.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!loading) {
                            loading=true;
                            prepareReload();
                            newsItems.clear();
                            newsList.setAdapter(null);
                            filterIndex=2;
                            listOffset = 0;
                            try {
                                newsListModel.setNextBlock(1);
                            }catch(Exception e){
                                CrashLog.logCaughtException("SP_NewsActivity", "5-", e);
                            }
                            applyThemeToButtons(filterIndex, (GradientDrawable)filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                            loadNews(filterValue3);
                        }
                    }
                });
                filterButton4.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!loading) {
                            loading=true;
                            prepareReload();
                            newsItems.clear();
                            newsList.setAdapter(null);
                            filterIndex=3;
                            listOffset = 0;
                            try {
                                newsListModel.setNextBlock(1);
                            }catch(Exception e){
                                CrashLog.logCaughtException("SP_NewsActivity", "6-", e);
                            }
                            applyThemeToButtons(filterIndex, (GradientDrawable)filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                            loadNews(filterValue4);
                        }
                    }
                });
                filterButton5.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (!loading) {
                            loading=true;
                            prepareReload();
                            newsItems.clear();
                            newsList.setAdapter(null);
                            filterIndex=4;
                            listOffset = 0;
                            try {
                                newsListModel.setNextBlock(1);
                            }catch(Exception e){
                                CrashLog.logCaughtException("SP_NewsActivity", "7-", e);
                            }
                            applyThemeToButtons(filterIndex, (GradientDrawable)filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                            loadNews(filterValue5);
                        }
                    }
                });
            }else{
                // Without filter extras the bar is hidden and a single load uses the fixed value
                // "01". The buttons get no listeners, so only the row taps can trigger later
                // loads.
                filterBar.setVisibility(View.GONE);
                filterValue1="01";
                loadNews(filterValue1);
            }
        } else {
            // Offline: no request is sent and the list stays empty, and only the offline message
            // is shown.
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getString(R.string.msg_alert_offline_ko));
            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }
}
