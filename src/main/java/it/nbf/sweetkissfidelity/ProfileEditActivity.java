/*
 * Shows the client's profile as an editable form and sends edits back to the host. onCreate sets
 * up the views, colours them from the default shared preferences, attaches a FormAdapter to the
 * RecyclerView and, as its last step, issues a CLIENTEGET call. onDocumentParsed handles the
 * CLIENTEGET reply: it fills the form and shows the hidden cancel and confirm buttons only when
 * pref_clientemodificaprofilo is "S". Confirming validates the form and sends CLIENTEUPDATE, whose
 * successful reply ends the activity with RESULT_OK; the header button ends it with
 * RESULT_CANCELED instead.
 */
package it.nbf.sweetkissfidelity;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import it.nbf.sweetkissfidelity.form.FormAdapter;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.ClientListResponse;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.PlainXmlParser;

import java.io.FileInputStream;

import org.w3c.dom.Document;

public class ProfileEditActivity extends FidelityBaseActivity {

	private SharedPreferences preferences8;
	private Button menuButton;
	private Bitmap backIconBitmap;
	private Button cancelButton;
	private Button confirmButton;
	private TextView titleText;
	private LinearLayout contentLayout;
	private LinearLayout headerLayout;
	/**
	 * Holds the most recent parsed CLIENTEGET reply; it is replaced on every such reply and is
	 * also what the form is filled from.
	 */
	private ClientListResponse clienteGetParser;
	private PlainXmlParser clienteUpdateParser;
	/**
	 * Owns the form rows: it is filled from the CLIENTEGET reply, and submitProfileUpdate reads it
	 * both to validate and to build the update payload.
	 */
	private FormAdapter formAdapter;

