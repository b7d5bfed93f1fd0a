/*
 * Shows one reward picked on the list screen: title, description, points required, an image
 * carousel and a button that continues the redemption flow. onCreate reads the item from the
 * EXTRA_PREMIO extra and the shared session from PremioParam.getOrCreate. It splits the item's
 * image field on "|" into carousel pages served by ImagePagerAdapter. With more than one image it
 * starts a Timer whose SlideTask advances the pager on the UI thread, and onDestroy cancels that
 * timer. premiodettaglio_onAvantiClick routes to the next screen with the list screen's rules,
 * minus the credit check.
 */
package it.nbf.sweetkissfidelity.premi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.FidelityBaseActivity;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CirclePageIndicator;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.GraphicUtility;
import it.nbf.sweetkissfidelity.applibrary.PremioItem;
import it.nbf.sweetkissfidelity.applibrary.RemoteImageView;

import java.util.Timer;
import java.util.TimerTask;

public class PremioDettaglioActivity extends FidelityBaseActivity {

    PremioItem selectedPremio;
    PremioParam session;
    // Set only when the carousel auto-advances; cancelled in onDestroy.
    private Timer slideTimer;

    /**
     * Gives the ViewPager one RemoteImageView per URL; the pager's own calls decide when pages are
     * built and removed.
     */
    private static class ImagePagerAdapter extends PagerAdapter {

        private String[] pages;

