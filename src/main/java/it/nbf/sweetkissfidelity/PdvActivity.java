/*
 * Shows a paged list of points of sale fetched from the host with the "PDVLIST" operation,
 * narrowed by a row of filter buttons and a search text. onCreate builds the buttons from the
 * PARAM02/PARAM03 extras or three defaults, restores the last tab and text, and calls loadPdvList.
 * The host reply comes back through onDocumentParsedWithDialog, which builds the adapter and the
 * row click listener. The next block number (held by pdvResponse), the selected tab index
 * whichfiltro and listPosition are shared by these methods. Filter code "02" needs location
 * permission; once it is granted, onRequestPermissionsResult stores the last known coordinates in
 * preferences and reloads.
 */
package it.nbf.sweetkissfidelity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.NoScrollListView;
import it.nbf.sweetkissfidelity.applibrary.FilterOption;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.RequestParam;
import it.nbf.sweetkissfidelity.applibrary.HostRequestTask;
import it.nbf.sweetkissfidelity.applibrary.PdvListHandler;
import it.nbf.sweetkissfidelity.applibrary.PdvItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements RationaleCallbacks so EasyPermissions, called at the end of
 * onRequestPermissionsResult, can report the rationale outcome back here.
 */
public class PdvActivity extends FidelityBaseActivity implements EasyPermissions.RationaleCallbacks {
	private PdvAdapter pdvAdapter;
	/**
	 * Exactly five buttons exist, and filterCodes is indexed in parallel with this array.
	 */
	Button[] filterButtons = new Button[5];
	private LinearLayout mainLayout, filterLayout, preBodyLayout;
	/**
	 * Handed to every new PdvListHandler. Button clicks clear it before a fresh load, but the
	 * load-more row leaves it as it is.
	 */
	private List<PdvItem> pdvs = new LinkedList<PdvItem>();
	private PdvListHandler pdvResponse;
	private PdvItem selectedPdv;
	private NoScrollListView pdvListView;
	/**
	 * Row restored with setSelection after each successful reply. It goes back to 0 only on a
	 * filter button click, not on a search.
	 */
	private Integer listPosition = 0;
	private SharedPreferences preferences7;
	private EditText searchText;
	private List<RequestParam> requestParams;
	private RequestParam requestParam;
	private HostRequestTask listTask;
	private LocationManager locManager;
	private LocationListener locListen;
	/**
	 * One code per visible button, at the same index. loadPdvList turns the code of the selected
	 * tab into a request parameter.
	 */
	String[] filterCodes;
	/**
	 * Passed to each new PdvAdapter. The second field of PARAM06 in onCreate can replace it.
	 */
	private String rowType = "01";
	private TextView pdvEmpty;
	/**
	 * Index of the highlighted button. Only selectFilter changes it, and only with an in-range
	 * position. It is read by loadPdvList and forwarded as LASTSEARCHEDTAB.
	 */
	private int whichfiltro = 0;

