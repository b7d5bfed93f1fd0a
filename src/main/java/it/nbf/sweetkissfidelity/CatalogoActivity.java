/*
 * Shows a swipeable carousel of remote images whose URLs arrive pipe-separated in the PARAM01
 * extra, with a circle page indicator under it. onCreate builds the header, background and menu,
 * then reads the inherited connected flag after updateConnectionState. When connected, it splits
 * the URLs, hands them to the inner pager adapter and decides whether the indicator is shown; when
 * offline, it shows an alert instead. The adapter creates one RemoteImageView per page on demand
 * and starts its image load, and the pager calls back into it to drop pages. Any failure while
 * reading the extra hides both the pager and the indicator.
 */
package it.nbf.sweetkissfidelity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import it.nbf.sweetkissfidelity.applibrary.CirclePageIndicator;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.GraphicUtility;
import it.nbf.sweetkissfidelity.applibrary.RemoteImageView;

public class CatalogoActivity extends FidelityBaseActivity {

	// -----------------------------------------------------------------

	private class ImagePagerAdapter extends PagerAdapter {

		/**
		 * Page URLs in display order; getCount is this array's length, so empty entries still
		 * count as pages.
		 */
		private String[] imageUrls;

		/**
		 * Holds only the view made by the latest instantiateItem call; each call replaces it.
		 */
		RemoteImageView imageView;

		public ImagePagerAdapter(String[] imageUrls) {
			this.imageUrls = imageUrls;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The pager hands back the object instantiateItem returned, which is the page view
			// itself, so it can be removed directly.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@SuppressLint("InlinedApi")
		@Override
		public View instantiateItem(ViewGroup container, int position) {

			imageView = new RemoteImageView(container.getContext(), true);

			try {
				// An empty URL gets no image load, and its view is not added to the container.
				if (!imageUrls[position].equals("")) {
					container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					GraphicUtility.loadImageWithAnimation(imageUrls[position], imageView, null, null);
				}
			}
			catch (Exception ex) {
				// Errors while adding or loading a page are logged, and the page's view is still
				// returned.
				CrashLog.logException("SP_CatalogoAct", ex);
			}
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view as its key object, so an identity check is
			// enough here.
			return view == object;
		}
	}

	// -----------------------------------------------------------------

	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		setContentView(R.layout.catalogo_layout);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		CirclePageIndicator catalogoPageIndicator = (CirclePageIndicator)findViewById(R.id.catalogo_indicator);
		LinearLayout catalogoLayout = (LinearLayout)findViewById(R.id.catalogo_Layout);
		ViewPager catalogoViewPager = (ViewPager)findViewById(R.id.catalogo_viewPager);
		
        setHeaderTitleOrDefault(getIntent().getStringExtra("TITOLO"), this.getResources().getString(R.string.title_info));
		applyBackgroundColor(catalogoLayout);

        setupMenuButton();

        updateConnectionState();
		
		if(connected) {
			
    		try {

    			// A missing PARAM01 makes this equals call throw; that lands in the catch below,
    			// which hides both views.
    			if(getIntent().getStringExtra("PARAM01").equals(""))
    	    	{
    				// NESSUNA IMMAGINE ALLEGATA

    				catalogoViewPager.setVisibility(View.GONE);
    				catalogoPageIndicator.setVisibility(View.GONE);
    				return;
    			}
    			else
    			{
    				// SEPARARAZIONE VALORE IMMAGINI DA PARAM01
    				String[] imageUrls = getIntent().getStringExtra("PARAM01").split("\\|", -1);
    	        			
    				// CREAZIONE CAROUSEL
    	        	catalogoViewPager.setAdapter(new ImagePagerAdapter(imageUrls));
    	    		catalogoViewPager.setPageMargin(0);
    	    		
    	    		// The split uses limit -1, so trailing empty fields are kept: "a|b|" gives
    	    		// three pages, the last one empty. With one page or fewer, the indicator is
    	    		// hidden and the method returns before the indicator's colour and pager are
    	    		// set.
    	    		if(imageUrls.length <= 1)
    	    		{
    	    			catalogoPageIndicator.setVisibility(View.GONE);
    	    			return;
    	    		}
    	    		else
        	    	{
        	    		// ABILITAZIONE INDICATORE CIRCOLARE
    	    			catalogoPageIndicator.setVisibility(View.VISIBLE);
        	    	}
    			}
    		}
    		catch (Exception ex) {
    			// On any error while reading the extra or setting the adapter, both views are
    			// hidden and the indicator setup below is skipped.
    			catalogoViewPager.setVisibility(View.GONE);
				catalogoPageIndicator.setVisibility(View.GONE);
				return;
    	    }
			
    		// The fill colour is a string resource prefix joined to the stored pref_bc02 code, or
    		// to the lbl_bc02 default. If Color.parseColor rejects it, the exception is swallowed
    		// and setViewPager is skipped too, leaving the indicator unbound.
    		try {
    			// DEFINIZIONE COLORI INDICATORE CIRCOLARE
        		catalogoPageIndicator.setFillColor(Color.parseColor(this.getString(R.string.lbl_prefcolor) + settings.getString("pref_bc02", this.getResources().getString(R.string.lbl_bc02))));
            
        		// ASSEGNAZIONE VIEWPAGER ALL'INDICATORE
        		catalogoPageIndicator.setViewPager(catalogoViewPager);
    		}
    		catch (Exception ex) {
    			// L'INDICATORE NON SARA' UTILIZZATO
    	    }
			
		}
		else
		{
			// CONFIGURAZIONE ALERT
        	final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        	// Offline, the carousel gets no adapter, and the alert's OK button only dismisses the
        	// alert.
        	alertDialog.setMessage(this.getString(R.string.msg_alert_offline_ko));
        	alertDialog.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int which) {
        			dialog.cancel();
        		}
        	});
        	alertDialog.show();
		}
		
	}

}