        public ImagePagerAdapter(String[] pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressLint("InlinedApi")
        public Object instantiateItem(ViewGroup container, int position) {
            RemoteImageView imageView = new RemoteImageView(container.getContext(), false);
            try {
                if (!pages[position].equals("")) {
                    container.addView(imageView);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    GraphicUtility.loadImageSimple(pages[position], imageView);
                }
            } catch (Exception ex) {
                CrashLog.logCaughtException("SP_premiodettaglio_Act", "30-", ex);
            }
            return imageView;
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts AdvanceRunnable to the UI thread, where the
     * ViewPager may be changed.
     */
    static class SlideTask extends TimerTask {

        final PremioDettaglioActivity activity;
        final ViewPager pager;
        final String[] images;

        SlideTask(PremioDettaglioActivity activity, ViewPager pager, String[] images) {
            this.activity = activity;
            this.pager = pager;
            this.images = images;
        }

        public void run() {
            activity.runOnUiThread(new AdvanceRunnable(this));
        }

        static class AdvanceRunnable implements Runnable {

            final SlideTask slideTask;

            AdvanceRunnable(SlideTask slideTask) {
                this.slideTask = slideTask;
            }

            public void run() {
                // Wraps after the last page: with three images, page 2 goes to 0 with no smooth
                // scroll, while 0 to 1 and 1 to 2 scroll smoothly.
                int nextPage = slideTask.pager.getCurrentItem() == slideTask.images.length - 1 ? 0 : slideTask.pager.getCurrentItem() + 1;
                slideTask.pager.setCurrentItem(nextPage, nextPage != 0);
            }
        }
    }

    @Override
    public void onBackHeaderButtonClick(View v) {
        // After the base handling the keyboard is hidden and this screen is finished, returning to
        // the list.
        super.onBackHeaderButtonClick(v);
        hideKeyboard();
        this.finish();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premiodettaglio_layout);

        TextView titleLabel = (TextView)this.findViewById(R.id.premiodettaglio_txtDescrPremio);
        TextView textLabel = (TextView)this.findViewById(R.id.premiodettaglio_txtDescrAggPremio);
        TextView errorsLabel = (TextView)this.findViewById(R.id.premiodettaglio_txtErrors);
        TextView pointsLabel = (TextView)this.findViewById(R.id.premiodettaglio_txtPunti);
        Button okButton = (Button)this.findViewById(R.id.premiodettaglio_btnAvanti);
        LinearLayout mainLayout = (LinearLayout)this.findViewById(R.id.premiodettaglio_Layout);
        LinearLayout slideLayout = (LinearLayout)this.findViewById(R.id.premiodettaglio_lytSlideMain);
        ViewPager pager = (ViewPager)this.findViewById(R.id.premiodettaglio_viewPager);
        CirclePageIndicator indicator = (CirclePageIndicator)this.findViewById(R.id.premiodettaglio_indicator);

        // The session comes from getOrCreate, not from the EXTRA_PARAM extra the list screen also
        // sends.
        session = PremioParam.getOrCreate(this);
        selectedPremio = getIntent().getParcelableExtra(PremioParam.EXTRA_PREMIO);
        setHeaderTitle(session.getDescription());

        applyBackgroundColor(mainLayout);
        setupBackButton();
        titleLabel.setTextColor(getFc02Color());
        textLabel.setTextColor(getFc02Color());
        pointsLabel.setTextColor(getFc02Color());

        AppUtility.tintButtonDrawables(okButton, getBc02Color());
        AppUtility.setTextOrHide(titleLabel, selectedPremio.getTitle());
        AppUtility.setTextOrHide(textLabel, selectedPremio.getDescription());

        // Empty points leave the label blank; otherwise a value such as 120 shows as the localized
        // label, a space and 120.
        if (selectedPremio.getPointsRequired().equals("")) {
            pointsLabel.setText("");
        } else {
            pointsLabel.setText(getResources().getString(R.string.lbl_puntirichiesti) + ' ' + selectedPremio.getPointsRequired());
        }

        try {
            String imageUrlsText = selectedPremio.getImages();
            if (!imageUrlsText.equals("")) {
                // The -1 limit keeps trailing empty entries, so "a.jpg|b.jpg|" gives three pages,
                // the last with an empty URL that instantiateItem does not load.
                String[] imageUrls = imageUrlsText.split("\\|", -1);
                // The pager fills the width and is as tall as GraphicUtility.getScaledScreenWidth
                // returns.
                pager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, GraphicUtility.getScaledScreenWidth(this)));
                pager.setAdapter(new ImagePagerAdapter(imageUrls));
                pager.setPageMargin(0);
                if (imageUrls.length > 1) {
                    indicator.setVisibility(View.VISIBLE);
                    try {
                        // The colour string joins a resource prefix with the pref_bc02 preference,
                        // whose default is the lbl_bc02 resource; if parsing fails the error is
                        // logged with 10-, the indicator stays unbound, and the slides still
                        // advance.
                        int prefColor = Color.parseColor(this.getString(R.string.lbl_prefcolor) + this.getPreferences().getString("pref_bc02", this.getResources().getString(R.string.lbl_bc02)));
                        indicator.setFillColor(prefColor);
                        indicator.setViewPager(pager);
                    } catch (Exception ex) {
                        CrashLog.logCaughtException("SP_premiodettaglio_Act", "10-", ex);
                    }
                    slideTimer = new Timer();
                    SlideTask advanceTask = new SlideTask(this, pager, imageUrls);
                    // getSlideDuration() is multiplied by 1000 because Timer.schedule takes
                    // milliseconds; the first advance comes one period after start, then one every
                    // period.
                    slideTimer.schedule(advanceTask, getSlideDuration() * 1000, getSlideDuration() * 1000);
                } else {
                    indicator.setVisibility(View.GONE);
                }
            } else {
                // With no images the whole slide area is hidden along with the pager and
                // indicator.
                slideLayout.setVisibility(View.GONE);
                pager.setVisibility(View.GONE);
                indicator.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            // Any failure while setting up the carousel is logged with 20- and hides it the same
            // way as when there are no images.
            CrashLog.logCaughtException("SP_premiodettaglio_Act", "20-", ex);
            slideLayout.setVisibility(View.GONE);
            pager.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);
        }

        // Without action code S the continue button is hidden; the click handler would only
        // navigate then if a note applies.
        if (!selectedPremio.getActionCode().equals("S")) { okButton.setVisibility(View.GONE); }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the timer thread from posting page changes after the activity is gone.
        if (slideTimer != null)
            slideTimer.cancel();
        super.onDestroy();
    }

    /**
     * Consumes every touch that reaches the activity and closes the keyboard.
     */
    public boolean onTouchEvent(MotionEvent motionEvent) {
        hideKeyboard();
        return true;
    }

    /**
     * No credit check here: a note already present leads to the note list, a needed note to note
     * entry, and only action code S reaches the summary; otherwise the click does nothing.
     */
    public void premiodettaglio_onAvantiClick(View view) {

        Class nextActivity;

        if (session.hasNote(selectedPremio)) {
            nextActivity = PremioNoteListActivity.class;
        } else if (session.needsNote(selectedPremio)) {
            nextActivity = PremioNotaActivity.class;
        } else {
            if (!selectedPremio.getActionCode().equals("S")) { return; }
            nextActivity = PremioRiepilogoActivity.class;
        }

        Intent intent = new Intent(this, nextActivity);
        intent.putExtra(PremioParam.EXTRA_PARAM, session);
        intent.putExtra(PremioParam.EXTRA_PREMIO, selectedPremio);
        startActivity(intent);

    }
}
