/*
 * Shows the result of a registration, with colours and texts taken from intent extras rather than
 * preferences. Each colour extra is appended to the lbl_prefcolor string resource and parsed with
 * Color.parseColor. Related views share one try block, so a missing or malformed value falls back
 * to white backgrounds and black text for that group only. Texts come from extras T02, T10, T11
 * and T12, and the action button goes back to LoginActivity and finishes this screen.
 */
package it.nbf.sweetkissfidelity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EsitoRegistrazioneActivity extends FidelityBaseActivity
{   // Variabili private...
    private LinearLayout headerLayout;
    private LinearLayout contentLayout;
    private TextView titleText;
    private TextView descrText1;
    private TextView descrText2;
    private Button actionButton;
    //-------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {   // Called when the activity is first created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.esitoreg_layout);
        // prefs is not declared in this class, so this assigns an inherited field; nothing in this
        // class reads it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Recupero gli oggetti...
        actionButton = (Button) findViewById(R.id.esitoReg_btnAction);
        descrText1 = (TextView) findViewById(R.id.esitoreg_txtDescr1);
        descrText2 = (TextView) findViewById(R.id.esitoreg_txtDescr2);
        titleText = (TextView) findViewById(R.id.esitoreg_txtTitle);
        headerLayout = (LinearLayout) findViewById(R.id.esitoreg_Header);
        contentLayout = (LinearLayout) findViewById(R.id.esitoreg_Layout);
        // Carico i colori dagli extra dell'intent...
        try
        {   headerLayout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + this.getIntent().getStringExtra("C02")));
            titleText.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + this.getIntent().getStringExtra("C02")));
            titleText.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + this.getIntent().getStringExtra("FC02")));
        } catch (Exception E) { headerLayout.setBackgroundColor(Color.WHITE); titleText.setBackgroundColor(Color.WHITE); titleText.setTextColor(Color.BLACK);}
        // Content group: C01 colours the content area, both descriptions and the action button,
        // and a failed parse turns all four white.
        try
        {   contentLayout.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + this.getIntent().getStringExtra("C01")));
            descrText1.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + this.getIntent().getStringExtra("C01")));
            descrText2.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + this.getIntent().getStringExtra("C01")));
            actionButton.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + this.getIntent().getStringExtra("C01")));
        } catch (Exception E) { contentLayout.setBackgroundColor(Color.WHITE); descrText1.setBackgroundColor(Color.WHITE); descrText2.setBackgroundColor(Color.WHITE); actionButton.setBackgroundColor(Color.WHITE);}
        // FC10 and FC11 colour the two description texts separately, each falling back to black on
        // its own.
        try
        {   descrText1.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + this.getIntent().getStringExtra("FC10")));
        } catch (Exception E) {descrText1.setTextColor(Color.BLACK);}
        try
        {   descrText2.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + this.getIntent().getStringExtra("FC11")));
        } catch (Exception E) {descrText2.setTextColor(Color.BLACK);}
        // C01 is parsed again for the button together with FC12 for its text, so an unparseable
        // FC12 turns the button background white even when C01 was valid.
        try
        {   actionButton.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + this.getIntent().getStringExtra("C01")));
            actionButton.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + this.getIntent().getStringExtra("FC12")));
        } catch (Exception E) { actionButton.setBackgroundColor(Color.WHITE); actionButton.setTextColor(Color.BLACK);}
        // Mostro l'esito...
        try {titleText.setText(getIntent().getStringExtra("T02")); } catch (Exception E) {titleText.setText(getString(R.string.title_esitoreg));}
        // The title comes from T02, with title_esitoreg used only if setting it throws; T10 and
        // T11 fill the descriptions, and on failure each keeps the text it had from the layout.
        try {descrText1.setText(this.getIntent().getStringExtra("T10")); } catch (Exception E) {}
        try {descrText2.setText(this.getIntent().getStringExtra("T11")); } catch (Exception E) {}
        // Premendo sul pulsante prosegui, ritorno alla login...
        try
        {   actionButton.setText(this.getIntent().getStringExtra("T12"));
            // The listener is attached only after T12 has been set as the label; if that throws,
            // the catch hides the button instead.
            actionButton.setOnClickListener(new View.OnClickListener()
            {   @Override
                public void onClick(View arg0)
                {   Intent intent = new Intent(EsitoRegistrazioneActivity.this, LoginActivity.class);
                    // Goes back to LoginActivity and finishes, so the result screen is not kept on
                    // the back stack.
                    startActivity(intent);
                    finish();
                }
            });
        } catch (Exception E) {actionButton.setVisibility(View.INVISIBLE);}
    }
}