	/**
	 * Handles host replies by action name, and the two actions are checked independently. Any
	 * exception while handling, including a null action or a failing parser, is caught and
	 * replaced by the generic lbl_erroreope alert.
	 */
	@Override
	public void onDocumentParsed(Boolean success, Document xmlDocument, String action, String errMess) {
		try {
			if (success) {
				if (action.equals("CLIENTEGET")) {
					clienteGetParser = new ClientListResponse(xmlDocument, this);
					if (clienteGetParser.isSuccess()) {
						// When the preference is missing or not "S", the form is not filled and
						// both buttons stay invisible as onCreate left them, so the profile cannot
						// be edited.
						if (preferences8.getString("pref_clientemodificaprofilo", "").equals("S")) {
							formAdapter.setItems(clienteGetParser);
							formAdapter.refresh();
							cancelButton.setVisibility(View.VISIBLE);
							confirmButton.setVisibility(View.VISIBLE);
						}
					}
				}
				if (action.equals("CLIENTEUPDATE")) {
					clienteUpdateParser = new PlainXmlParser(xmlDocument, this);
					// An update reply that parses but is not a success leaves the activity open
					// and shows nothing.
					if (clienteUpdateParser.isSuccess()) {
						Intent resultIntent = new Intent();
						setResult(RESULT_OK, resultIntent);
						finish();
					}
				}
			} else {
				// A failed call shows the errMess it carried in a dialog with a single OK button
				// that only closes it.
				final AlertDialog alert;
				alert = new AlertDialog.Builder(ProfileEditActivity.this).create();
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
			final AlertDialog alert;
			alert = new AlertDialog.Builder(ProfileEditActivity.this).create();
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

	public void submitProfileUpdate(Boolean chiusuraChekMobile) {
		hideKeyboard();
		// validate returns an empty string for a valid form; otherwise that same text becomes the
		// message body, so validate runs a second time on the error path.
		if (formAdapter.validate().equals("")) {
			// The payload is two strings, all keys joined and all values joined, which the host
			// has to pair up by position.
			HostCaller.callHost(this, "CLIENTEUPDATE", new String[]{formAdapter.joinKeys(), formAdapter.joinValues()}, "SP_ProfileEditAct");
		} else {
			AppUtility.showMessageWithTitle(this, formAdapter.validate(), getString(R.string.lbl_erroreoperazione));
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The base class sees each result first; the form adapter then gets every result without
		// any filtering by request code here.
		formAdapter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profileedit_layout);
		preferences8 = PreferenceManager.getDefaultSharedPreferences(this);
		menuButton = findViewById(R.id.profileedit_menuButton);
		cancelButton = findViewById(R.id.profileedit_btnAnnulla);
		confirmButton = findViewById(R.id.profileedit_btnConferma);
		titleText = findViewById(R.id.profileedit_txtTitle);
		contentLayout = findViewById(R.id.profileedit_Layout);
		headerLayout = findViewById(R.id.profileedit_Header);
		// Both buttons start invisible and are revealed only in onDocumentParsed, once a profile
		// has loaded and editing is enabled.
		cancelButton.setVisibility(View.INVISIBLE);
		AppUtility.tintButton(cancelButton, getBc02Color());
		confirmButton.setVisibility(View.INVISIBLE);
		AppUtility.tintButton(confirmButton, getBc02Color());
		formAdapter = new FormAdapter(this);
		formAdapter.setTextColor(getFc02Color());
		formAdapter.setHintColor(getBc02Color());
		RecyclerView formRecyclerView = (RecyclerView) findViewById(R.id.profileedit_rvForm);
		formRecyclerView.setHasFixedSize(true);
		formRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		formRecyclerView.setAdapter(formAdapter);
		// If reading the TITOLO extra throws, the bundled profile title is used instead.
		try {
			titleText.setText(getIntent().getStringExtra("TITOLO"));
		} catch (Exception ex) {
			titleText.setText(getResources().getString(R.string.title_profilo));
		}
		applyLayoutAndTextColors(headerLayout, titleText, preferences8.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences8.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
		setLayoutBackgroundColor(contentLayout, preferences8.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
		applyButtonColors(menuButton, preferences8.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences8.getString("pref_cb06", getResources().getString(R.string.lbl_cb06)));
		// A non-empty pref_tb07 turns the back button into a text button; only when it is empty is
		// an icon loaded.
		if (!preferences8.getString("pref_tb07", "").equals("")) {
			menuButton.setText(preferences8.getString("pref_tb07", ""));
		} else {
			try {
				// The icon comes from an app-private file named by pref_backicon, defaulting to
				// "ic_back". It is scaled to the bundled ic_back size and tinted with pref_cb07.
				FileInputStream iconStream = this.openFileInput(preferences8.getString("pref_backicon", "ic_back"));
				backIconBitmap = BitmapFactory.decodeStream(iconStream);
				iconStream.close();
				BitmapDrawable backIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(backIconBitmap, BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_back).getWidth(), BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_back).getHeight(), true));
				tintDrawable(backIcon, preferences8.getString("pref_cb07", getString(R.string.lbl_cb07)));
				menuButton.setCompoundDrawablesWithIntrinsicBounds(backIcon, null, null, null);
			} catch (Exception e) {
				// Any failure above, such as a missing file or a null decoded bitmap making
				// createScaledBitmap throw, falls back to the bundled ic_back, tinted the same
				// way.
				backIconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_back);
				menuButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), backIconBitmap), null, null, null);
				BitmapDrawable backIcon = new BitmapDrawable(getResources(), backIconBitmap);
				tintDrawable(backIcon, preferences8.getString("pref_cb07", getString(R.string.lbl_cb07)));
				menuButton.setCompoundDrawablesWithIntrinsicBounds(backIcon, null, null, null);
			}
		}
		menuButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				Intent resultIntent = new Intent();
				setResult(RESULT_CANCELED, resultIntent);
				finish();
			}
		});
		// The fetch runs last because its reply handler needs formAdapter and both buttons already
		// set up.
		HostCaller.callHost(this, "CLIENTEGET", null, "SP_ProfileEditAct");
	}

	/**
	 * Cancel does not set a result or finish here; it hands navigation to the base class's
	 * openSavedMenuItem.
	 */
	public void profileedit_onAnnullaClick(View view) {
		hideKeyboard();
		super.openSavedMenuItem();
	}

	public void profileedit_onConfermaClick(View view) {
		this.submitProfileUpdate(true);
	}
}
