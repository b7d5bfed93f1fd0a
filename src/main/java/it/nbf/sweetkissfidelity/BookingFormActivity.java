/*
 * Shows a booking form whose fields come from the host and sends the filled-in values back as a
 * booking request. onCreate sets up the screen and the RecyclerView with a FormAdapter, then asks
 * for the form with a "BOOKINGFORMLIST" request when online. onDocumentParsed handles both replies
 * by request id: the form list fills the adapter and reveals the confirm button, and a booking
 * reply opens the result screen or shows the host's message. bookingform_onConfermaClick validates
 * the adapter before sending "BOOKINGREQUEST", so the confirm button can only send after a
 * successful list load.
 */
package it.nbf.sweetkissfidelity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.form.FormAdapter;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.BookingFormListResponse;
import it.nbf.sweetkissfidelity.applibrary.BookingRequestResponse;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;

import org.w3c.dom.Document;

public class BookingFormActivity extends FidelityBaseActivity {

    /**
     * Holds the form fields; created in onCreate and used by every callback here, so those
     * callbacks depend on onCreate having run.
     */
    private FormAdapter formAdapter;
    private Button confirmButton;

    @Override
    public void onDocumentParsed(Boolean success, Document item, String requestId, String error) {

        try {

            if (success) {

                // The ids compared here are the request ids this class passes to
                // HostCaller.callHost.
                if (requestId.equals("BOOKINGFORMLIST")) {

                    BookingFormListResponse formListResponse = new BookingFormListResponse(item, this);

                    // On an unsuccessful list, nothing changes and the confirm button stays
                    // invisible.
                    if (formListResponse.isSuccess()) {
                        formAdapter.setItems(formListResponse);
                        formAdapter.refresh();
                        // Hidden in onCreate; showing it only here keeps the user from confirming
                        // an empty form.
                        confirmButton.setVisibility(View.VISIBLE);
                    }

                } else if (requestId.equals("BOOKINGREQUEST")) {

                    BookingRequestResponse bookingRequestResponse = new BookingRequestResponse(item, this, false);

                    // A host status of "0" counts as success; any other value leaves the user on
                    // the form with the host's message.
                    if (bookingRequestResponse.getHostStatus().equals("0")) {
                        Intent intent = new Intent(this, BookingEsitoActivity.class);
                        intent.putExtra("BOOKINGREQUESTRESPONSE", bookingRequestResponse);

                        // If reading the extras throws, the result screen gets the default booking
                        // title and empty parameters instead.
                        try {
                            intent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                            intent.putExtra("PARAM01", getIntent().getStringExtra("PARAM01"));
                            intent.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
                            intent.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
                            intent.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
                            intent.putExtra("PARAM05", getIntent().getStringExtra("PARAM05"));
                            intent.putExtra("PARAM06", getIntent().getStringExtra("PARAM06"));
                        } catch (Exception ex) {
                            intent.putExtra("TITOLO", getResources().getString(R.string.title_booking));
                            intent.putExtra("PARAM01", "");
                            intent.putExtra("PARAM02", "");
                            intent.putExtra("PARAM03", "");
                            intent.putExtra("PARAM04", "");
                            intent.putExtra("PARAM05", "");
                            intent.putExtra("PARAM06", "");
                        }

                        startActivity(intent);
                        // Finishing removes the form from the back stack, so going back from the
                        // result screen does not return to a filled-in form.
                        finish();
                    } else {
                        AppUtility.showMessage(this, bookingRequestResponse.getHostMessage());
                    }
                }

            } else {
                // A failed exchange is not retried: pressing OK closes this screen and opens the
                // login screen.
                AlertDialog alertDialog = new AlertDialog.Builder(BookingFormActivity.this).create();
                alertDialog.setMessage(error);
                alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        Intent intent = new Intent(BookingFormActivity.this, LoginActivity.class);
                        startActivity(intent);
                        dialog.cancel();
                    }
                });

                alertDialog.show();
            }

        } catch (Exception ex) {
            // Any exception while handling a reply falls back to a generic error message.
            AppUtility.showMessage(BookingFormActivity.this, getString(R.string.lbl_erroreope));
        }

    }

    public void bookingform_onConfermaClick(View view) {

        hideKeyboard();

        // validate returns an empty string when the form is valid and an error text otherwise.
        String validation = formAdapter.validate();

        if (validation.equals("")) {
            // Keys and values go as two joined strings, keys first.
            String[] params = {formAdapter.joinKeys(), formAdapter.joinValues()};
            HostCaller.callHost(this, "BOOKINGREQUEST", params, "SP_BookingFormAct");
        } else {
            AppUtility.showMessageWithTitle(BookingFormActivity.this, formAdapter.validate(), getString(R.string.lbl_erroreoperazione));
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the adapter after the base class, whatever the request
        // code.
        formAdapter.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookingform_layout);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        confirmButton = (Button) findViewById(R.id.bookingform_btnConferma);
        LinearLayout layout = (LinearLayout) findViewById(R.id.bookingform_Layout);

        setHeaderTitleOrDefault(getIntent().getStringExtra("TITOLO"), getResources().getString(R.string.title_booking));
        applyBackgroundColor(layout);
        setupMenuButton();

        formAdapter = new FormAdapter(this);
        formAdapter.setTextColor(getFc02Color());
        formAdapter.setHintColor(getBc02Color());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.bookingform_rvForm);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(formAdapter);

        // Stays hidden until the form list arrives and is accepted in onDocumentParsed.
        confirmButton.setVisibility(View.INVISIBLE);

        String bc02 = prefs.getString("pref_bc02", "");

        // An empty "pref_bc02" keeps the button's default text and icon colour.
        if (!bc02.equals("")) {
            try {
                // The colour string is the lbl_prefcolor prefix followed by the stored value; if
                // parsing or tinting throws, the error is logged and the button keeps what was
                // applied before the failure.
                confirmButton.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + bc02));
                // Index 0 is the left compound drawable, which is tinted to the same colour and
                // put back on the left.
                Drawable buttonIcon = DrawableCompat.wrap(confirmButton.getCompoundDrawables()[0]);
                DrawableCompat.setTint(buttonIcon,Color.parseColor(getString(R.string.lbl_prefcolor) + bc02));
                confirmButton.setCompoundDrawables(buttonIcon, null, null, null);
            } catch (Exception ex) {
                CrashLog.logException("SP_BookingFormAct",ex);
            }
        }

        // connected is read right after this refresh, so the offline check uses the current state.
        updateConnectionState();

        if (connected) {
            HostCaller.callHost(this, "BOOKINGFORMLIST", null, "SP_BookingFormAct");
        } else {
            AppUtility.showMessage(this, getString(R.string.msg_alert_offline_ko));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any touch that reaches the activity hides the keyboard and is consumed.
        hideKeyboard();
        return true;
    }

}
