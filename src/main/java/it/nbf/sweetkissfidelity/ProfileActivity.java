/*
 * Shows the client's profile as a read-only form. onCreate sets up a FormAdapter on a RecyclerView
 * and sends a CLIENTEGET request, and onDocumentParsed fills the adapter and reveals the body. The
 * edit button appears only when the "pref_clientemodificaprofilo" preference is "S". It opens
 * ProfileEditActivity with request code 4000, and a RESULT_OK from that screen hides the body and
 * fetches the profile again.
 */
package it.nbf.sweetkissfidelity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.ClientListResponse;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.form.FormAdapter;

import org.w3c.dom.Document;

public class ProfileActivity extends FidelityBaseActivity  {
    //region Members
    private LinearLayout bodyLayout;
    private FormAdapter profileAdapter;
    private Button editButton;
    /**
     * The default shared preferences, assigned in onCreate, and read when the response arrives to
     * decide whether editing is allowed.
     */
    private SharedPreferences prefs9;
    //endregion

    //region web-service callbacks
    @Override
    public void onDocumentParsed(Boolean ok, Document result, String endPoint, String msg){
        try {
            if (ok) {
                if (endPoint.equals("CLIENTEGET")) {
                    ClientListResponse pr = new ClientListResponse(result, this);
                    if (pr.isSuccess()) {
                        // The body stays hidden until a successful response arrives, so an empty
                        // form is never shown.
                        bodyLayout.setVisibility(View.VISIBLE);
                        profileAdapter.setItems(pr);
                        profileAdapter.refresh();
                        if (prefs9.getString("pref_clientemodificaprofilo","").equals("S")){editButton.setVisibility(View.VISIBLE);}
                    }
                }
            } else {
                // When parsing fails, the message supplied with the callback is shown as it is.
                AppUtility.showMessage(this, msg);
            }
        } catch (Exception ex) {
            AppUtility.showMessage(this, getString(R.string.lbl_erroreope));
        }
    }
    //endregion

    //region activity callbacks
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4000 matches the request code used by profile_onConfermaClick. Any other result leaves
        // the form unchanged.
        if (requestCode == 4000) {
            if(resultCode == RESULT_OK){
                bodyLayout.setVisibility(View.GONE);
                HostCaller.callHost(this, "CLIENTEGET", null, "SP_ProfileAct");
            }
        }
    }
    //endregion


    //region lifecycle
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_layout);
        prefs9= PreferenceManager.getDefaultSharedPreferences(this);
        LinearLayout layout = findViewById(R.id.profile_Layout);
        bodyLayout = findViewById(R.id.profile_bodyLayout);
        editButton = findViewById(R.id.profile_btnModifica);
        // Hidden until a successful CLIENTEGET response, and then shown only if the preference
        // flag allows it.
        editButton.setVisibility(View.GONE);
        AppUtility.tintButton(editButton, this.getBc02Color());
        profileAdapter = new FormAdapter(this);
        profileAdapter.setTextColor(this.getFc02Color());
        profileAdapter.setHintColor(this.getBc02Color());
        // This adapter only displays data, because changes are made in ProfileEditActivity.
        profileAdapter.setReadOnly(true);
        RecyclerView recyclerView = findViewById(R.id.profile_rvForm);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(profileAdapter);
        Intent intent = getIntent();
        String title = intent.getStringExtra("TITOLO");
        setHeaderTitleOrDefault(title, this.getResources().getString(R.string.title_profilo));
        applyBackgroundColor(layout);
        setupMenuButton();
        HostCaller.callHost(this, "CLIENTEGET", null, "SP_ProfileAct");
    }
    //endregion

    //region button click handlers
    public void profile_onConfermaClick(final View view){
        Intent intent = new Intent(this, ProfileEditActivity.class);
        try {
            // Passes on the current header title, or the default profile title if reading it
            // throws.
            intent.putExtra("TITOLO", getHeaderTitle());
        } catch (Exception ex) {
            intent.putExtra("TITOLO", getString(R.string.title_profilo));
        }
        startActivityForResult(intent, 4000);
    }
    //endregion
}
