/*
 * Shows the outcome of a contact-form send, read from the MessageData parcelable that
 * ContactFormActivity puts in the CONTACTFORMSENDRESPONSE extra. onCreate styles the screen, then
 * fills the outcome texts from the reply's messages; the action button stays hidden unless the
 * reply gives it a label. Pressing that button reopens ContactFormActivity with the same title and
 * PARAM01 to PARAM06 extras this screen received, then closes this screen.
 */
package it.nbf.sweetkissfidelity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.MessageData;

public class ContactFormEsitoActivity extends FidelityBaseActivity {
	
	
	public void contactformesito_onNuovoClick(View view){
		
		// The form screen is started fresh with this screen's extras, so it loads the same form
		// again.
		Intent intent = new Intent(ContactFormEsitoActivity.this, ContactFormActivity.class);
		
		try
		{
			intent.putExtra("TITOLO", this.getIntent().getStringExtra("TITOLO"));
			intent.putExtra("PARAM01", this.getIntent().getStringExtra("PARAM01"));
			intent.putExtra("PARAM02", this.getIntent().getStringExtra("PARAM02"));
			intent.putExtra("PARAM03", this.getIntent().getStringExtra("PARAM03"));
			intent.putExtra("PARAM04", this.getIntent().getStringExtra("PARAM04"));
			intent.putExtra("PARAM05", this.getIntent().getStringExtra("PARAM05"));
			intent.putExtra("PARAM06", this.getIntent().getStringExtra("PARAM06"));
		}
		catch (Exception ex) 
		{
			// If reading the extras fails, the new form gets an empty title and empty parameters.
			intent.putExtra("TITOLO", "");
			intent.putExtra("PARAM01", "");
			intent.putExtra("PARAM02", "");
			intent.putExtra("PARAM03", "");
			intent.putExtra("PARAM04", "");
			intent.putExtra("PARAM05", "");
			intent.putExtra("PARAM06", "");
	    }
		
		startActivity(intent);
		// finish removes this result screen, so going back from the new form does not return to
		// the old outcome.
		finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		Intent intent;
		MessageData sendMessageData;
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactformesito_layout);
        
        TextView contactformesitoDescrEsito = (TextView) findViewById(R.id.contactformesito_txtDescrEsito);
        TextView contactformesitoMessaggio = (TextView) findViewById(R.id.contactformesito_txtMessaggio);
        LinearLayout contactformesitoLayout = (LinearLayout) findViewById(R.id.contactformesito_Layout);
        Button contactformesitoBtnNuovo = (Button) findViewById(R.id.contactformesito_btnNuovo);
        
        // NASCONDI PULSANTE
        contactformesitoBtnNuovo.setVisibility(View.INVISIBLE);
        
        // An empty title is passed, with the result title resource as the default.
        setHeaderTitleOrDefault("", this.getResources().getString(R.string.title_esito));
		applyBackgroundColor(contactformesitoLayout);

        setupMenuButton();
        
        // COLORAZIONE TESTI
        contactformesitoDescrEsito.setTextColor(getFc02Color());
        contactformesitoMessaggio.setTextColor(getFc02Color());
        
        // COLORAZIONE PULSANTI
        AppUtility.tintButton(contactformesitoBtnNuovo, getBc02Color());
        
        try
	 	{
	 		// INIZIALIZZAZIONE OGGETTO INVIA MESSAGGIO
        	intent = getIntent();
	 		// getParcelableExtra returns null when the extra is absent, which the null check below
	 		// handles.
	 		sendMessageData = intent.getParcelableExtra("CONTACTFORMSENDRESPONSE");
			
			// Host status "0" means the request got through; app status "0" then separates a
			// success from a request the application rejected.
			if (sendMessageData != null && sendMessageData.getHostStatus().equals("0")) {
				
				if (sendMessageData.getAppStatus().equals("0"))
		        {
					// OPERAZIONE OK
					
					// VISUALIZZAZIONE ESITO POSITIVO
					contactformesitoDescrEsito.setText(sendMessageData.getMessage1());
					contactformesitoMessaggio.setText(sendMessageData.getMessage2());

					// ABILITAZIONE PULSANTE DI AZIONE
					if (!sendMessageData.getMessage3().equals("")) {
						// Message3 doubles as the button label; an empty label means no follow-up
						// action is offered.
						contactformesitoBtnNuovo.setVisibility(View.VISIBLE);
						contactformesitoBtnNuovo.setText(sendMessageData.getMessage3());
					}
		        }
				else
				{
					// ESITO KO
					
					// VISUALIZZAZIONE ESITO NEGATIVO
					contactformesitoDescrEsito.setText(this.getResources().getString(R.string.lbl_erroreope));
					// On a rejected request, the generic error heading is shown with the
					// application's own message underneath.
					contactformesitoMessaggio.setText(sendMessageData.getAppMessage());
				}
			}
			else
			{
				// A missing reply or a non-zero host status only shows the generic error message;
				// the text views keep their layout text.
				AppUtility.showMessage(ContactFormEsitoActivity.this, this.getResources().getString(R.string.lbl_erroreope));
			}
			
	 	}
	 	catch (Exception ex) 
	 	{
	 		// Any exception while reading the reply is logged, and the screen stays as it was
	 		// built up to that point.
	 		CrashLog.logException("SP_ContactFormEsitoAct", ex);
	    }
	}

}
