/*
 * Lets the user type a free-text note for the chosen prize and then moves on to the summary
 * screen. It reads the shared PremioParam and the PremioItem from the intent, shows the prize
 * description and required points, and uses the configured hint or the default one. On the forward
 * click it stores the text in param's noteText and passes both objects to PremioRiepilogoActivity.
 */
package it.nbf.sweetkissfidelity.premi;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.PremioItem;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.FidelityBaseActivity;

public class PremioNotaActivity extends FidelityBaseActivity {
    PremioParam param;
    PremioItem premio;
    private TextView errors;
    private EditText txtInput;

    @Override
    public void onBackHeaderButtonClick(View v) {
        // The keyboard is hidden before finish so it does not stay open over the screen being
        // returned to.
        super.onBackHeaderButtonClick(v);
        hideKeyboard();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premionota_layout);
        TextView lblDescrPremio = (TextView) findViewById(R.id.premionota_txtDescrPremio);
        errors = (TextView) findViewById(R.id.premionota_txtErrors);
        txtInput = (EditText) findViewById(R.id.premionota_txtInputValue);
        TextView lblNote = (TextView) findViewById(R.id.premionota_txtPunti);
        Button btnAvanti = (Button) findViewById(R.id.premionota_btnAvanti);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.premionota_Layout);
        param = PremioParam.getOrCreate(this);
        premio = getIntent().getParcelableExtra(PremioParam.EXTRA_PREMIO);
        setHeaderTitle(param.getTitleNote(this));
        applyBackgroundColor(mainLayout);

        setupBackButton();

        lblDescrPremio.setTextColor(getFc02Color());
        lblNote.setTextColor(getFc02Color());
        AppUtility.tintButtonDrawables(btnAvanti,getBc02Color());

        AppUtility.setTextOrHide(lblDescrPremio, premio.getDescr());
        if (premio.getPoints().equals(""))
            lblNote.setText("");
        else
            lblNote.setText(getResources().getString(R.string.lbl_puntirichiesti) +" "+premio.getPoints());
        // getNoteHint returns the configured hint, or the lbl_inseriscinote resource when the
        // configured one is empty.
        txtInput.setHint(param.getNoteHint(this));
    }

    /**
     * Android calls this only for touches no child view consumed, so tapping empty space dismisses
     * the keyboard; returning true marks the event handled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();
        return true;
    }

    public void premionota_onAvantiClick(View v){
        // A length is never negative, so only the 16-character cap decides: "abc" or an empty note
        // continues, while a 17-character note shows lbl_note_nonvalide and stays here.
        if (txtInput.getText().length() >= 0 && txtInput.getText().length() <= 16 ) //CONTROLLO SULLA LUNGHEZZA DELLA STRINGA
        {
            Intent intent = new Intent(this, PremioRiepilogoActivity.class);
            // The text is stored before the param is attached, so the summary screen receives it
            // in the param.
            param.setNoteText(txtInput.getText().toString());
            intent.putExtra(PremioParam.EXTRA_PARAM, param);
            intent.putExtra(PremioParam.EXTRA_PREMIO, premio);
            startActivity(intent);
        }
        else
            errors.setText(getResources().getString(R.string.lbl_note_nonvalide));
    }
}
