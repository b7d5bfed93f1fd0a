/*
 * Shows a single-choice list in a RecyclerView and hands the choice back to the calling activity
 * through setResult. The FORMLISTELEMENT extra decides where the options come from: for code
 * "TBPRENOTAZIONE.DATAORA" they are requested from the host and bound when onDocumentParsed
 * receives the reply, and otherwise they come at once from the item's param06.
 * ELEMENT_LIST_SELECTED preselects the current value. Selecting an item or pressing back both end
 * in returnSelection.
 */
package it.nbf.sweetkissfidelity;

import android.content.Intent;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.ClientCollection;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.SectionResponse;

import java.io.FileInputStream;

import org.w3c.dom.Document;

public class SelectActivity extends FidelityBaseActivity
{
	private TextView txtTitle;
	private LinearLayout layoutContent;
	private LinearLayout layoutHeader;
	private SharedPreferences prefs11;
    private Bitmap backBitmap;
    private Button btnBack;
    /**
     * Holds either a SingleSelectAdapter or a StringSelectAdapter; each setup method casts it, so
     * only the method that matches the branch chosen in onCreate may run.
     */
    ColorAdapter adapter;
    /**
     * Value the caller had already chosen, used to preselect the matching option.
     */
    private String elementValue;

    @Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_layout);

        prefs11 = PreferenceManager.getDefaultSharedPreferences(this);

        txtTitle = (TextView) findViewById(R.id.select_txtTitle);
        layoutContent = (LinearLayout) findViewById(R.id.select_Layout);
        layoutHeader = (LinearLayout) findViewById(R.id.select_Header);
        btnBack = (Button) findViewById(R.id.select_btnIndietro);
        RecyclerView rv = (RecyclerView) findViewById(R.id.select_rv);

        try {
            txtTitle.setText(getIntent().getStringExtra("TITOLO")); 
        } catch (Exception e) {}

        applyLayoutAndTextColors(
            layoutHeader,
            txtTitle,
            prefs11.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
            prefs11.getString("pref_fc01", getResources().getString(R.string.lbl_fc01))
        );
        setLayoutBackgroundColor(layoutContent, prefs11.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        applyButtonColors(
            btnBack, 
            prefs11.getString("pref_c01", getResources().getString(R.string.lbl_c01)), 
            prefs11.getString("pref_cb07", getResources().getString(R.string.lbl_cb07))
        );
        // Same back-button rule as the other screens: a non-empty pref_tb07 becomes text,
        // otherwise a stored icon is scaled to ic_back's size and tinted, with the bundled ic_back
        // as the fallback.
        if (!prefs11.getString("pref_tb07", "").equals("")) {
            btnBack.setText(prefs11.getString("pref_tb07", ""));
        } else {
            try {
                FileInputStream backStream = openFileInput(prefs11.getString("pref_backicon", "ic_back"));
                backBitmap = BitmapFactory.decodeStream(backStream);
                backStream.close();
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(backBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getHeight(), true);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), scaledBitmap);
                tintDrawable(drawable, prefs11.getString("pref_cb07", getString(R.string.lbl_cb07)));
                btnBack.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } catch (Exception e) {
                backBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), backBitmap);
                btnBack.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), backBitmap);
                tintDrawable(drawable, prefs11.getString("pref_cb07", getString(R.string.lbl_cb07)));
                btnBack.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }   
        }

        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        
        // Back also goes through returnSelection, so it reports RESULT_OK with the adapter's
        // current selection instead of cancelling.
        btnBack.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                returnSelection();    
            }
        });

        // FORMLISTELEMENT must be present: a null item makes getCode throw here, outside any try.
        ClientCollection.ClientItem formCol = getIntent().getParcelableExtra("FORMLISTELEMENT");
        elementValue = getIntent().getStringExtra("ELEMENT_LIST_SELECTED");

        if (formCol.getCode().equals("TBPRENOTAZIONE.DATAORA")) {
            adapter = new SingleSelectAdapter();
            adapter.setIconColor(getBc02Color());
            adapter.setTextColor(getFc02Color());
            rv.setAdapter(adapter);
	        // The booking-date list stays empty until the host reply arrives; no parameters are
	        // sent.
	        HostCaller.callHost(this, getServiceName(), null, "SP_SelectAct");
	    } else {
		    adapter = new StringSelectAdapter();
            adapter.setIconColor(getBc02Color());
            adapter.setTextColor(getFc02Color());
            rv.setAdapter(adapter);
	        // The -1 limit keeps trailing empty fields, so "A|B|" yields three options: "A", "B"
	        // and "".
	        String[] arrData = formCol.getParam06().split("\\|", -1);

	        setupStringOptions(arrData);	
	    }
	}

    /**
     * Configura l'adattatore con i dati delle prenotazioni ricevuti dall'host
     * 
     * @param sectionResponse Risposta contenente le sezioni da visualizzare
     */
    private void setupBookingDates(SectionResponse sectionResponse){
        SingleSelectAdapter sAdapter = (SingleSelectAdapter) adapter;
        sAdapter.setItems(sectionResponse.getSections());
    	// Runs after setItems, so the previously chosen key can be matched against the loaded
    	// dates.
    	sAdapter.selectByKey(elementValue);
    
        sAdapter.setSelectListener(new ColorAdapter.OnItemSelectedListener() {
            public void onItemSelected(int position) {
                // Returns only once the adapter reports a real selection (index other than -1).
                if (adapter.getSelectedIndex() != -1) {
                    returnSelection();
                }
            }
        });
        sAdapter.notifyDataSetChanged();
    }

    /**
     * Configura l'adattatore con una lista di stringhe
     * 
     * @param arrData Array di stringhe da visualizzare
     */
    private void setupStringOptions(String[] arrData){
        StringSelectAdapter sAdapter = (StringSelectAdapter) adapter;
        sAdapter.setItems(arrData);

    	sAdapter.setSelectedValue(elementValue);
        sAdapter.setOnItemSelectedListener(new ColorAdapter.OnItemSelectedListener() {
            public void onItemSelected(int position) {
                if (adapter.getSelectedIndex() != -1) {
                    returnSelection();
                }
            }
        });

        sAdapter.notifyDataSetChanged();
    }

    /**
     * Restituisce il risultato della selezione all'activity chiamante
     */
    private void returnSelection() {
        try {
            Intent returnIntent = new Intent();
            // The caller receives the index, the value and its own ELEMENT_LIST_POSITION (default
            // -1) back, so it can tell which form field to update.
            returnIntent.putExtra("SELECTED_POSITION", adapter.getSelectedIndex());
            returnIntent.putExtra("SELECTED_VALUE", adapter.getSelectedValue());
            returnIntent.putExtra("ELEMENT_LIST_POSITION", getIntent().getIntExtra("ELEMENT_LIST_POSITION", -1));
            setResult(RESULT_OK, returnIntent);
        } catch (Exception e){
            CrashLog.logException("SP_SelectAct", e);
        }
        // Finishes even if building the result threw; in that case no result was set and the
        // caller gets RESULT_CANCELED.
        finish();
    }

	/**
     * Nome del servizio da chiamare in base all'activity chiamante
     */
    private String getServiceName() {
        // getCallingActivity is non-null only when this screen was started for a result. The host
        // service is "BOOKINGDATELIST" only for BookingFormActivity, and the empty string for any
        // other caller.
        if (getCallingActivity().getClassName().equals(BookingFormActivity.class.getName())) {
            return "BOOKINGDATELIST";
        } else {
            return "";
        }
    }
	@Override
    public void onDocumentParsed(Boolean isOK, Document hostResponse, String requestName, String openMessage){
        String errorMessage = "";
		try{
			if(isOK){
                // Only a reply whose name matches the service from getServiceName is used, and
                // only a successful one fills the list; an unsuccessful reply leaves it empty
                // without a message.
                if (requestName.equals(getServiceName())) {
                    SectionResponse responseItem = new BookingDateResponse(hostResponse, this);
                    if (responseItem.isSuccess()) {
                        setupBookingDates(responseItem);
                    }
                }
			} else {
				// A failed call shows openMessage, and any exception while handling the reply
				// shows the generic lbl_erroreope text.
				errorMessage = openMessage;
                AppUtility.showMessage(this, errorMessage);
			}
		} catch (Exception e){
			AppUtility.showMessage(this, getString(R.string.lbl_erroreope));
		}
	}
	}
