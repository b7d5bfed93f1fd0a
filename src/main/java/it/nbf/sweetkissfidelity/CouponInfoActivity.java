/*
 * Shows the detail page of one coupon: the title comes from the launching intent, and the colours
 * and back-button look come from default shared preferences with string-resource fallbacks.
 * onCreate binds the views, styles them and, when connected, sends a COUPONGET request carrying
 * the intent's CODICE code. onDocumentParsed reads a COUPONGET document with CouponDetailParser
 * and fills each value/label pair only when that value is non-empty. The coupon status then hides
 * or rewrites the two validity rows. Any failure, from the request or from parsing, is shown as an
 * OK-only alert, and the back button always just finishes the activity.
 */
package it.nbf.sweetkissfidelity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.CouponDetailParser;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.CouponDetail;

import java.io.FileInputStream;

import org.w3c.dom.Document;

/**
 * Shared colour and connection helpers (applyLayoutAndTextColors, tintDrawable,
 * updateConnectionState, connected) are inherited from FidelityBaseActivity.
 */
public class CouponInfoActivity extends FidelityBaseActivity {
    private LinearLayout contentLayout;
    private LinearLayout headerLayout;
    /**
     * Holds every colour, label and icon preference read in onCreate; each read supplies a string
     * resource as the default value.
     */
    private SharedPreferences preferences5;
    private TextView usageValidityText;
    private TextView pdvText;
    private TextView pickupValidityText;
    private TextView pickupModeLabel;
    private TextView pickupModeText;
    private TextView contactsText;
    private TextView titleText;
    private TextView descriptionText;
    private TextView usageModeText;
    private TextView usageValidityLabel;
    private TextView pdvLabel;
    private TextView categoryLabel;
    private TextView pickupValidityLabel;
    private TextView usageModeLabel;
    private TextView conditionsLabel;
    private TextView issueDateText;
    private TextView conditionsText;
    private TextView contactsLabel;
    private TextView descriptionLabel;
    private TextView categoryText;
    private TextView issueDateLabel;
    private Button backButton;
    /**
     * Both fields are reassigned on each COUPONGET document that parses successfully, so they
     * reflect the most recent response.
     */
    private CouponDetailParser couponParser;
    private CouponDetail coupon;
    /**
     * Decoded back icon, either from the app's private files or, on any failure, from the bundled
     * ic_back drawable.
     */
    private Bitmap backIcon;

