/*
 * Loads a contact form from the host, lets the user fill it in and send it, then hands the host's
 * reply to the result screen. onCreate sets up a RecyclerView backed by a FormAdapter and, when
 * connected, requests the CONTACTFORMLIST operation. The confirm button stays invisible until that
 * list arrives. Host replies come back through onDocumentParsed, which dispatches on the operation
 * name: a list reply fills the adapter, and a send reply opens ContactFormEsitoActivity and
 * finishes this screen. The confirm click validates through the adapter and requests
 * CONTACTFORMSEND with the joined keys and values.
 */
package it.nbf.sweetkissfidelity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.form.FormAdapter;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.ContactFormList;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.MessageData;

import org.w3c.dom.Document;

public class ContactFormActivity extends FidelityBaseActivity {

	/**
	 * Made visible only after a successful form list has been loaded into the adapter.
	 */
	private Button confirmButton;
	/**
	 * Created in onCreate; the click handler, onActivityResult and onDocumentParsed all use it, so
	 * they depend on onCreate having run first.
	 */
	private FormAdapter formAdapter;

	@Override
	public void onDocumentParsed(Boolean success, Document xmlDoc, String operation, String errorDescr) {

		try {
			if (success) {

				// The two operation checks are separate ifs; an operation name matching neither
				// leads to no action.
				if (operation.equals("CONTACTFORMLIST")) {

					ContactFormList formList = new ContactFormList(xmlDoc, this);

					// A list that does not report success leaves the adapter unfilled and the
					// confirm button invisible.
					if (formList.isSuccess()) {
						formAdapter.setItems(formList);
						formAdapter.refresh();
                        confirmButton.setVisibility(View.VISIBLE);
					}
				}

				if (operation.equals("CONTACTFORMSEND")) {

					MessageData sendMessageData = new MessageData(xmlDoc, this, false);

					// Only host status "0" moves on. The whole reply object goes along as an
					// extra, and the application-level outcome is judged on the next screen.
					if (sendMessageData.getHostStatus().equals("0")) {

						Intent intent = new Intent(ContactFormActivity.this, ContactFormEsitoActivity.class);
						intent.putExtra("CONTACTFORMSENDRESPONSE", sendMessageData);

						try {
							// The title and PARAM01 to PARAM06 are forwarded so the result screen
							// can hand them back when it starts a new form.
							intent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
							intent.putExtra("PARAM01", getIntent().getStringExtra("PARAM01"));
							intent.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
							intent.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
							intent.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
							intent.putExtra("PARAM05", getIntent().getStringExtra("PARAM05"));
							intent.putExtra("PARAM06", getIntent().getStringExtra("PARAM06"));
						}
						catch (Exception ex) {
							// If copying the extras fails, the result screen gets the default
							// contact-form title and empty parameters.
							intent.putExtra("TITOLO", this.getResources().getString(R.string.title_contactform));
							intent.putExtra("PARAM01", "");
							intent.putExtra("PARAM02", "");
							intent.putExtra("PARAM03", "");
							intent.putExtra("PARAM04", "");
							intent.putExtra("PARAM05", "");
							intent.putExtra("PARAM06", "");
						}

						startActivity(intent);
						finish();

					}
					else
					{
						// A non-zero host status shows the host's message and leaves the filled-in
						// form on screen.
						AppUtility.showMessage(this, sendMessageData.getHostMessage());
					}
				}
			}
			else
			{
				// CONFIGURAZIONE ALERT
				final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setMessage(errorDescr);
				alertDialog.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// After a failed request, confirming the alert closes this screen and
						// opens LoginActivity.
						finish();
						Intent intent = new Intent(ContactFormActivity.this, LoginActivity.class);
						startActivity(intent);
						dialog.cancel();
					}
				});
				alertDialog.show();
			}
		}
		catch (Exception e) {
			// Any exception while handling a reply shows a generic error message and is logged
			// under this screen's tag.
			AppUtility.showMessage(this, this.getString(R.string.lbl_erroreope));
			CrashLog.logException("SP_ContactFormAct", e);
		}
	}

	public void contactform_onConfermaClick(View view) {
		
		hideKeyboard();
		// validate returns an empty string when the form is acceptable and otherwise the error
		// text. In the error case it is called a second time to get the text for the message.
		if (formAdapter.validate().equals(""))
        {
			// PULSANTE UTILIZZABILE
        	HostCaller.callHost(ContactFormActivity.this, "CONTACTFORMSEND", new String[] { formAdapter.joinKeys(), formAdapter.joinValues() }, "SP_ContactFormAct");	
        }
        else
        {
            // PULSANTE NON UTILIZZABILE
        	AppUtility.showMessageWithTitle(ContactFormActivity.this, formAdapter.validate(), this.getString(R.string.lbl_erroreoperazione));
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is passed on to the adapter after the base class has seen it.
		formAdapter.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.contactform_layout);

		PreferenceManager.getDefaultSharedPreferences(this);

		LinearLayout contactLayout = (LinearLayout) findViewById(R.id.contactform_Layout);
		confirmButton = (Button) findViewById(R.id.contactform_btnConferma);

		// CREAZIONE RECYCLERVIEW
		formAdapter = new FormAdapter(this);
		// Field text takes the fc02 colour and hints take the bc02 colour, the same colour used to
		// tint the confirm button.
		formAdapter.setTextColor(getFc02Color());
		formAdapter.setHintColor(getBc02Color());

		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.contactform_rvForm);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(formAdapter);

		setHeaderTitleOrDefault(getIntent().getStringExtra("TITOLO"), this.getResources().getString(R.string.title_contactform));
		applyBackgroundColor(contactLayout);

		setupMenuButton();

		// COLORAZIONE PULSANTI
        confirmButton.setVisibility(View.INVISIBLE);
		// The confirm button was just made INVISIBLE rather than GONE, so it keeps its layout
		// space until onDocumentParsed reveals it.
		AppUtility.tintButton(confirmButton, getBc02Color());

		updateConnectionState();

		if (connected) {
			// The list request carries no parameters; its reply arrives in onDocumentParsed.
			HostCaller.callHost(ContactFormActivity.this, "CONTACTFORMLIST", null, "SP_ContactFormAct");
		}
		else {

			// CONFIGURAZIONE ALERT
			final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(this.getString(R.string.msg_alert_offline_ko));
			alertDialog.setButton(this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alertDialog.show();

		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		// Reached for touches that no child view consumed; returning true marks the event as
		// handled after the keyboard is hidden.
		hideKeyboard();
        return true;
    }
	
}
