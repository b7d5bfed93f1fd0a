/*
 * Lists the references for a card, fetched from the host in blocks through REFERENZELIST requests.
 * onCreate clears the shared list and sends the first request with nbloc "1", the card id and v02
 * "A". The card id comes from the IDCARD extra or, failing that, from pref_clienteidcard00.
 * onDocumentParsedWithDialog parses each reply with that shared list, installs a fresh adapter and
 * scrolls to listPosition. Clicking a row of kind "N" removes it and requests the next block.
 * Clicking a row of kind "S" with flag "0" opens another instance of this activity for that row's
 * card, marked BCLIENTE "S".
 */
package it.nbf.sweetkissfidelity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.ReferenceListResponse;
import it.nbf.sweetkissfidelity.applibrary.ReferenceItem;
import it.nbf.sweetkissfidelity.applibrary.RequestParam;
import it.nbf.sweetkissfidelity.applibrary.HostRequestTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;

public class ReferenzeActivity extends FidelityBaseActivity {

	private ListView listView;
	/**
	 * The row the list scrolls to after each reply; it starts at 0 and grows by one block per "N"
	 * click.
	 */
	private Integer listPosition = 0;
	private SharedPreferences preferences10;
	/**
	 * Cleared in onCreate and handed to every ReferenceListResponse, so all block replies work on
	 * the same list.
	 */
	private List<ReferenceItem> referenze = new LinkedList<ReferenceItem>();
	private HostRequestTask requestTask;
	private ReferenceListResponse referenzeParser;
	private ReferenceItem selectedItem;
	private TextView emptyLabel;

	@Override
	public void onDocumentParsedWithDialog(Boolean success, Document xmlDocument, String action, String errMess, ProgressDialog progressDial) {
		try {
			// The progress dialog is dismissed first on both the normal path and the exception
			// path, so it closes whatever the reply holds.
			progressDial.dismiss();
			if (success) {
				if (action.equals("REFERENZELIST")) {
					referenzeParser = new ReferenceListResponse(xmlDocument, this, referenze);
					if (referenzeParser.isSuccess()) {
						ReferenceListAdapter dataAdapter = new ReferenceListAdapter(this, R.layout.referenzerow_layout, referenzeParser.getReferences());
						listView.setAdapter(dataAdapter);
						try {
							// A failing scroll is ignored; the list just stays at the top.
							listView.setSelection(listPosition);
						} catch (Exception ex) {
						}
						// With no references, the empty label is shown and no click listener is
						// attached.
						if (referenzeParser.getReferences().size() > 0) {
							AdapterView.OnItemClickListener referenceClickListener = new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									selectedItem = (ReferenceItem) parent.getItemAtPosition(position);
									if (selectedItem.getKind().equals("N")) {
										List<RequestParam> nameValuePairs = new ArrayList<RequestParam>();
										// Follow-up requests send only nbloc and v01; the v02 "A"
										// from the first request is not repeated.
										nameValuePairs.add(new RequestParam("nbloc", referenzeParser.getNextBlock().toString()));
										try {
											if (!getIntent().getStringExtra("IDCARD").equals("")) {
												nameValuePairs.add(new RequestParam("v01", getIntent().getStringExtra("IDCARD")));
											} else {
												nameValuePairs.add(new RequestParam("v01", preferences10.getString("pref_clienteidcard00", "")));
											}
										} catch (Exception ex) {
											nameValuePairs.add(new RequestParam("v01", preferences10.getString("pref_clienteidcard00", "")));
										}
										// The clicked row is removed and the adapter notified
										// before the request starts, so it disappears at once.
										referenzeParser.getReferences().remove(position);
										((ReferenceListAdapter) parent.getAdapter()).notifyDataSetChanged();
										requestTask = new HostRequestTask(ReferenzeActivity.this, "REFERENZELIST", nameValuePairs, false);
										// The running task is also stored in the inherited task
										// field.
										task = requestTask.execute();
										// The scroll target moves one block forward, one less when
										// the next block is 2. With 20 records per block, the
										// first click moves it from 0 to 19 and the next from 19
										// to 39.
										if (referenzeParser.getNextBlock().intValue() == 2) {
											listPosition += (referenzeParser.getRecordsInBlock().intValue() - 1);
										} else {
											listPosition += referenzeParser.getRecordsInBlock().intValue();
										}
									} else if (selectedItem.getKind().equals("S")) {
										// Only rows with flag "0" open a nested list; other "S"
										// rows do nothing when clicked.
										if (selectedItem.getFlag().equals("0")) {
											Intent intent = new Intent(ReferenzeActivity.this, ReferenzeActivity.class);
											intent.putExtra("IDCARD", selectedItem.getIdCard());
											intent.putExtra("TITOLO", selectedItem.getTitle());
											intent.putExtra("BCLIENTE", "S");
											startActivity(intent);
										}
									}
								}
							};
							listView.setOnItemClickListener(referenceClickListener);
						} else {
							emptyLabel.setVisibility(View.VISIBLE);
							listView.setEmptyView(emptyLabel);
						}
					}
				}
			} else {
				final AlertDialog alert;
				alert = new AlertDialog.Builder(ReferenzeActivity.this).create();
				alert.setMessage(errMess);
				alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				alert.show();
			}
		} catch (Exception ex) {
			progressDial.dismiss();
			final AlertDialog alert;
			alert = new AlertDialog.Builder(ReferenzeActivity.this).create();
			alert.setMessage(getString(R.string.lbl_erroreope));
			alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alert.show();
		}
	}

	/**
	 * The base class's header handling runs first, then this screen always closes.
	 */
	@Override
	public void onBackHeaderButtonClick(View view) {
		super.onBackHeaderButtonClick(view);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.referenze_layout);
		preferences10 = PreferenceManager.getDefaultSharedPreferences(this);
		listView = (ListView) findViewById(R.id.lst_referenze);
		emptyLabel = (TextView) findViewById(R.id.referenze_lblEmpty);
		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.referenze_Layout);
		referenze.clear();
		setHeaderTitleOrDefault(getIntent().getStringExtra("TITOLO"), getResources().getString(R.string.title_referenze));
		applyBackgroundColor(contentLayout);
		// A nested instance opened from a row carries BCLIENTE "S" and gets a back button; the
		// top-level screen gets the menu button.
		if ((getIntent().getStringExtra("BCLIENTE") != null) && (getIntent().getStringExtra("BCLIENTE").equals("S"))) {
			setupBackButton();
		} else {
			setupMenuButton();
		}
		updateConnectionState();
		if (connected) {
			List<RequestParam> nameValuePairs = new ArrayList<RequestParam>();
			// The first load always asks for block 1 and adds v02 "A", which later block requests
			// omit.
			nameValuePairs.add(new RequestParam("nbloc", "1"));
			try {
				if (!getIntent().getStringExtra("IDCARD").equals("")) {
					nameValuePairs.add(new RequestParam("v01", getIntent().getStringExtra("IDCARD")));
				} else {
					nameValuePairs.add(new RequestParam("v01", preferences10.getString("pref_clienteidcard00", "")));
				}
			} catch (Exception ex) {
				nameValuePairs.add(new RequestParam("v01", preferences10.getString("pref_clienteidcard00", "")));
			}
			nameValuePairs.add(new RequestParam("v02", "A"));
			requestTask = new HostRequestTask(this, "REFERENZELIST", nameValuePairs, false);
			requestTask.execute();
		} else {
			final AlertDialog alert;
			alert = new AlertDialog.Builder(ReferenzeActivity.this).create();
			alert.setMessage(getString(R.string.msg_alert_offline_ko));
			alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alert.show();
		}
	}
}
