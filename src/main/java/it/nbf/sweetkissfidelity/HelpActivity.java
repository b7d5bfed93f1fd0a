/*
 * onCreate asks the host for the help list, and the pager is built when the parsed reply reaches
 * onDocumentParsed. The adapter creates each page view on demand, loads that item's image into it,
 * and removes it when the pager drops it. The dot indicator is bound only when there is more than
 * one page. The close button and Back both leave through backToLogin, which restarts the login
 * screen.
 */
package it.nbf.sweetkissfidelity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CirclePageIndicator;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.GraphicUtility;
import it.nbf.sweetkissfidelity.applibrary.HelpItem;
import it.nbf.sweetkissfidelity.applibrary.HelpListHandler;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.RemoteImageView;

import java.util.List;

import org.w3c.dom.Document;

/**
 * Help pages, opened from the login screen (which closes itself): the list comes from the host (HELPLIST,
 * HelpListHandler) and each item's image is one page. Chiudi / Back go back to the login screen.
 */
public class HelpActivity extends FidelityBaseActivity {
    private static final String TAG = "SP_HelpActivity";

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private TextView emptyText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_layout);
        setHeaderTitle(getString(R.string.title_help));

        viewPager = (ViewPager) findViewById(R.id.help_viewPager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.help_indicator);
        emptyText = (TextView) findViewById(R.id.help_txtEmpty);
        Button closeButton = (Button) findViewById(R.id.help_btnChiudi);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                backToLogin();
            }
        });

        // The reply arrives later through onDocumentParsed, so the pager stays empty until the
        // list is parsed.
        HostCaller.callHost(this, "HELPLIST", null, TAG);
    }

    @Override
    public void onDocumentParsed(Boolean isSuccess, Document xmlDoc, String action, String message) {
        try {
            // A failed call shows the host's message. A reply whose list did not parse
            // successfully shows nothing, and the pager stays empty.
            if (!isSuccess) {
                AppUtility.showMessage(this, message);
            } else if (action.equals("HELPLIST")) {
                HelpListHandler helpList = new HelpListHandler(xmlDoc, this);
                if (helpList.isSuccess())
                    showPages(helpList.getHelpItems());
            }
        } catch (Exception e) {
            // Exceptions while building the pages are logged and shown as the generic operation
            // error.
            CrashLog.logCaughtException(TAG, "1-", e);
            AppUtility.showMessage(this, getString(R.string.lbl_erroreope));
        }
    }

    private void showPages(final List<HelpItem> pages) {
        // An empty list shows the empty text and hides the indicator, and no adapter is set.
        if (pages.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility(View.GONE);
            return;
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key object for each page is the view itself, as returned by instantiateItem.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                RemoteImageView page = new RemoteImageView(container.getContext(), false);
                page.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // HelpListHandler cached the image under its file name
                String url = pages.get(position).getImage();
                // The cache name is the text after the last '/': ".../help/page1.png" gives
                // "page1.png". A URL with no '/' gives index -1 + 1 = 0, so the whole URL becomes
                // the name.
                GraphicUtility.loadImage(page, url.substring(url.lastIndexOf('/') + 1), url);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes pages the pager drops, so the container holds only the pages it keeps.
                container.removeView((View) object);
            }
        });
        // A single page hides the indicator, since one dot would tell the user nothing.
        if (pages.size() > 1) {
            pageIndicator.setFillColor(getBc02Color());
            pageIndicator.setViewPager(viewPager);
        } else {
            pageIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        backToLogin();
    }

    private void backToLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        // ERRDESCR is sent as an empty string rather than left out.
        i.putExtra("ERRDESCR", "");
        // This screen is finished before the login screen starts, so Back from login does not
        // return here.
        finish();
        startActivity(i);
    }
}
