/*
 * Reads the parcelable response once in onCreate and fills two text rows according to its host and
 * application status codes. When both are "0", the texts come from the response's messages, and a
 * non-empty third message both labels the new-booking button and shows it. An application error
 * shows the generic error plus the application message in the rows. A host error or a missing
 * response shows the generic error as a message.
 */
package it.nbf.sweetkissfidelity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.BookingRequestResponse;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;

/**
 * Shows the outcome of a BOOKINGREQUEST (extra BOOKINGREQUESTRESPONSE) and can reopen the booking
 * form with the same TITOLO and PARAM extras, as ContactFormEsitoActivity does for the contact form.
 */
public class BookingEsitoActivity extends FidelityBaseActivity {

    /**
     * These extras are copied unchanged to BookingFormActivity for a new booking; a missing one is
     * passed on as null.
     */
    private static final String[] EXTRAS = {"TITOLO", "PARAM01", "PARAM02", "PARAM03", "PARAM04", "PARAM05", "PARAM06"};

    /**
     * Starts a fresh form with the same configuration, then finishes this screen so Back does not
     * return to the outcome.
     */
    public void bookingesito_onNuovoClick(View view) {
        Intent intent = new Intent(this, BookingFormActivity.class);
        for (String extra : EXTRAS) {
            intent.putExtra(extra, getIntent().getStringExtra(extra));
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookingesito_layout);

        TextView descrEsito = (TextView) findViewById(R.id.bookingesito_txtDescrEsito);
        TextView messaggio = (TextView) findViewById(R.id.bookingesito_txtMessaggio);
        Button btnNuovo = (Button) findViewById(R.id.bookingesito_btnNuovo);

        // Hidden by default; only a successful outcome with a non-empty third message shows it.
        btnNuovo.setVisibility(View.INVISIBLE);
        setHeaderTitleOrDefault("", getString(R.string.title_esito));
        applyBackgroundColor((LinearLayout) findViewById(R.id.bookingesito_Layout));
        setupMenuButton();

        descrEsito.setTextColor(getFc02Color());
        messaggio.setTextColor(getFc02Color());
        AppUtility.tintButton(btnNuovo, getBc02Color());

        // Any exception while reading the response is only logged, and the rows keep whatever they
        // were set to.
        try {
            BookingRequestResponse response = getIntent().getParcelableExtra("BOOKINGREQUESTRESPONSE");
            if (response != null && response.getHostStatus().equals("0")) {
                // The host took the request; the application status says whether the booking was made.
                if (response.getAppStatus().equals("0")) {
                    descrEsito.setText(response.getMessage1());
                    messaggio.setText(response.getMessage2());
                    if (!response.getMessage3().equals("")) {
                        btnNuovo.setVisibility(View.VISIBLE);
                        btnNuovo.setText(response.getMessage3());
                    }
                } else {
                    descrEsito.setText(getString(R.string.lbl_erroreope));
                    messaggio.setText(response.getAppMessage());
                }
            } else {
                AppUtility.showMessage(this, getString(R.string.lbl_erroreope));
            }
        } catch (Exception ex) {
            CrashLog.logException("SP_BookingEsitoAct", ex);
        }
    }
}
