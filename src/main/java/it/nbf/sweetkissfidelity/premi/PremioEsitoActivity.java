/*
 * Shows the result of a prize request. It reads the shared PremioParam, the chosen PremioItem and
 * the host response from the launching intent, then fills the labels one way for success and
 * another for failure. On success it shows the description, the required points, the optional note
 * and the new balance. On failure it shows the app message and removes the balance row. The
 * forward button restarts PremioActivity as the only activity of a fresh task and hands it the
 * same param.
 */
package it.nbf.sweetkissfidelity.premi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.BaseResponse;
import it.nbf.sweetkissfidelity.applibrary.ParcelableExtraParamsResponse;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.PremioItem;
import it.nbf.sweetkissfidelity.FidelityBaseActivity;

public class PremioEsitoActivity extends FidelityBaseActivity {
    PremioParam param;
    PremioItem premio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premioesito_layout);
        TextView lblDescrEsito = (TextView) findViewById(R.id.premioesito_txtDescrEsito);
        TextView lblDescrPremio = (TextView) findViewById(R.id.premioesito_txtDescrPremio);
        TextView lblPuntiRichiesti = (TextView) findViewById(R.id.premioesito_txtPunti);
        TextView lblNote = (TextView) findViewById(R.id.premioesito_txtNote);
        TextView lblErrori = (TextView) findViewById(R.id.premioesito_txtErrors);
        TextView lblSaldo = (TextView) findViewById(R.id.premioesito_txtSaldo);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.premioesito_Layout);
        Button btnAvanti = (Button) findViewById(R.id.premioesito_btnAvanti);
        // getOrCreate builds a fresh PremioParam when the intent carries none, and that fresh one
        // captures the current balance now, so isBalanceChanged below would compare against this
        // moment.
        param = PremioParam.getOrCreate(this);
        premio = getIntent().getParcelableExtra(PremioParam.EXTRA_PREMIO);
        // If the extra is absent, response is null and the isSuccess call below throws; the catch
        // only logs, so the labels keep their layout defaults.
        BaseResponse response = (ParcelableExtraParamsResponse) getIntent().getParcelableExtra(PremioParam.EXTRA_ESITO);
        setHeaderTitle(param.getTitleEsito(this));
        applyBackgroundColor(mainLayout);

        setupMenuButton();

        lblPuntiRichiesti.setTextColor(getFc02Color());
        lblDescrPremio.setTextColor(getFc02Color());
        lblNote.setTextColor(getFc02Color());
        lblErrori.setTextColor(getFc02Color());
        AppUtility.tintButtonDrawables(btnAvanti,getBc02Color());
        // Any exception while filling labels is logged under this tag, and whatever was already
        // set stays on screen.
        try
        {
            if (response.isSuccess()) {
                lblDescrEsito.setText(getResources().getString(R.string.lbl_operegistrata));
                lblDescrPremio.setText(premio.getDescr());
                // An empty points string clears the label instead of showing the prefix alone;
                // points "150" gives the lbl_puntirichiesti text, a space, then 150.
                if (premio.getPoints().equals(""))
                    lblPuntiRichiesti.setText("");
                else
                    lblPuntiRichiesti.setText(getResources().getString(R.string.lbl_puntirichiesti) +" "+premio.getPoints());
                // The note line is blanked when noteHidden is true and shown when it is false,
                // the same test the summary screen uses.
                if (param.isNoteHidden())
                    lblNote.setText("");
                else
                    lblNote.setText(param.getNotePrefix(this)+ " " + param.getNoteText());
                // When the formatted credit balance differs from the one PremioParam captured, the
                // points count and the credit balance are shown on two lines; otherwise only the
                // points count is shown.
                if (param.isBalanceChanged(this))
                    lblSaldo.setText(getResources().getString(R.string.lbl_nuovosaldopunti) + ": " + AppUtility.getFormattedCount(PremioEsitoActivity.this) + "\n" + getResources().getString(R.string.lbl_nuovosaldocredito) + ": " + AppUtility.getFormattedBalance(PremioEsitoActivity.this));
                else
                    lblSaldo.setText(getString(R.string.lbl_nuovosaldo)+": " + AppUtility.getFormattedCount(PremioEsitoActivity.this));
                
            }
            else {
                lblDescrEsito.setText(getResources().getString(R.string.lbl_erroreope));
                lblDescrPremio.setText(response.getAppMessage());
                // GONE also removes the row's space, so the failure layout closes up around it.
                lblSaldo.setVisibility(View.GONE);
            }
        }
        catch (Exception e) {
            CrashLog.logException("SP_PremioEsitoAct", e);
        }
    }

    public void premioesito_onAvantiClick(View v){
        Intent intent = new Intent(this, PremioActivity.class);
        intent.putExtra(PremioParam.EXTRA_PARAM, param);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // CLEAR_TASK only takes effect together with NEW_TASK; together they empty the task, so
        // Back cannot return to this result or to the summary that submitted it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

}