	/**
	 * Handles only "PDVLIST" replies. On a failed reply it shows, in order of checks, the host
	 * message, the app message or a generic error. Any exception dismisses both dialogs and shows
	 * the generic error.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void onDocumentParsedWithDialog(Boolean pIScorretto,
			Document pDocument, String pTypeOp, String errMessaggio,
			ProgressDialog inloadingDialog) {
		try {
			inloadingDialog.dismiss();
			if (pIScorretto) {
				if (pTypeOp.equals("PDVLIST")) {
					// Prendo la risposta e creo la lista
					pdvResponse = new PdvListHandler(pDocument, PdvActivity.this,pdvs, false);
					// controllo anche l'errore sulla disponibilità del servizio
					if (pdvResponse.isSuccess()) {

						// A new adapter is built from the handler's full item list on every reply.
						// This is why the scroll position must be restored right after.
						pdvAdapter = new PdvAdapter(PdvActivity.this,R.layout.pdvrow_layout, pdvResponse.getPdvItems(),rowType);
						pdvListView.setAdapter(pdvAdapter);
						listTask.dismissDialog();
						try {
							pdvListView.setSelection(listPosition);
						} catch (Exception ex) {
						}

						// The row click listener is installed only when the reply has at least one
						// item.
						if (pdvResponse.getPdvItems().size() > 0) {								
							AdapterView.OnItemClickListener pdvlistClickListener;
							pdvlistClickListener = new AdapterView.OnItemClickListener() {
								@SuppressWarnings("rawtypes")
								public void onItemClick(AdapterView pParent,View pView, int pPosition,long pId) {
									hideKeyboard();
									
									selectedPdv = (PdvItem) pParent.getItemAtPosition(pPosition);	
									
									// A row of type "N" triggers loading of the next block. The
									// row is removed from the item list before the request, so it
									// is not left among the rows of the rebuilt list.
									if (selectedPdv.getType().equals("N")) {
										// devo ricaricare la lista											
										pdvResponse.getPdvItems().remove(pPosition);
										
										loadPdvList();
										
										
										// Example with 20 records per block: when the next block
										// is 2, listPosition goes from 0 to 19. When it is 3, it
										// goes from 19 to 39.
										if (pdvResponse.getNextBlock() == 2)
											listPosition = listPosition + (pdvResponse.getRecordsPerBlock() - 1);
										else listPosition = listPosition + pdvResponse.getRecordsPerBlock();
										
									} else {	
									
										// Any other row opens the detail screen with all its
										// fields. It also passes the PARAM extras, the title and
										// the current tab and text under the keys onCreate reads
										// back, so this screen can be rebuilt as it was. finish()
										// then closes this screen.
										Intent pdvdettIntent = new Intent(	PdvActivity.this, PdvDetailActivity.class);

										pdvdettIntent.putExtra("IDPDV",selectedPdv.getId());
										pdvdettIntent.putExtra("RAGSOC",selectedPdv.getBusinessName());
										pdvdettIntent.putExtra("INDIRIZZO",selectedPdv.getAddress());
										pdvdettIntent.putExtra("INDIRIZZOPERCORSO",selectedPdv.getRouteAddress());
										pdvdettIntent.putExtra("CAP",selectedPdv.getPostalCode());
										pdvdettIntent.putExtra("CITTA",selectedPdv.getCity());
										pdvdettIntent.putExtra("PROV",selectedPdv.getProvince());
										pdvdettIntent.putExtra("NAZIONE",selectedPdv.getCountry());
										pdvdettIntent.putExtra("TEL",selectedPdv.getPhone());
										pdvdettIntent.putExtra("FAX",selectedPdv.getFax());
										pdvdettIntent.putExtra("EMAIL",selectedPdv.getEmail());
										pdvdettIntent.putExtra("PIVA",selectedPdv.getVatNumber());
										pdvdettIntent.putExtra("DESCRAGG",selectedPdv.getDescription());
										pdvdettIntent.putExtra("RIGATESTO03",selectedPdv.getTextLine03());
										pdvdettIntent.putExtra("LAT",selectedPdv.getLatitude());
										pdvdettIntent.putExtra("LON",selectedPdv.getLongitude());
										pdvdettIntent.putExtra("URL",selectedPdv.getUrl());
										pdvdettIntent.putExtra("FACEBOOK",selectedPdv.getFacebook());
										pdvdettIntent.putExtra("TWITTER",selectedPdv.getTwitter());
										pdvdettIntent.putExtra("INSTAGRAM",selectedPdv.getInstagram());
										pdvdettIntent.putExtra("YOUTUBE",selectedPdv.getYoutube());
										pdvdettIntent.putExtra("PINTEREST",selectedPdv.getPinterest());
										pdvdettIntent.putExtra("WHATSAPP",selectedPdv.getWhatsapp());
										pdvdettIntent.putExtra("PREF",selectedPdv.getPreference());
										pdvdettIntent.putExtra("IMMAGINE",selectedPdv.getImage());
										pdvdettIntent.putExtra("IMMAGINI",selectedPdv.getImages());
										pdvdettIntent.putExtra("GALLERIA",selectedPdv.getGallery());
										pdvdettIntent.putExtra("PC01",selectedPdv.getPc01());										

										pdvdettIntent.putExtra("PREVACT", "P");

										try {
											pdvdettIntent.putExtra("PARAM06",getIntent().getStringExtra("PARAM06"));											
										} catch (Exception e) {
											pdvdettIntent.putExtra("PARAM06", "");
										}

										pdvdettIntent.putExtra("TITOLO",getIntent().getStringExtra("TITOLO"));

										try {
											pdvdettIntent.putExtra("PARAM01",getIntent().getStringExtra("PARAM01"));											
										} catch (Exception e) {
											pdvdettIntent.putExtra("PARAM01",getResources()
															.getString(R.string.title_pdvdett));
										}

										pdvdettIntent.putExtra("PARAM02",getIntent().getStringExtra("PARAM02"));
										pdvdettIntent.putExtra("PARAM03",getIntent().getStringExtra("PARAM03"));
										pdvdettIntent.putExtra("PARAM04",getIntent().getStringExtra("PARAM04"));
										pdvdettIntent.putExtra("PARAM05",getIntent().getStringExtra("PARAM05"));

										// The search text is forwarded only when non-empty.
										// onCreate sets "" when the key is absent.
										if (!searchText	.getText().toString().equals(""))
											pdvdettIntent.putExtra("LASTSEARCHEDTXT",searchText.getText().toString());
										
										pdvdettIntent.putExtra("LASTSEARCHEDTAB",whichfiltro);

										startActivity(pdvdettIntent);

										finish();
									}

								}
							};
							pdvListView.setOnItemClickListener(pdvlistClickListener);							

						} else {
							// An empty result shows the list label. Button clicks
							// reset it with GONE.
							pdvEmpty.setVisibility(View.VISIBLE);
						}
					} else if (!pdvResponse.getHostStatus().equals("0")) {											
						if(preferences7.getString("s_lat","").equals("")||preferences7.getString("s_lon","").equals("")){
							listTask.dismissDialog();
							PermissionHelper.showLocationError(PdvActivity.this);
						}else{
							listTask.dismissDialog();
							AppUtility.showMessage(PdvActivity.this, pdvResponse.getHostMessage());
						}
					} else if (!pdvResponse.getAppStatus().equals("0")) {																
						listTask.dismissDialog();
						AppUtility.showMessage(PdvActivity.this, pdvResponse.getAppMessage());
					} else {												
						listTask.dismissDialog();
						AppUtility.showMessage(PdvActivity.this,getString(R.string.lbl_erroreope));
					}
				}

			} else {
				listTask.dismissDialog();
				AppUtility.showMessage(PdvActivity.this, errMessaggio);
			}
		} catch (Exception exc) {
			inloadingDialog.dismiss();			
			listTask.dismissDialog();
			AppUtility.showMessage(PdvActivity.this,getString(R.string.lbl_erroreope));
		}
	}

	/**
	 * Builds the parameters and starts a new request. "nbloc" is the handler's next block, or "1"
	 * before any reply, since a null pdvResponse throws and is caught. "v02" carries a non-empty
	 * search text. The tab code maps to one flag set to "S"; for example, code "03" adds v05=S,
	 * while "00" and unknown codes add no flag. With no buttons, filterCodes is empty, so the
	 * lookup throws and is only logged.
	 */
	public void loadPdvList() {		
		try{
			requestParams = new ArrayList<RequestParam>();
			try {
				requestParam = new RequestParam("nbloc",pdvResponse.getNextBlock().toString());				
			} catch (Exception exc) {
				requestParam = new RequestParam("nbloc", "1");
			}
			requestParams.add(requestParam);
			
			if(!searchText.getText().toString().equals("")){
				requestParam = new RequestParam("v02",searchText.getText().toString());
				requestParams.add(requestParam);
			}
			
			String filtro = "";
			
			switch (filterCodes[whichfiltro]) {
			case "00":
				filtro = "";
				break;
			case "01":
				filtro = "v04";				
				break;
			case "02":				
				// Without location permission, the request is not sent. The permission is asked
				// with code 2000, and onRequestPermissionsResult calls this method again once it
				// is granted.
				if (!PermissionHelper.checkLocationPermission(PdvActivity.this)) {
					PermissionHelper.requestLocationPermission(PdvActivity.this,2000);
					return;
				}
				filtro = "v03";
				break;
			case "03":				
				filtro = "v05";				
				break;
			case "04":				
				filtro = "v06";				
				break;
				
			case "05":				
				filtro = "v07";				
				break;
			case "06":				
				filtro = "v08";				
				break;
			case "07":				
				filtro = "v09";				
				break;
			default:
				filtro = "";
				break;
			}
			
			
			if(!filtro.equals("")){
				requestParam = new RequestParam(filtro,"S");
				requestParams.add(requestParam);
			}			
			
			// listTask is replaced on every call. The reply handler dismisses the dialog of the
			// latest task.
			listTask = new HostRequestTask(PdvActivity.this, "PDVLIST",requestParams, false);
			listTask.execute();	
		}catch(Exception ex){
			CrashLog.logException("SP_PdvActivity",ex);
		}
	}

