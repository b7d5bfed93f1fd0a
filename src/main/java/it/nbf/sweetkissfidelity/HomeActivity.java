/*
 * Runs a home screen with an image carousel above a news list that has up to five category filter
 * buttons, all set up from intent extras. When connected, onCreate reads the pipe-separated extras
 * PARAM01 (slide size, auto-slide, duration, swipe flag), PARAM02 (image URLs) and PARAM05/PARAM06
 * (filter labels and values), then sends the first NEWSLIST request; PARAM03/PARAM04 (slide links
 * and types) are read later by openSlideLink when a slide is tapped. loadNews sends each request
 * through HostRequestTask, and onDocumentParsedWithDialog parses the reply into newsData, binds
 * the list and sends row taps either to a further load or to a URL. The loading flag is set by a
 * filter click and cleared at the end of every reply, so filter clicks cannot overlap. When
 * offline, only an alert is shown and no request is made.
 */
package it.nbf.sweetkissfidelity;

import android.annotation.SuppressLint;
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
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import it.nbf.sweetkissfidelity.applibrary.AppConstants;
import it.nbf.sweetkissfidelity.applibrary.CirclePageIndicator;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.GraphicUtility;
import it.nbf.sweetkissfidelity.applibrary.HostRequestTask;
import it.nbf.sweetkissfidelity.applibrary.NewsItem;
import it.nbf.sweetkissfidelity.applibrary.NewsParser;
import it.nbf.sweetkissfidelity.applibrary.NoScrollListView;
import it.nbf.sweetkissfidelity.applibrary.RemoteImageView;
import it.nbf.sweetkissfidelity.applibrary.RequestParam;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * Lays out the carousel, filter bar and news list, and hands the NEWSLIST replies from
 * HostRequestTask to the list adapter; header, menu, theme helpers and the connected flag come
 * from FidelityBaseActivity.
 */
public class HomeActivity extends FidelityBaseActivity {

    /**
     * Each filter button pairs with the filterValueN field below it; the value is what loadNews
     * sends as v01 when that button is clicked.
     */
    private Button filterButton1;
    private String filterValue1;
    private Button filterButton2;
    private String filterValue2;
    private Button filterButton3;
    private String filterValue3;
    private Button filterButton4;
    private String filterValue4;
    private Button filterButton5;
    private String filterValue5;

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    /**
     * Image URLs from PARAM02, one per carousel page. The adapter and the auto-slide wrap-around
     * both use its length as the page count.
     */
    private String[] slideImages;
    /**
     * Filled by openSlideLink from PARAM03 and PARAM04; entries line up with slideImages by page
     * index.
     */
    private String[] slideLinks;
    private String[] slideTypes;
    /**
     * All three stay at these defaults when PARAM01 is missing or too short, because parsing stops
     * at the first failing index and lands in the catch.
     */
    private Boolean swipeEnabled = false;
    private Boolean autoSlide = false;
    private Integer slideDuration = 5;
    private Timer swipeTimer;

    private NoScrollListView newsList;
    /**
     * Stays null until the first NEWSLIST reply, which is why loadNews and the filter handlers
     * guard its use with null checks or try blocks.
     */
    private NewsParser newsData;
    private NewsItem selectedNews;
    /**
     * Index 0 to 4 of the active filter button; the "N" row handler uses it to choose which
     * filterValue to resend.
     */
    private Integer selectedFilter = 0;

    private String[] filterLabels;
    private String[] filterValues;

    /**
     * Items kept across replies; at most the first 50 are passed to the next NewsParser, and
     * filter clicks clear them so a new category starts empty.
     */
    private List<NewsItem> newsItems = new LinkedList<NewsItem>();

    private ProgressDialog progressDialog;
    /**
     * True from a filter click until onDocumentParsedWithDialog finishes, so a second click during
     * a request is ignored.
     */
    private Boolean loading = false;

