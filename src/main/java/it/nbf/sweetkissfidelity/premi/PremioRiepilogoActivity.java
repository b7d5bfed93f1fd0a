/*
 * The summary screen shown before a prize request is sent. It displays the prize description, the
 * required points and the note. On confirm it sends a RICHIEDIPREMIO host call with the prize code
 * and note text. The reply reaches onDocumentParsed, which either opens PremioEsitoActivity in a
 * new task with the param, the prize and the response, or writes an error into the errors label
 * and stays here. Cancel goes through the base class's openSavedMenuItem without sending anything.
 */
package it.nbf.sweetkissfidelity.premi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.PremioItem;
import it.nbf.sweetkissfidelity.applibrary.ParcelableExtraParamsResponse;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.FidelityBaseActivity;

import org.w3c.dom.Document;

public class PremioRiepilogoActivity extends FidelityBaseActivity {
    PremioParam param;
    PremioItem premio;
    private TextView errors;

    @Override
    public void onDocumentParsed(Boolean isSuccess, Document xmlDoc, String requestName, String sResponseMessage) {
        try {
            if (isSuccess) {
                if (requestName.equals("RICHIEDIPREMIO")) {
                    ParcelableExtraParamsResponse response=new ParcelableExtraParamsResponse(xmlDoc, this, false);
                    // A host status other than "0" shows the host's own message and keeps the user
                    // here so they can retry.
                    if (!response.getHostStatus().equals("0")) {
                        errors.setText(response.getHostMessage());
                    }
                    else {
                        // With host status "0", the app continues when the response reports
                        // success or the app status is nonzero. So a request the app rejects with
                        // status "5" still opens the result screen, which shows the app message in
                        // its failure branch. Only app status "0" without success shows
                        // lbl_erroreope here.
                        if (response.isSuccess() || !response.getAppStatus().equals("0")) { //VALIDA LA RISPOSTA
                            Intent intent = new Intent(this, PremioEsitoActivity.class);
                            intent.putExtra(PremioParam.EXTRA_PARAM, param);
                            intent.putExtra(PremioParam.EXTRA_PREMIO, premio);
                            intent.putExtra(PremioParam.EXTRA_ESITO, response); //PASSA IL PARCELABLE
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The cleared task removes this summary from the back stack, so the
                            // request cannot be confirmed again by going Back.
                            startActivity(intent);
                        }
                        else
                            errors.setText(getResources().getString(R.string.lbl_erroreope));
                    }
                }
            } else
                errors.setText(sResponseMessage);
        }
        catch (Exception e) {
            // Any exception while reading the reply, such as a missing element, shows the
            // msg_alert_xml text.
            errors.setText(getResources().getString(R.string.msg_alert_xml));
        }
    }

    @Override
    public void onBackHeaderButtonClick(View v) {
        super.onBackHeaderButtonClick(v);
        finish();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premioriepilogo_layout);
        TextView lblDescrPremio = (TextView) findViewById(R.id.premioriepilogo_txtDescrPremio);
        TextView lblNote = (TextView) findViewById(R.id.premioriepilogo_txtNote);
        TextView lblPuntiRichiesti = (TextView) findViewById(R.id.premioriepilogo_txtPunti);
        TextView lblDati = (TextView) findViewById(R.id.premioriepilogo_lblDati);
        errors = (TextView) findViewById(R.id.premioriepilogo_txtErrors);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.premioriepilogo_Layout);
        Button btnAvanti = (Button) findViewById(R.id.premioriepilogo_btnAvanti);
        Button btnAnnulla = (Button) findViewById(R.id.premioriepilogo_btnAnnulla);
        param = PremioParam.getOrCreate(this);
        premio = getIntent().getParcelableExtra(PremioParam.EXTRA_PREMIO);
        setHeaderTitle(param.getTitleRiepilogo(this));
        applyBackgroundColor(mainLayout);

        setupBackButton();

        lblDescrPremio.setTextColor(getFc02Color());
        lblPuntiRichiesti.setTextColor(getFc02Color());
        lblNote.setTextColor(getFc02Color());
        lblDati.setTextColor(getFc02Color());
        errors.setTextColor(getFc02Color());
        AppUtility.tintButtonDrawables(btnAvanti,getBc02Color());
        AppUtility.tintButtonDrawables(btnAnnulla,getBc02Color());

        AppUtility.setTextOrHide(lblDescrPremio, premio.getDescr());
        if (premio.getPoints().equals(""))
            lblPuntiRichiesti.setText("");
        else
            lblPuntiRichiesti.setText(getResources().getString(R.string.lbl_puntirichiesti) +" "+premio.getPoints());
        // Uses the same noteHidden test as the result screen, so both screens agree on whether the
        // note line appears.
        if (param.isNoteHidden())
            lblNote.setText("");
        else
            lblNote.setText(param.buildNotePrefix(this)+ " " + param.getNoteText());
    }

    public void premioriepilogo_onAnnullaClick(View v){
         super.openSavedMenuItem();
    }

    public void premioriepilogo_onAvantiClick(View v){
        try {
            // The host values are the prize code followed by the note text; the note is "" when
            // none was chosen, because both constructors start noteText empty.
            String[] values = {premio.getCode(), param.getNoteText()};
            // The request name given here is the one onDocumentParsed checks before acting on a
            // reply.
            HostCaller.callHost(this, "RICHIEDIPREMIO", values, "SP_PremioRiepilogoAct");
        }
        catch (Exception e) {
            // If starting the call throws, nothing is sent and a generic error appears.
            errors.setText(getString(R.string.lbl_erroreope));
        }
    }
}
