/*
 * Shows the outcome of a game play and lets the user play again. The ESITO extra picks the
 * display. OK and KO, in any letter case, clear the error text and show MESSAGGIO in bold in the
 * second description. Any other value, or a missing one, shows lbl_giocatanonregistrata as the
 * error and MESSAGGIO in the first description. The new-game button reopens GameActivity with the
 * TITOLO and PARAM01 extras this screen received, then finishes this activity.
 */
package it.nbf.sweetkissfidelity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EsitoGameActivity extends FidelityBaseActivity
{
    //-------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {   // Called when the activity is first created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.esitogame_layout);
        // Recupero le preferenze...
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The views are local to onCreate because nothing outside it uses them after setup.
        TextView descrText1 = (TextView) findViewById(R.id.esitogame_txtDescrEsito1);
        TextView descrText2 = (TextView) findViewById(R.id.esitogame_txtDescrEsito2);
        TextView errorsText = (TextView) findViewById(R.id.esitogame_txtErrors);
        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.esitogame_Layout);
        Button nuovaButton = (Button) findViewById(R.id.esitogame_btnProsegui);
        // The header receives title_esitogame as its default title.
        setHeaderTitleOrDefault("", getResources().getString(R.string.title_esitogame));
        applyBackgroundColor(contentLayout);
        setupMenuButton();
        // Button colours are applied twice with the same pref_c02 background; the second call
        // passes pref_bc02 as the last argument, which is the same key used to tint the icon.
        applyButtonColorsWithBackup(nuovaButton, prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02)), prefs.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        applyButtonColorsWithBackup(nuovaButton, prefs.getString("pref_c02", getResources().getString(R.string.lbl_c02)), prefs.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        setTextColorFromPref(errorsText, prefs.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        // Inizializzo i vari oggetti...
        try
        {   // Carico l'immagine...
            // If decoding or tinting throws, the exception is ignored, and the button keeps either
            // no icon or the untinted one set on the next lines.
            Bitmap nuovoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_nuovo);
            BitmapDrawable plainIcon = new BitmapDrawable(getResources(), nuovoBitmap);
            nuovaButton.setCompoundDrawablesWithIntrinsicBounds(plainIcon, null, null, null);
            BitmapDrawable ic_nuovo = new BitmapDrawable(getResources(), nuovoBitmap);
            tintDrawable(ic_nuovo, prefs.getString("pref_bc02", getString(R.string.lbl_bc02)));
            nuovaButton.setCompoundDrawablesWithIntrinsicBounds(ic_nuovo, null, null, null);
        } catch (Exception ignored) {}
        // Mostro l'esito...
        try
        {   if (this.getIntent().getStringExtra("ESITO").toUpperCase().equals("OK"))
            {   // ESITO OK...
                // ESITO is upper-cased before the comparison, so "ok" or "Ok" also reach this
                // branch; the KO branch below shows the message in exactly the same way.
                errorsText.setText("");
                descrText2.setTypeface(null,  Typeface.BOLD);
                descrText2.setText(this.getIntent().getStringExtra("MESSAGGIO"));
            }
            else if (this.getIntent().getStringExtra("ESITO").toUpperCase().equals("KO"))
            {   // ESITO KO...
                errorsText.setText("");
                descrText2.setTypeface(null,  Typeface.BOLD);
                descrText2.setText(this.getIntent().getStringExtra("MESSAGGIO"));
            }
            else
            {   // Errori...
                // Any ESITO other than OK or KO is treated as a play that was not recorded.
                errorsText.setText(getResources().getString(R.string.lbl_giocatanonregistrata));
                descrText1.setText(this.getIntent().getStringExtra("MESSAGGIO"));
            }
        } catch (Exception e) {errorsText.setText(getResources().getString(R.string.lbl_giocatanonregistrata));
            // A missing ESITO extra ends up here, because calling toUpperCase on the null extra
            // throws a NullPointerException; the screen then looks the same as for an unknown
            // value.
            descrText1.setText(this.getIntent().getStringExtra("MESSAGGIO"));}
        // Premendo sul pulsante nuovo, riavvio il gioco richiamato..
        nuovaButton.setOnClickListener(new View.OnClickListener()
        {   @Override
            public void onClick(View arg0)
            {   Intent intent = new Intent(EsitoGameActivity.this, GameActivity.class);
                // TITOLO and PARAM01 are passed on unchanged so that GameActivity starts the same
                // game that led to this screen.
                intent.putExtra("TITOLO",getIntent().getStringExtra("TITOLO"));
                try {intent.putExtra("PARAM01",getIntent().getStringExtra("PARAM01"));} catch (Exception e) {intent.putExtra("PARAM01","");}
                startActivity(intent);
                // Finishing keeps this result screen off the back stack while the new game runs.
                finish();
            }
        });
    }
}