    /**
     * Default shared preferences, holding the theme color (pref_bc02), the spinner style
     * (pref_ais10) and the saved slide duration.
     */
    private SharedPreferences preferences6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.home_layout);

        // Loaded first because the filter bar color, the spinner choice and the saved duration
        // below all read from it.
        preferences6 = PreferenceManager.getDefaultSharedPreferences(this);

        filterButton1 = (Button)findViewById(R.id.home_btnFiltro1);
        filterButton2 = (Button)findViewById(R.id.home_btnFiltro2);
        filterButton3 = (Button)findViewById(R.id.home_btnFiltro3);
        filterButton4 = (Button)findViewById(R.id.home_btnFiltro4);
        filterButton5 = (Button)findViewById(R.id.home_btnFiltro5);

        pageIndicator = (CirclePageIndicator)findViewById(R.id.home_indicator);

        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.home_Layout);
        newsList = (NoScrollListView) findViewById(R.id.lst_news);

        LinearLayout lytFiltri = (LinearLayout)findViewById(R.id.home_lytFiltri);
        LinearLayout lytFiltriMain = (LinearLayout)findViewById(R.id.home_lytFiltriMain);
        LinearLayout lytSlide = (LinearLayout)findViewById(R.id.home_lytSlideMain);
        viewPager = (ViewPager)findViewById(R.id.home_viewPager);
        LinearLayout lytSlideMain = (LinearLayout)findViewById(R.id.home_mainSlideMain);

        Intent i = getIntent();
        String caption = i.getStringExtra("TITOLO");
        // The TITOLO extra sets the header text, and the title_home string is used when it is
        // absent.
        setHeaderTitleOrDefault(caption, getResources().getString(R.string.title_home));

        applyBackgroundColor(mainLayout);
        applyBackgroundColor(lytSlideMain);
        applyBackgroundColor(lytFiltriMain);

        setupMenuButton();

        GradientDrawable shape = (GradientDrawable) lytFiltri.getBackground();
        // The filter bar background must be a GradientDrawable for this cast; its fill is a color
        // string built from the lbl_prefcolor prefix plus the pref_bc02 value, or lbl_bc02 when
        // that preference is unset.
        shape.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+preferences6.getString("pref_bc02",getResources().getString(R.string.lbl_bc02))));

        // Updates the inherited connected flag, which picks between the full setup and the offline
        // alert.
        updateConnectionState();

        if (connected) {
            try {
                // PARAM01 is expected as size|autoSlide|duration|swipe, for example "M|S|5|N". A
                // null extra throws here and the catch leaves layout and flags untouched.
                String passedParams = i.getStringExtra("PARAM01");
                String[] params = passedParams.split("\\|", -1);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int imgH = 100;
                if (params.length>0) {
                    // slide height scaled from a 320-wide reference layout
                    switch (params[0]) {
                        case "S":
                            // The product is computed in int before rounding, so the result is
                            // truncated: on a 1080-pixel-wide screen "S" gives 108000/320 = 337
                            // pixels, and "M" gives 675.
                            imgH = Math.round((getResources().getDisplayMetrics().widthPixels * 100) / 320);
                            break;
                        case "M":
                            imgH = Math.round((getResources().getDisplayMetrics().widthPixels * 200) / 320);
                            break;
                        case "L":
                            imgH = Math.round((getResources().getDisplayMetrics().widthPixels * 300) / 320);
                            break;
                        case "XL":
                            imgH = Math.round((getResources().getDisplayMetrics().widthPixels * 400) / 320);
                            break;
                        default:
                            // Any size code other than S, M, L or XL gets the same height as "M".
                            imgH = Math.round((getResources().getDisplayMetrics().widthPixels * 200) / 320);
                            break;
                    }
                    // The slide container wraps its content and the pager gets the computed
                    // height, so the carousel takes only imgH pixels and the filter area fills the
                    // rest.
                    LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lytSlide.setLayoutParams(llParam);
                    llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgH);
                    viewPager.setLayoutParams(llParam);
                    llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    lytFiltriMain.setLayoutParams(llParam);
                }
                // Only "S" turns auto-slide on; any other non-empty value turns it off, and an
                // empty field turns it on.
                if (!params[1].equals("") && params[1]!=null)
                    autoSlide = params[1].equals("S") ? true : false;
                else
                    autoSlide = true;
                // The duration is in seconds, for example "5" for five-second slides; a
                // non-numeric value throws NumberFormatException into the catch, leaving the
                // earlier default of 5.
                if (!params[2].equals("") && params[2]!=null)
                    slideDuration = Integer.parseInt(params[2]);
                else
                    slideDuration = AppConstants.DEFAULT_LIMIT;

                // The chosen duration is also saved as text under pref_durationslide; commit
                // writes it synchronously before onCreate goes on.
                SharedPreferences.Editor editor = preferences6.edit();
                editor.putString("pref_durationslide", slideDuration.toString());
                editor.commit();

                // Swipe taps are enabled only by "S"; an empty field leaves them off.
                if (!params[3].equals("") && params[3]!=null)
                    swipeEnabled = params[3].equals("S") ? true : false;
                else
                    swipeEnabled = false;
            } catch (Exception ex) {
                // Any failure while reading PARAM01 is only logged, and the screen keeps building
                // with whatever values were set before the failure.
                CrashLog.logCaughtException("SP_HomeActivity","1-",ex);
            }

            try {
                // Slides load only when PARAM02 is present and non-empty; a null extra throws into
                // the "3-" catch, so no carousel, spinner or timer is set up.
                if (!i.getStringExtra("PARAM02").equals("") && i.getStringExtra("PARAM02")!=null) {
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // setContentView comes after show so the custom dialog layout replaces the one
                    // the ProgressDialog builds when first shown.
                    progressDialog.setContentView(R.layout.activity_dialog);
                    LinearLayout layoutProgressBar = (LinearLayout)progressDialog.findViewById(R.id.dialog_layoutProgressBar);

                    // Style "0" (also used when the preference is unset) and "1" add a normal
                    // spinner, "2" adds a large one, and any other value leaves the dialog without
                    // a spinner.
                    if (preferences6.getString("pref_ais10","0").equals("0")) {
                        ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyle);
                        pb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                        pb.setPadding(0,0,0,10);
                        layoutProgressBar.addView(pb);
                    } else if (preferences6.getString("pref_ais10","1").equals("1")) {
                        ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyle);
                        pb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                        pb.setPadding(0,0,0,10);
                        layoutProgressBar.addView(pb);
                    } else if (preferences6.getString("pref_ais10","").equals("2")) {
                        ProgressBar pb = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
                        pb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                        pb.setPadding(0,0,0,10);
                        layoutProgressBar.addView(pb);
                    }
					// The description text is looked up in the custom layout set on the dialog
					// above.
					TextView txtDescr = (TextView)progressDialog.findViewById(R.id.dialog_txtDescr);
					txtDescr.setText(getString(R.string.lbl_caricamento));
                    new Thread(new Runnable() {
                        public void run() {
                            // The extra is split on a worker thread, and every view change is
                            // posted back with runOnUiThread, since views may only be touched on
                            // the UI thread.
                            slideImages = getIntent().getStringExtra("PARAM02").split("\\|", -1);
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // The loading dialog closes as soon as the slides are ready,
                                    // before any image has finished downloading.
                                    progressDialog.dismiss();
                                    if (slideImages.length > 0) {
                                        // Each page is a RemoteImageView that loads its URL
                                        // through GraphicUtility.
                                        viewPager.setAdapter(new SlidePagerAdapter(slideImages));
                                        if (slideImages.length > 1) {
                                            try {
                                                // The indicator is filled with the same theme color
                                                // as the filter bar and bound to the pager only when
                                                // there are at least two pages to step through.
                                                pageIndicator.setFillColor(Color.parseColor(getString(R.string.lbl_prefcolor)+preferences6.getString("pref_bc02",getResources().getString(R.string.lbl_bc02))));
                                                pageIndicator.setViewPager(viewPager);
                                            } catch (Exception ex) {
                                                CrashLog.logCaughtException("SP_HomeActivity","2-",ex);
                                            }
                                        } else {
                                            // With a single slide the dots are hidden.
                                            pageIndicator.setVisibility(View.GONE);
                                        }
                                        if (autoSlide) {
                                            // Ticks arrive on the timer's thread and are posted to
                                            // the UI thread. The first tick comes after one full
                                            // slideDuration and then repeats at the same period,
                                            // for example every 5000 ms for a duration of 5.
                                            // The timer is cancelled in onDestroy.
                                            swipeTimer = new Timer();
                                            swipeTimer.schedule(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The page index wraps to 0 after the last slide:
                                                            // with three slides the ticks go 0, 1, 2, 0.
                                                            int page = viewPager.getCurrentItem() == slideImages.length-1 ? 0 : viewPager.getCurrentItem()+1;
                                                            // The jump back to the first page is not animated,
                                                            // so the pager does not scroll visibly back through
                                                            // every slide.
                                                            if (page == 0) {viewPager.setCurrentItem(page,false);} else {viewPager.setCurrentItem(page,true);}
                                                        }
                                                    });
                                                }
                                            }, slideDuration * 1000, slideDuration * 1000);
                                        }
                                    }
                                }
                            });
                        }}).start();
                }
            } catch (Exception ex) {
                CrashLog.logCaughtException("SP_HomeActivity","3-",ex);
            }
            try {
                if (swipeEnabled) {
                    // The listener always returns false, so the ViewPager still gets every event
                    // and keeps handling swipes itself.
                    viewPager.setOnTouchListener(new View.OnTouchListener() {
                        private float downX, downY;
                        // Distance in pixels, the unit of MotionEvent coordinates.
                        private int threshold = 50;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch(event.getAction()){
                                case MotionEvent.ACTION_DOWN:
                                    // The press point is saved for comparison on release;
                                    // returning false keeps the gesture going to the pager.
                                    downX = event.getX();
                                    downY = event.getY();
                                    return false;
                                case MotionEvent.ACTION_UP:
                                    // a release close to the press point counts as a tap on the slide
                                    boolean nearX = downX + threshold > event.getX() && downX - threshold < event.getX();
                                    // Both bounds are strict: pressed at x 100, a release at 140
                                    // is near, but a release at 150 or 160 is not.
                                    boolean nearY = downY + threshold > event.getY() && downY - threshold < event.getY();
                                    if (nearX && nearY) {
                                        openSlideLink();
                                    } else {
                                        return false;
                                    }
                            }
                            // Every action, the tap included, returns false, so the pager is never
                            // blocked from scrolling.
                            return false;
                        }
                    });
                }
            } catch (Exception ex) {
                CrashLog.logCaughtException("SP_HomeActivity","4-",ex);
            }
            // The filter bar is built only when both PARAM05 (labels) and PARAM06 (values) are
            // non-null and non-empty; otherwise the bar is hidden and one list without a category
            // is loaded.
            if (i.getStringExtra("PARAM05")!=null && !i.getStringExtra("PARAM05").equals("") && i.getStringExtra("PARAM06")!=null && !i.getStringExtra("PARAM06").equals("")) {
                try {
                    // Index 0 is passed as the selected filter because the first button's category
                    // is the one loaded at the end of this block.
                    applyThemeToButtons(0,shape, filterButton1, filterButton2, filterButton3,filterButton4, filterButton5);
                    filterLabels = i.getStringExtra("PARAM05").split("\\|",-1);
                    filterValues = i.getStringExtra("PARAM06").split("\\|",-1);
                    for (int fv = 0; fv < filterValues.length; fv++) {
                        try {
                            // Each value takes the first button not yet visible, so the values
                            // fill buttons 1 to 5 in order; a sixth value or later matches no
                            // branch and is dropped.
                            if (filterButton1.getVisibility()!=View.VISIBLE) {
                                filterButton1.setVisibility(View.VISIBLE);
                                // The labels are indexed by the values' position, so a value
                                // without a matching label throws here and only that value is
                                // logged and skipped.
                                filterButton1.setText(filterLabels[fv]);
                                filterValue1 = filterValues[fv];
                            } else if (filterButton2.getVisibility()!=View.VISIBLE) {
                                filterButton2.setVisibility(View.VISIBLE);
                                filterButton2.setText(filterLabels[fv]);
                                filterValue2 = filterValues[fv];
                            } else if (filterButton3.getVisibility()!=View.VISIBLE) {
                                filterButton3.setVisibility(View.VISIBLE);
                                filterButton3.setText(filterLabels[fv]);
                                filterValue3 = filterValues[fv];
                            } else if (filterButton4.getVisibility()!=View.VISIBLE) {
                                filterButton4.setVisibility(View.VISIBLE);
                                filterButton4.setText(filterLabels[fv]);
                                filterValue4 = filterValues[fv];
                            } else if (filterButton5.getVisibility()!=View.VISIBLE) {
                                filterButton5.setVisibility(View.VISIBLE);
                                filterButton5.setText(filterLabels[fv]);
                                filterValue5 = filterValues[fv];
                            }
                        } catch (Exception ex){
                            CrashLog.logCaughtException("SP_HomeActivity","10-",ex);
                        }
                    }
                } catch(Exception ex) {
                    CrashLog.logCaughtException("SP_HomeActivity","11-",ex);
                }
                filterButton1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While a request is running the click does nothing; the flag is cleared
                        // at the end of onDocumentParsedWithDialog.
                        if (!loading) {
                            loading = true;
                            prepareReload();
                            // Clearing the stored items and the adapter empties the list before
                            // the new category arrives.
                            newsItems.clear();
                            newsList.setAdapter(null);
                            selectedFilter = 0;
                            try {
                                // Resets paging so loadNews asks for block 1; before the first
                                // reply newsData is null, the call throws and is logged, and
                                // loadNews then falls back to "1" anyway.
                                newsData.setNextBlock(1);
                            } catch (Exception ex) {
                                CrashLog.logCaughtException("SP_HomeActivity","12-",ex);
                            }
                            // Marks button 1 as selected; the other four handlers below differ
                            // only in the index and filter value they use.
                            applyThemeToButtons(selectedFilter,(GradientDrawable) filterButton1.getBackground(),filterButton1, filterButton2, filterButton3,filterButton4, filterButton5);
                            loadNews(filterValue1);
                        }
                    }
                });
                filterButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!loading) {
                            loading = true;
                            prepareReload();
                            newsItems.clear();
                            newsList.setAdapter(null);
                            selectedFilter = 1;
                            try {
                                newsData.setNextBlock(1);
                            } catch (Exception ex) {
                                CrashLog.logCaughtException("SP_HomeActivity","13-",ex);
                            }
                            // Same reset as button 1, with index 1 and filterValue2.
                            applyThemeToButtons(selectedFilter, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                            loadNews(filterValue2);
                        }
                    }
                });
                filterButton3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!loading) {
                            loading = true;
                            prepareReload();
                            newsItems.clear();
                            newsList.setAdapter(null);
                            selectedFilter = 2;
                            try {
                                newsData.setNextBlock(1);
                            } catch (Exception ex) {
                                CrashLog.logCaughtException("SP_HomeActivity","14-",ex);
                            }
                            // Same reset, with index 2 and filterValue3.
                            applyThemeToButtons(selectedFilter,(GradientDrawable) filterButton1.getBackground(),filterButton1, filterButton2, filterButton3,filterButton4, filterButton5);
                            loadNews(filterValue3);
                        }
                    }
                });
                filterButton4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!loading) {
                            loading = true;
                            prepareReload();
                            newsItems.clear();
                            newsList.setAdapter(null);
                            selectedFilter = 3;
                            try {
                                newsData.setNextBlock(1);
                            } catch (Exception ex) {
                                CrashLog.logCaughtException("SP_HomeActivity","15-",ex);
                            }
                            // Same reset, with index 3 and filterValue4.
                            applyThemeToButtons(selectedFilter,(GradientDrawable) filterButton1.getBackground(),filterButton1, filterButton2, filterButton3,filterButton4, filterButton5);
                            loadNews(filterValue4);
                        }
                    }
                });
                filterButton5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!loading) {
                            loading = true;
                            prepareReload();
                            newsItems.clear();
                            newsList.setAdapter(null);
                            selectedFilter = 4;
                            try {
                                newsData.setNextBlock(1);
                            } catch (Exception ex) {
                                CrashLog.logCaughtException("SP_HomeActivity","16-",ex);
                            }
                            // Same reset, with index 4 and filterValue5.
                            applyThemeToButtons(selectedFilter,(GradientDrawable) filterButton1.getBackground(),filterButton1, filterButton2, filterButton3,filterButton4, filterButton5);
                            loadNews(filterValue5);
                        }
                    }
                });
                // The first list load uses the first filter's category, which matches the
                // selection index 0 passed earlier.
                loadNews(filterValue1);
            } else {
                lytFiltri.setVisibility(View.GONE);
                // Without filters only the block number is sent, always block 1, and no v01
                // category.
                List<RequestParam> params = new ArrayList<>();
                params.add(new RequestParam("nbloc", "1"));
                new HostRequestTask(this, "NEWSLIST", params, false).execute(new String[0]);
            }
        } else {
            // Offline, the screen only explains why it stays empty; no request is made and no
            // carousel is set up.
            AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
            alertDialog.setMessage(getString(R.string.msg_alert_offline_ko));
            alertDialog.setButton(getString(R.string.btn_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        }
    }

    /**
     * Sends one NEWSLIST request for the given category; the request is tagged NEWSLIST, the
     * category onDocumentParsedWithDialog checks before rebuilding the list.
     */
    public void loadNews(String category) {
        try {
            List<RequestParam> params = new ArrayList<>();
            RequestParam reqNBLocParam;
            RequestParam reqCategoryParam;
            try {
                // The block number comes from the parser of the last reply, for example the next
                // block after a first page, or "1" when there has been no reply yet.
                reqNBLocParam = new RequestParam("nbloc", newsData==null ? "1" : newsData.getNextBlock().toString());
            } catch (Exception ex) {
                // If the parser cannot supply a block, the request still goes out for block 1.
                reqNBLocParam = new RequestParam("nbloc", "1");
                CrashLog.logCaughtException("SP_HomeActivity","31-",ex);
            }
            params.add(reqNBLocParam);
            reqCategoryParam = new RequestParam("v01", category);
            params.add(reqCategoryParam);
            new HostRequestTask(this, "NEWSLIST", params, false).execute(new String[0]);
        } catch (Exception ex) {
            CrashLog.logCaughtException("SP_HomeActivity","32-",ex);
        }
    }

    @Override
    public void onDocumentParsedWithDialog(Boolean success, Document doc, final String requestCategory, final String message, final ProgressDialog progressDialog) {
        try	{
            if (success) {
                if (requestCategory.equals("NEWSLIST")) {
                    ViewTreeObserver vto = newsList.getViewTreeObserver();

                    // The dialog is closed once the list has been laid out with the new rows, not
                    // just when the adapter is set.
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override public void onGlobalLayout() {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                                // removeOnGlobalLayoutListener exists only from API 16 on; on
                                // older devices the listener stays attached and dismisses again on
                                // every layout.
                                newsList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            progressDialog.dismiss();
                        }
                    });
                    // The parser gets the new document together with the stored items, at most the
                    // first 50: with 60 stored items it receives items 0 to 49, as a subList view
                    // backed by newsItems.
                    newsData = newsItems.size() > 50 ? new NewsParser(doc,this,newsItems.subList(0,50)) : new NewsParser(doc,this,newsItems);
                    if (newsData.isSuccess()) {
                        // Rows are shown only when the parser reports success; otherwise the list
                        // keeps its previous adapter.
                        NewsAdapter newsAdapter = new NewsAdapter(this,R.layout.newsrow_layout,newsData.getNewsList(),this);
                        newsList.setAdapter(newsAdapter);
                        // Row taps are handled only when at least one row came back.
                        if (newsData.getNewsList().size() > 0) {
                            AdapterView.OnItemClickListener newsClickListener = new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> adapter,View lstView,int itemIndex,long itemID) {
                                    selectedNews = (NewsItem) adapter.getItemAtPosition(itemIndex);
                                    // A row of type "N" is removed and the list is requested again
                                    // with the active filter's value; when no filter bar exists
                                    // selectedFilter stays 0, so filterValue1, which was never
                                    // set, is passed.
                                    if (selectedNews.getRowType().equals("N")) {
                                        newsData.getNewsList().remove(itemIndex);
                                        switch (selectedFilter) {
                                            case(0) :
                                                loadNews(filterValue1);
                                                break;
                                            case(1) :
                                                loadNews(filterValue2);
                                                break;
                                            case(2) :
                                                loadNews(filterValue3);
                                                break;
                                            case(3) :
                                                loadNews(filterValue4);
                                                break;
                                            case(4) :
                                                loadNews(filterValue5);
                                                break;
                                        }
                                    } else {
                                        // Source codes 08, 09, 10, 16 and 18 go to the posts URL
                                        // branch further down; the rest are checked one by one,
                                        // and a code not matched by any branch does nothing on
                                        // tap.
                                        if (!selectedNews.getSourceCode().equals("08") && !selectedNews.getSourceCode().equals("09") && !selectedNews.getSourceCode().equals("18") && !selectedNews.getSourceCode().equals("10") && !selectedNews.getSourceCode().equals("16")) {
                                            if (selectedNews.getSourceCode().equals("11")) {
												try {
													// Code 11 builds an events URL from the item's
													// external id and opens it with ACTION_VIEW.
													String url = "https://www.facebook.com/events/"+selectedNews.getExternalId();
													Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
													// With this flag the opened screen is cleared from
													// the task when the task is reset, so returning to
													// the app lands back on this screen.
													facebookIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
													startActivity(facebookIntent);
												} catch(Exception ex) {
													CrashLog.logCaughtException("SP_HomeActivity","21-",ex);
													AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
													alertDialog.setMessage(getString(R.string.lbl_erroreope));
													alertDialog.setButton(getString(R.string.btn_ok),
															new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int which) {
																	dialog.cancel();
																}
															});
													alertDialog.show();
												}
                                            } else {
                                                if (selectedNews.getSourceCode().equals("12") || selectedNews.getSourceCode().equals("13")) {
                                                    try {
                                                        // Codes 12 and 13 open a status URL built from the
                                                        // external id.
                                                        Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/i/web/status/"+selectedNews.getExternalId()));
                                                        startActivity(twitterIntent);
                                                    } catch(Exception ex) {
                                                        CrashLog.logCaughtException("SP_HomeActivity","22-",ex);
                                                        AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                                                        alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                                        alertDialog.setButton(getString(R.string.btn_ok),
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.cancel();
                                                                    }
                                                                });
                                                        alertDialog.show();
                                                    }
                                                } else if (selectedNews.getSourceCode().equals("25")) {
                                                    try {
                                                        // Codes 25, 20, 22 and 14 each open the item's own
                                                        // link unchanged, and each shows the same error
                                                        // dialog when it cannot be opened.
                                                        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedNews.getLink()));
                                                        startActivity(linkIntent);
                                                    } catch(Exception ex) {
                                                        CrashLog.logCaughtException("SP_HomeActivity","23-",ex);
                                                        AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                                                        alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                                        alertDialog.setButton(getString(R.string.btn_ok),
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.cancel();
                                                                    }
                                                                });
                                                        alertDialog.show();
                                                    }
                                                } else if (selectedNews.getSourceCode().equals("20")) {
                                                    try {
                                                        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedNews.getLink()));
                                                        startActivity(linkIntent);
                                                    } catch(Exception ex) {
                                                        CrashLog.logCaughtException("SP_HomeActivity","24-",ex);
                                                        AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                                                        alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                                        alertDialog.setButton(getString(R.string.btn_ok),
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.cancel();
                                                                    }
                                                                });
                                                        alertDialog.show();
                                                    }
                                                } else if (selectedNews.getSourceCode().equals("22")) {
                                                    try {
                                                        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedNews.getLink()));
                                                        startActivity(linkIntent);
                                                    } catch(Exception ex) {
                                                        CrashLog.logCaughtException("SP_HomeActivity","25-",ex);
                                                        AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                                                        alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                                        alertDialog.setButton(getString(R.string.btn_ok),
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.cancel();
                                                                    }
                                                                });
                                                        alertDialog.show();
                                                    }
												} else if (selectedNews.getSourceCode().equals("14")) {
													try {
														Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedNews.getLink()));
														startActivity(linkIntent);
													} catch(Exception ex) {
														CrashLog.logCaughtException("SP_HomeActivity","26-",ex);
														AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
														alertDialog.setMessage(getString(R.string.lbl_erroreope));
														alertDialog.setButton(getString(R.string.btn_ok),
																new DialogInterface.OnClickListener() {
																	public void onClick(DialogInterface dialog, int which) {
																		dialog.cancel();
																	}
																});
														alertDialog.show();
													}
												}
                                            }
                                        } else {
                                            try {
                                                // Split with limit -1 keeps trailing empty parts; an
                                                // id without "_" leaves no idParts[1], and the catch below
                                                // then shows the error dialog.
                                                String[] idParts = selectedNews.getExternalId().split("_",-1);
                                                // For example, an external id "123_456" gives the
                                                // path /123/posts/456.
                                                String url = "https://www.facebook.com/"+idParts[0]+"/posts/"+idParts[1];
                                                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                                facebookIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                                startActivity(facebookIntent);
                                            } catch(Exception ex) {
                                                CrashLog.logCaughtException("SP_HomeActivity","20-",ex);
                                                AlertDialog alertDialog = new AlertDialog.Builder(HomeActivity.this).create();
                                                alertDialog.setMessage(getString(R.string.lbl_erroreope));
                                                alertDialog.setButton(getString(R.string.btn_ok),
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                                alertDialog.show();
                                            }
                                        }
                                    }
                                }
                            };
                            // The listener is set only after the adapter, and it reads newsData at
                            // tap time, so it always works on the latest reply's list.
                            newsList.setOnItemClickListener(newsClickListener);
                        }
                    }
                }
            } else {
                // On failure the dialog is closed at once, since no layout pass will close it, and
                // the server's message is shown as it is.
                progressDialog.dismiss();
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setMessage(message);
                alertDialog.setButton(getString(R.string.btn_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                alertDialog.show();
            }
        } catch (Exception ex) {
            // Any exception while handling the reply is logged, and the user sees the generic
            // open-error dialog.
            CrashLog.logCaughtException("SP_HomeActivity","30-",ex);
            progressDialog.dismiss();
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setMessage(getString(R.string.lbl_erroreope));
            alertDialog.setButton(getString(R.string.btn_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            alertDialog.show();
        }
        // Closes the dialog on every path; dismissing an already closed dialog has no effect.
        // Clearing loading makes the filter buttons respond again.
        progressDialog.dismiss();
        loading = false;
    }

	/**
	 * Serves one image page per URL in the array; the page count is fixed when the adapter is
	 * created.
	 */
	private class SlidePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
		private String[] imageUrls;

        public SlidePagerAdapter(String[] imageUrls) {
            this.imageUrls = imageUrls;
        }

        @Override
        public int getCount() {
            // The array comes from splitting PARAM02 with limit -1, so a trailing "|" adds an
            // empty last page.
            return imageUrls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so identity is enough to
            // match a view to its page.
            return view == object;
        }

        @SuppressLint("InlinedApi")
        @Override
        public View instantiateItem(ViewGroup container, int position) {
            RemoteImageView rImgView = new RemoteImageView(container.getContext(), false);
            try {
                // An empty URL leaves the page blank: the view is still returned but never added
                // to the container.
                if (!imageUrls[position].equals("")) {
                    // The view is added before the load starts, so it already has its place in the
                    // pager when the image arrives.
                    container.addView(rImgView, ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    rImgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    GraphicUtility.loadImageSimple(imageUrls[position],rImgView);
                }
            } catch (Exception ex) {
                CrashLog.logCaughtException("SP_HomeActivity","40-",ex);
            }
            return rImgView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned for this position.
            container.removeView((View) object);
        }

    }

	/**
	 * Opens the target of the slide now shown; it is called from the swipe touch listener when a
	 * tap is detected.
	 */
	public void openSlideLink() {
        try {
            // Both extras must be present and non-empty; a null extra throws into the outer catch,
            // so the tap does nothing.
            if (!getIntent().getStringExtra("PARAM03").equals("") && getIntent().getStringExtra("PARAM03")!=null && !getIntent().getStringExtra("PARAM04").equals("") && getIntent().getStringExtra("PARAM04")!=null) {
                slideLinks = getIntent().getStringExtra("PARAM03").split("\\|", -1);
                slideTypes = getIntent().getStringExtra("PARAM04").split("\\|", -1);
                // Links and types must come in equal numbers; a current page index beyond that
                // count throws and is logged under "50-".
                if (slideLinks.length > 0 && slideTypes.length > 0 && slideLinks.length == slideTypes.length) {
                    // "E" opens an external link, "I" an internal menu entry
                    if (slideTypes[viewPager.getCurrentItem()].equals("E")) {
                        try {
                            // The link text is parsed as a URI and opened with ACTION_VIEW, and a
                            // failure is only logged, with no dialog.
                            Intent exIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(slideLinks[viewPager.getCurrentItem()]));
                            startActivity(exIntent);

                        } catch (Exception ex) {
                            CrashLog.logCaughtException("SP_HomeActivity","41-",ex);
                        }
                    } else if (slideTypes[viewPager.getCurrentItem()].equals("I")) {
                        try {
                            // The link text is passed as the menu code to the inherited
                            // openMenuItemByCode.
                            openMenuItemByCode(slideLinks[viewPager.getCurrentItem()]);
                        } catch (Exception ex) {
                            CrashLog.logCaughtException("SP_HomeActivity","42-",ex);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            CrashLog.logCaughtException("SP_HomeActivity","50-",ex);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the auto-slide ticks, which would otherwise go on posting to this closed screen.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
        // The timer is cancelled before the base teardown, so no tick runs while the activity is
        // being destroyed.
        super.onDestroy();
    }
}