    /**
     * The layout must be inflated before the findViewById calls, and the views must be bound
     * before styling and before any response can fill them.
     */
    @Override
    @SuppressLint("InlinedApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couponinfo_layout);		
		preferences5 = PreferenceManager.getDefaultSharedPreferences(this);
	    backButton = (Button) findViewById(R.id.couponinfo_btnIndietro);
	    descriptionText = (TextView) findViewById(R.id.couponinfo_txtDescr);
	    pickupModeText = (TextView) findViewById(R.id.couponinfo_txtModalitaRitiro);
	    usageModeText = (TextView) findViewById(R.id.couponinfo_txtModalitaUtilizzo);
	    pickupValidityText = (TextView) findViewById(R.id.couponinfo_txtValiditaRitiro);
	    usageValidityText = (TextView) findViewById(R.id.couponinfo_txtValiditaUtilizzo);
	    conditionsText = (TextView) findViewById(R.id.couponinfo_txtCondizioni);
	    categoryText = (TextView) findViewById(R.id.couponinfo_txtCategoria);
	    pdvText = (TextView) findViewById(R.id.couponinfo_txtPdv);
	    issueDateText = (TextView) findViewById(R.id.couponinfo_txtEmissione);
	    contactsText = (TextView) findViewById(R.id.couponinfo_txtContatti);
	    descriptionLabel = (TextView) findViewById(R.id.couponinfo_txtLblDescr);
	    pickupModeLabel = (TextView) findViewById(R.id.couponinfo_txtLblModalitaRitiro);
	    usageModeLabel = (TextView) findViewById(R.id.couponinfo_txtLblModalitaUtilizzo);
	    pickupValidityLabel = (TextView) findViewById(R.id.couponinfo_txtLblValiditaRitiro);
	    usageValidityLabel = (TextView) findViewById(R.id.couponinfo_txtLblValiditaUtilizzo);
	    conditionsLabel = (TextView) findViewById(R.id.couponinfo_txtLblCondizioni);
	    categoryLabel = (TextView) findViewById(R.id.couponinfo_txtLblCategoria);
	    pdvLabel = (TextView) findViewById(R.id.couponinfo_txtLblPdv);
	    issueDateLabel = (TextView) findViewById(R.id.couponinfo_txtLblEmissione);
	    contactsLabel = (TextView) findViewById(R.id.couponinfo_txtLblContatti);
		titleText = (TextView) findViewById(R.id.couponinfo_txtTitle);
		headerLayout = (LinearLayout) findViewById(R.id.couponinfo_Header);
		contentLayout = (LinearLayout) findViewById(R.id.couponinfo_Layout);
	    
		
		// When TITOLO is missing, calling equals on the null extra throws, and the catch sets the
		// same default title as an empty extra does.
		try{
			if(getIntent().getStringExtra("TITOLO").equals("")||getIntent().getStringExtra("TITOLO")==null){
				titleText.setText(getString(R.string.title_def_coupon));
			}
			else{
				titleText.setText(getIntent().getStringExtra("TITOLO"));
			}
		}
		catch(Exception ex){
			titleText.setText(getString(R.string.title_def_coupon));
		}			
		
		
		// Colori CATEGORIA TITOLO
		this.applyLayoutAndTextColors(headerLayout,titleText,preferences5.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences5.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
		// Colori GENERICI LAYOUT
		this.setLayoutBackgroundColor(contentLayout, preferences5.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
		// Colori TESTI
		this.setTextColorFromPref(descriptionText, preferences5.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		// Every value text shares the pref_fc02 colour. The label views keep their layout colour
		// because none of them is passed here.
		this.setTextColorFromPref(pickupModeText, preferences5.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		this.setTextColorFromPref(usageModeText, preferences5.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		this.setTextColorFromPref(conditionsText, preferences5.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		this.setTextColorFromPref(categoryText, preferences5.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		this.setTextColorFromPref(pdvText, preferences5.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		this.setTextColorFromPref(issueDateText, preferences5.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		this.setTextColorFromPref(contactsText, preferences5.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));

		// Colori BUTTON
		this.applyButtonColors(backButton, preferences5.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences5.getString("pref_cb07", getResources().getString(R.string.lbl_cb07)));
		//Colori LINK
		this.setLinkTextColor(contactsText, preferences5.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));

		// A non-empty pref_tb07 puts text on the back button and skips the icon entirely. Only an
		// empty or absent value loads the icon.
		if(!preferences5.getString("pref_tb07", "").equals("")){
			backButton.setText(preferences5.getString("pref_tb07", ""));
		}
		else{
  			try{
  				// Opens a file in the app's private storage, named by pref_backicon with "ic_back"
  				// as the default. A missing file throws and falls to the bundled icon below.
  				FileInputStream fis = openFileInput(preferences5.getString("pref_backicon","ic_back"));
  				backIcon = BitmapFactory.decodeStream(fis);
  				fis.close();
  				// The stored image is rescaled to the pixel size of the bundled ic_back, so a
  				// custom icon takes the same space as the default one. For example, a 200×200 file
  				// against a 48×48 resource ends up 48×48.
  				BitmapDrawable backDrawable = new BitmapDrawable(getResources(),Bitmap.createScaledBitmap(backIcon, BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_back).getWidth(), BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_back).getHeight(), true));
  				this.tintDrawable(backDrawable,preferences5.getString("pref_cb07",getString(R.string.lbl_cb07)));
  				backButton.setCompoundDrawablesWithIntrinsicBounds(backDrawable,null,null,null);
  			}
  			catch(Exception ex){
  	  			// Fallback path: the bundled icon is decoded, then tinted with the same pref_cb07
  	  			// colour as the custom path uses.
  	  			backIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
  	  			backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), backIcon), null, null, null);
  	  			BitmapDrawable backDrawable = new BitmapDrawable(getResources(), backIcon);
  	  			this.tintDrawable(backDrawable,preferences5.getString("pref_cb07",getString(R.string.lbl_cb07)));
  				backButton.setCompoundDrawablesWithIntrinsicBounds(backDrawable,null,null,null);
  			}
  		}		
		
		
		// The network call is made only when connected. Offline, only the offline alert is shown;
		// the back button works either way.
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Refreshes the inherited connected flag right before it is read, so the decision uses the
		// current network state.
		this.updateConnectionState();
		if(this.connected){
			try{
				// The coupon code travels as the only request parameter. The service name must
				// match the "COUPONGET" check in onDocumentParsed, or the response is ignored.
				HostCaller.callHost(this, "COUPONGET", new String[]{this.getIntent().getStringExtra("CODICE")},"SP_CouponInfoActivity");
			}
			catch(Exception ex){
	    		// Failing to start the request only shows the generic operation error. The fields
	    		// stay as the layout defines them.
	    		AlertDialog alert = new AlertDialog.Builder(this).create();
	    		alert.setMessage(getString(R.string.lbl_erroreope));
	    		alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
	    		      public void onClick(DialogInterface dialog, int which) {
	    		    	  dialog.cancel();
	    		      }
	    		});
	    		alert.show();
			}
		}
		else{
    		// Offline, no request is made, so onDocumentParsed never fills the fields, and the
    		// user only sees this notice.
    		AlertDialog alert = new AlertDialog.Builder(this).create();
    		alert.setMessage(getString(R.string.msg_alert_offline_ko));
    		alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
    		      public void onClick(DialogInterface dialog, int which) {
    		    	  dialog.cancel();
    		      }
    		});
    		alert.show();
		}
	}

	// Fills the coupon detail fields from the COUPONGET response, or shows the error message.
	@Override
	public void onDocumentParsed(Boolean ok, Document doc, String service, String message) {
		// Any exception while reading the coupon ends in the generic error alert in the outer
		// catch. Fields already set before the failure keep their values.
		try{
			if(ok==true){
	    		if(service.equals("COUPONGET")){
	    			// A successful parse with any other service name, or a parser reporting
	    			// failure, leaves the screen unchanged with no alert.
	    			couponParser = new CouponDetailParser(doc,this);
	    			if(couponParser.isSuccess()){
	    				coupon = couponParser.getCoupon();
		    			// Each field follows the same rule: an empty string leaves both text and
		    			// label untouched, and a non-empty one sets the text and shows the label.
		    			if(!coupon.getDescription().equals("")){
		    				descriptionText.setText(coupon.getDescription());
		    				descriptionLabel.setVisibility(View.VISIBLE);
		    			}
		
		    			if(!coupon.getUsageMode().equals("")){
		    				usageModeText.setText(coupon.getUsageMode());
		    				usageModeLabel.setVisibility(View.VISIBLE);
		    			}
		    			
		    			if(!coupon.getPickupMode().equals("")){
		    				pickupModeText.setText(coupon.getPickupMode());
		    				pickupModeLabel.setVisibility(View.VISIBLE);
		    			}
		    			
		    			// Both ends must be non-empty. For example, "01/03" and "31/03" give
		    			// "<lbl_dal> 01/03 <lbl_al> 31/03", while a missing end leaves the row as
		    			// it was.
		    			if(!coupon.getPickupFrom().equals("")&&!coupon.getPickupUntil().equals("")){
		    				pickupValidityText.setText(getString(R.string.lbl_dal)+" "+coupon.getPickupFrom()+" "+getString(R.string.lbl_al)+ " "+coupon.getPickupUntil());
		    				pickupValidityLabel.setVisibility(View.VISIBLE);
		    			}
		    			
		    			// This block runs after the range above, so with coupon status "A" it hides
		    			// that range unless the validity type is "giorni". With "giorni", non-empty
		    			// validity days replace the range text.
		    			try
		    			{
		    				// For example, status "A" with type "giorni" and days "30" shows "30"
		    				// in place of the range. With days "", the range text set above stays
		    				// but is made visible again. If a getter throws, the empty catch keeps
		    				// whatever visibility was already set.
		    				if(coupon.getCouponStatus().equals("A")){
		    					pickupValidityText.setVisibility(View.GONE);
		    					pickupValidityLabel.setVisibility(View.GONE);
		    					if(coupon.getValidityType().equals("giorni")){
		        					pickupValidityText.setVisibility(View.VISIBLE);
		        					pickupValidityLabel.setVisibility(View.VISIBLE);
		        					if(!coupon.getValidityDays().equals(""))
		        					{
		        						pickupValidityText.setText(coupon.getValidityDays());		            					
		        					}
		    					}
		    				}
		    			}
		    			catch(Exception ex)
		    			{
		    				
		    			}
		    			
		    			// Same two-ended rule as the pickup range, but for the usage period.
		    			if(!coupon.getValidFrom().equals("")&&!coupon.getValidUntil().equals("")){
		    				usageValidityText.setText(getString(R.string.lbl_dal)+" "+coupon.getValidFrom()+" "+getString(R.string.lbl_al)+" "+coupon.getValidUntil());
		    				usageValidityLabel.setVisibility(View.VISIBLE);
		    			}
		    			
		    			// An exception here is swallowed so that the remaining fields are still
		    			// filled.
		    			try
		    			{
		    				// Coupon status "N" hides the usage validity even when a range was just filled
		    				// above, so this must stay after that step.
		    				if(coupon.getCouponStatus().equals("N")){
		    					usageValidityText.setVisibility(View.GONE);
		    					usageValidityLabel.setVisibility(View.GONE);
		    				}
		    			}
		    			catch(Exception ex)
		    			{
		    				
		    			}
		    			
		    			if(!coupon.getConditions().equals("")){
		    				conditionsText.setText(coupon.getConditions());
		    				conditionsLabel.setVisibility(View.VISIBLE);
		    			}
		    			
		    			if(!coupon.getCategory().equals("")){
		    				categoryText.setText(coupon.getCategory());
		    				categoryLabel.setVisibility(View.VISIBLE);
		    			}
		    			
		    			if(!coupon.getPointOfSale().equals("")){
		    				pdvText.setText(coupon.getPointOfSale());
		    				pdvLabel.setVisibility(View.VISIBLE);
		    			}
		    			
		    			if(!coupon.getIssueDate().equals("")){
		    				issueDateText.setText(coupon.getIssueDate());
		    				issueDateLabel.setVisibility(View.VISIBLE);
		    			}
		    			
		    			// The contact text is built by CouponDetail.toDisplayText rather than a
		    			// single getter. It is shown in the link colour set in onCreate.
		    			if(!coupon.toDisplayText().equals("")){
		    				contactsText.setText(coupon.toDisplayText());
		    				contactsLabel.setVisibility(View.VISIBLE);
		    			}
	    			}
	    		}
			}
			else{
	    		// ok false shows the caller-supplied message as is, whatever the service.
	    		AlertDialog alert = new AlertDialog.Builder(this).create();
	    		alert.setMessage(message);
	    		alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
	    		      public void onClick(DialogInterface dialog, int which) {
	    		    	  dialog.cancel();
	    		      }
	    		});
	    		alert.show();
			}
		}
		catch(Exception ex){
    		// Catches failures from parsing, from the getters, or from building the error alert
    		// above, and replaces them with the generic operation error.
    		AlertDialog alert = new AlertDialog.Builder(this).create();
    		alert.setMessage(getString(R.string.lbl_erroreope));
    		alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
    		      public void onClick(DialogInterface dialog, int which) {
    		    	  dialog.cancel();
    		      }
    		});
    		alert.show();			
		}
	}

}