	/**
	 * Order: views, colours, filter buttons, restored tab and text, first load, PARAM06, then
	 * listeners depending on connectivity.
	 */
	@Override
	public void onCreate(Bundle inputData) {
		super.onCreate(inputData);

		
		setContentView(R.layout.pdv_layout);
		preferences7 = PreferenceManager.getDefaultSharedPreferences(this);

		Button searchButton = (Button) findViewById(R.id.pdv_btnSearch);

		searchText = (EditText) findViewById(R.id.pdv_txtSearchText);
		
		pdvListView = (NoScrollListView) findViewById(R.id.lst_pdv);
		pdvEmpty=(TextView)findViewById(R.id.pdv_lblEmpty);
		
		filterLayout = (LinearLayout) findViewById(R.id.pdv_lytFiltri);
		mainLayout = (LinearLayout) findViewById(R.id.pdv_Layout);
		preBodyLayout = (LinearLayout) findViewById(R.id.pdv_preBody);
		pdvs.clear();

		filterButtons[0] = (Button) findViewById(R.id.pdv_btnFiltro1);
		filterButtons[1] = (Button) findViewById(R.id.pdv_btnFiltro2);
		filterButtons[2] = (Button) findViewById(R.id.pdv_btnFiltro3);
		filterButtons[3] = (Button) findViewById(R.id.pdv_btnFiltro4);
		filterButtons[4] = (Button) findViewById(R.id.pdv_btnFiltro5);

		String intentTitolo = getIntent().getStringExtra("TITOLO");
		String defaultTitolo = getResources().getString(R.string.title_pdv);
		setHeaderTitleOrDefault(intentTitolo, defaultTitolo);

		applyBackgroundColor(mainLayout);
		applyBackgroundColor((LinearLayout)findViewById(R.id.pdv_llbackground));

		setupMenuButton();

		((GradientDrawable) filterLayout.getBackground()).setColor(Color
				.parseColor(getResources().getString(R.string.lbl_prefcolor)+preferences7.getString("pref_bc02",getResources().getString(R.string.lbl_bc02))));
		try {
			preBodyLayout.setBackgroundColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+preferences7.getString("pref_c02", getResources().getString(R.string.lbl_c02))));

		} catch (Exception exc) {

		}

		try {
			// When the stored colour fails to parse, the search icon is tinted with the resource
			// default instead.
			getResources().getDrawable(R.drawable.ic_btn_search).setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor)+preferences7.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
		} catch (Exception exc) {
			getResources().getDrawable(R.drawable.ic_btn_search).setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor)+getString(R.string.lbl_bc02)),PorterDuff.Mode.SRC_ATOP);
		}

		// Missing or empty PARAM02 or PARAM03 gives three default tabs with codes "00", "01" and
		// "02".
		if (getIntent().getStringExtra("PARAM02") == null||getIntent().getStringExtra("PARAM02").equals("")||getIntent().getStringExtra("PARAM03") == null||getIntent().getStringExtra("PARAM03").equals("")) {
			filterCodes = new String[3];
			filterButtons[0].setVisibility(View.VISIBLE);
			filterButtons[0].setText(getString(R.string.lbl_pdvtutti)); 
			filterCodes[0]="00";			
			filterButtons[1].setVisibility(View.VISIBLE);
			filterButtons[1].setText(getString(R.string.lbl_pdvpref));
			filterCodes[1] = "01";
			filterButtons[2].setVisibility(View.VISIBLE);
			filterButtons[2].setText(getString(R.string.lbl_pdvvicini));
			filterCodes[2] = "02";
		} else {
			// Splitting with limit -1 keeps trailing empty fields, so both arrays keep every
			// pipe-separated position.
			String[] codes = (getIntent().getStringExtra("PARAM02"))
					.split("\\|", -1);
			String[] labels = (getIntent().getStringExtra("PARAM03")).split("\\|", -1);

			FilterOption[] filterItems = FilterOption.parseFilters(labels, codes);
			
			// Only five buttons exist. Items beyond the fifth throw inside the loop and are
			// skipped, and filterCodes keeps one code per button.
			filterCodes = new String[Math.min(filterItems.length, filterButtons.length)];

			try {
			for (int i = 0; i < filterItems.length; i++) {
				try {
					filterButtons[i].setVisibility(View.VISIBLE);
					
					
					filterButtons[i].setText(filterItems[i].getLabel());
					
					filterCodes[i] = filterItems[i].getCode();
					
				} catch (Exception exc) {
					
				}
			}
			} catch (Exception ex) {
			}

		}

		// selectFilter ignores an out-of-range tab, so whichfiltro then stays at 0.
		try {
			if (getIntent().hasExtra("LASTSEARCHEDTAB"))
				selectFilter(getIntent().getExtras().getInt("LASTSEARCHEDTAB"));
			else selectFilter(0);
			
			if(getIntent().hasExtra("LASTSEARCHEDTXT"))
				searchText.setText(getIntent().getStringExtra("LASTSEARCHEDTXT"));
			else searchText.setText("");
			
			
		} catch (Exception exc) {
			selectFilter(0);
			searchText.setText("");
		}
		

		// The first load is issued before updateConnectionState. The check below only decides
		// whether the buttons and the search get listeners.
		loadPdvList();


		try {
			// PARAM06 is pipe-separated: the first field sets the search hint if it is non-empty,
			// and the second replaces rowType, which the adapter receives. A missing PARAM06 throws
			// a NullPointerException, which the catch ignores.
			if (!getIntent().getStringExtra("PARAM06").equals("")) {
				String[] miniparams = (getIntent().getStringExtra("PARAM06")).split("\\|", -1);

				for (int i = 0; i < miniparams.length; i++) {

					if (i == 0) {
						if (!miniparams[i].equals("")) {

							searchText.setHint(miniparams[i]);
						}

					} else if (i == 1) {

						rowType = miniparams[i];
					}
				}
			}
		} catch (Exception exc) {

		}
		
		searchText.requestFocus();
		hideKeyboard();
		updateConnectionState();
		// When offline, only an alert is shown, and the buttons and search stay without listeners.
		if (connected) {		
			
			// Bounded by filterCodes, so only buttons that received a code get a listener.
			for (int i = 0; i < filterCodes.length; i++) {
				
				final int index = i;
				
				filterButtons[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Resets the list for a new tab. setNextBlock(1) throws before any reply, but
					// loadPdvList then falls back to "1" anyway.
					pdvEmpty.setVisibility(View.GONE);
					hideKeyboard();
					pdvs.clear();
	                pdvListView.setAdapter(null);
					listPosition = 0;
					try {
						pdvResponse.setNextBlock(1);
					} catch (Exception exc) {
					}
					selectFilter(index);
					loadPdvList();

				}
				});
				

			}
			
			searchButton.setCompoundDrawablesWithIntrinsicBounds(
					getResources()
							.getDrawable(R.drawable.ic_btn_search), null,
					null, null);

			searchButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Same reset as a tab click, but it keeps the current tab and does not reset
					// listPosition.
					pdvEmpty.setVisibility(View.GONE);
					hideKeyboard();
					pdvListView.setAdapter(null);
					pdvs.clear();
					try {
						pdvResponse.setNextBlock(1);
					} catch (Exception exc) {
					}
					loadPdvList();
				}

			});
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(PdvActivity.this).create();
			alertDialog.setMessage(getString(R.string.msg_alert_offline_ko));
			alertDialog.setButton(getString(R.string.btn_ok), new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.cancel();

				}
			});
			alertDialog.show();
		}
	}

	/**
	 * Paints the selected button with the preference colour and light text, and the others the
	 * other way round. A position past the last code leaves every button unselected and
	 * whichfiltro unchanged.
	 */
	public void selectFilter(int position) {
		try {
			for (int i = 0; i < filterCodes.length; i++) {
				if (i == position) {
					((GradientDrawable) filterButtons[i].getBackground())
							.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+preferences7.getString("pref_bc02",getResources().getString(R.string.lbl_bc02))));
					filterButtons[i].setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+"EDEDED"));
					whichfiltro = position;
				} else {
					((GradientDrawable) filterButtons[i].getBackground())
							.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor)+"EDEDED"));
					filterButtons[i].setTextColor(Color
							.parseColor(getResources().getString(R.string.lbl_prefcolor)+preferences7.getString("pref_bc02",getResources().getString(R.string.lbl_bc02))));
				}

			}
		} catch (Exception exc) {

		}

	}

	/**
	 * Touches that no child view handles close the keyboard and are consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		hideKeyboard();
		return true;
	}

	@Override
	public void onRationaleAccepted(int requestCode) {
	}

	@Override
	public void onRationaleDenied(int requestCode) {
		PermissionHelper.showLocationError(this);
	}

	/**
	 * Code 2000 matches the request made in loadPdvList. When permission is granted, saveLocation
	 * runs before the reload so the coordinates are stored first. When it is denied, permission is
	 * asked again if a rationale applies, otherwise the location error is shown.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 2000) {
			if (PermissionHelper.checkLocationPermission(this)) {
				saveLocation();
				loadPdvList();
			} else {
				if (PermissionHelper.shouldShowLocationRationale(this)) {	
					PermissionHelper.requestLocationPermission(this, 2000);
				} else {
					PermissionHelper.showLocationError(this);
				}
			}

		}
		
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
	}

	/**
	 * Stops the updates registered in saveLocation. Before saveLocation has run, locManager is
	 * null and the exception is ignored.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			locManager.removeUpdates(locListen);
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Takes the last known location from the network provider, falling back to GPS, and registers
	 * a listener whose callbacks do nothing on that provider. 9.99999999E06 marks "no fix" for
	 * both values. A fix such as 45.1 and 9.2 is stored as "45.1" and "9.2"; no fix stores empty
	 * strings. A SecurityException is ignored, and a fix already read is still stored.
	 */
	protected void saveLocation(){				
		Double lat=null;		
		Double lon=null;
		try {
			Location lastLocation=null;
			// acquire a reference to the system Location Manager
			locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			// define a listener that responds to location updates
			locListen = new LocationListener() {
		        public void onLocationChanged(Location location) {}

		        public void onStatusChanged(String provider, int status, Bundle extras) {}

		        public void onProviderEnabled(String provider) {}

		        public void onProviderDisabled(String provider) {}
		    };
		    
		    if(locManager!=null){		    	
		    	try{
					lastLocation = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);			
					String provider=LocationManager.NETWORK_PROVIDER;
					if(lastLocation==null){				
						lastLocation= locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						provider=LocationManager.GPS_PROVIDER;
					}

					locManager.requestLocationUpdates(provider, 0, 0, locListen);
				}catch(SecurityException secEx){
					
				}
		    }
			if (lastLocation != null) {
				lat = lastLocation.getLatitude();
				lon = lastLocation.getLongitude();
			}else{
				lat = 9.99999999E06;
				lon = 9.99999999E06;
			}
		} catch (Exception ex) {
			lat = 9.99999999E06;
			lon = 9.99999999E06;
		}
		try{
		SharedPreferences.Editor editor = preferences7.edit();		
		if(lat.doubleValue()!=9.99999999E06&&lon.doubleValue()!=9.99999999E06){
			editor.putString("s_lat", lat.toString());
			editor.putString("s_lon", lon.toString());			
		} else {
			editor.putString("s_lat", "");
			editor.putString("s_lon", "");			
		}
		// commit writes synchronously, so the values are in place before the loadPdvList that
		// follows in onRequestPermissionsResult.
		editor.commit();
		}catch(Exception ex){}
	}
}
