/*
 * Shows the result of adding a card. onCreate inflates the layout and colours the header, content
 * area, continue button and error text from shared preferences, where each key falls back to its
 * matching lbl_ string resource when unset. It then puts the ESITO and MESSAGGIO intent extras on
 * screen. The continue button opens MainActivity and closes this screen.
 */
package it.nbf.sweetkissfidelity;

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

import it.nbf.sweetkissfidelity.applibrary.CrashLog;

public class EsitoCardAddActivity  extends FidelityBaseActivity
{   // Variabili private...
    /**
     * Decoded once in onCreate; both the plain and the tinted icon drawables on the continue
     * button wrap this same bitmap.
     */
    private Bitmap avantiBitmap;
    /**
     * Default shared preferences, read only in onCreate for the colour keys pref_c01, pref_fc01,
     * pref_c02, pref_bc02 and pref_fc02.
     */
    private SharedPreferences prefs4;
    private LinearLayout headerLayout, contentLayout;
    private TextView titleText;
    private TextView descrText1;
    private TextView errorsText;
    private Button proseguiButton;

    //-------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {   // Called when the activity is first created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.esitocardadd_layout);
        prefs4 = PreferenceManager.getDefaultSharedPreferences(this);
        // Recupero gli oggetti...
        descrText1 = (TextView) findViewById(R.id.esitocardadd_txtDescrEsito1);
        errorsText = (TextView) findViewById(R.id.esitocardadd_txtErrors);
        titleText = (TextView) findViewById(R.id.esitocardadd_txtTitle);
        headerLayout = (LinearLayout) findViewById(R.id.esitocardadd_Header);
        contentLayout = (LinearLayout) findViewById(R.id.esitocardadd_Layout);
        proseguiButton = (Button) findViewById(R.id.esitocardadd_btnProsegui);
        // Modifico il titolo...
        titleText.setText(getResources().getString(R.string.title_esito));
        // Header colours: pref_c01 for the background and pref_fc01 for the title text; the second
        // argument of getString is the default used when the key is absent.
        applyLayoutAndTextColors(headerLayout, titleText, prefs4.getString("pref_c01", getResources().getString(R.string.lbl_c01)), prefs4.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        setLayoutBackgroundColor(contentLayout, prefs4.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        // The button gets the same pref_c02 background as the content area, plus pref_bc02, which
        // is also the key used to tint the icon below.
        applyButtonColorsWithBackup(proseguiButton, prefs4.getString("pref_c02", getResources().getString(R.string.lbl_c02)), prefs4.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        setTextColorFromPref(errorsText, prefs4.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        // Inizializzo i vari oggetti...
        try
        {   // Carico l'immagine...
            avantiBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_avanti);
            BitmapDrawable avantiDrawable = new BitmapDrawable(getResources(), avantiBitmap);
            // The untinted icon is set first, so the button still shows an icon if tinting below
            // throws; the tinted drawable then replaces it.
            proseguiButton.setCompoundDrawablesWithIntrinsicBounds(avantiDrawable, null, null, null);
            BitmapDrawable tintedAvanti = new BitmapDrawable(getResources(), avantiBitmap);
            tintDrawable(tintedAvanti, prefs4.getString("pref_bc02", getString(R.string.lbl_bc02)));
            proseguiButton.setCompoundDrawablesWithIntrinsicBounds(tintedAvanti, null, null, null);
        } catch (Exception ex) {CrashLog.logException("SP_EsitoCardAddAct", ex);}
        // Mostro l'esito...
        try
        {   errorsText.setText(this.getIntent().getStringExtra("ESITO"));
            // ESITO goes into the error text view as received and MESSAGGIO into the description;
            // if this throws, the catch shows lbl_openonregistrata in place of ESITO and sets
            // MESSAGGIO again.
            descrText1.setText(this.getIntent().getStringExtra("MESSAGGIO"));
        } catch (Exception ex) {CrashLog.logException("SP_EsitoCardAddAct", ex);
            errorsText.setText(getResources().getString(R.string.lbl_openonregistrata));
            descrText1.setText(this.getIntent().getStringExtra("MESSAGGIO"));}
        // Premendo sul pulsante prosegui, passo la staffetta alla main...
        proseguiButton.setOnClickListener(new View.OnClickListener()
        {   @Override
            public void onClick(View v)
            {   Intent intent = new Intent(EsitoCardAddActivity.this, MainActivity.class);
                // Continue opens MainActivity, and finishing removes this result screen from the
                // back stack so back navigation does not return to it.
                startActivity(intent);
                finish();
            }
        });
    }
}
