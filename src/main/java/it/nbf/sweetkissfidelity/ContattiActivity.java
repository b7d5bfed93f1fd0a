/*
 * Fills a contact page with four text lines and the company logo, using values kept in the default
 * SharedPreferences. Line one takes the company name, line two an address block built from street,
 * CAP, city, province, country, phone, fax and email, and lines three and four two description
 * texts. After that, the pref_contactsdescr1 to 4 values, when not empty, replace whatever each
 * line got, so they win over the built text. Text colours come from the stored pref_fc02 code and
 * link colours from pref_bc02, each falling back to a string resource when nothing is stored.
 */
package it.nbf.sweetkissfidelity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.ImageHandler;

public class ContattiActivity extends FidelityBaseActivity {

	/**
	 * Target for the company logo that is loaded at the end of onCreate.
	 */
	private ImageView logoImageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		setContentView(R.layout.contatti_layout);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		logoImageView = (ImageView) findViewById(R.id.contatti_imgLogo);
		TextView contactsRiga1 = (TextView) findViewById(R.id.contatti_lblRiga1);
		TextView contactsRiga2 = (TextView) findViewById(R.id.contatti_lblRiga2);
		TextView contactsRiga3 = (TextView) findViewById(R.id.contatti_lblRiga3);
		TextView contactsRiga4 = (TextView) findViewById(R.id.contatti_lblRiga4);
		LinearLayout contattiLayout = (LinearLayout) findViewById(R.id.contatti_Layout);

        String indirizzo = "";
        indirizzo = settings.getString("pref_aziendaragsoc", ""); // VARIABILE UTILIZZATA PER CONTENERE TEMPORANEAMENTE IL NOME DELL'AZIENDA

        setHeaderTitleOrDefault(getIntent().getStringExtra("TITOLO"), this.getResources().getString(R.string.title_contatti));
		applyBackgroundColor(contattiLayout);

        setupMenuButton();
        
        // Each text colour is a prefix resource joined to the stored code and parsed with
        // Color.parseColor, which throws IllegalArgumentException on a result it cannot parse;
        // nothing in this method catches it.
        contactsRiga1.setTextColor(Color.parseColor(this.getResources().getString(R.string.lbl_prefcolor) + settings.getString("pref_fc02", this.getResources().getString(R.string.lbl_fc02))));
        contactsRiga2.setTextColor(Color.parseColor(this.getResources().getString(R.string.lbl_prefcolor) + settings.getString("pref_fc02", this.getResources().getString(R.string.lbl_fc02))));
        contactsRiga3.setTextColor(Color.parseColor(this.getResources().getString(R.string.lbl_prefcolor) + settings.getString("pref_fc02", this.getResources().getString(R.string.lbl_fc02))));
        contactsRiga4.setTextColor(Color.parseColor(this.getResources().getString(R.string.lbl_prefcolor) + settings.getString("pref_fc02", this.getResources().getString(R.string.lbl_fc02))));
        
        // The link colour is given only the stored code, without the prefix resource used for the
        // text colour above.
        setLinkTextColor(contactsRiga1, settings.getString("pref_bc02", this.getResources().getString(R.string.lbl_bc02)));
        setLinkTextColor(contactsRiga2, settings.getString("pref_bc02", this.getResources().getString(R.string.lbl_bc02)));
        setLinkTextColor(contactsRiga3, settings.getString("pref_bc02", this.getResources().getString(R.string.lbl_bc02)));
        setLinkTextColor(contactsRiga4, settings.getString("pref_bc02", this.getResources().getString(R.string.lbl_bc02)));
        
        // An empty preference leaves the line with whatever text the layout gives it.
        if(!settings.getString("pref_aziendaragsoc", "").equals(""))
        {
        	contactsRiga1.setText(settings.getString("pref_aziendaragsoc", ""));
        }
        
        // The whole block, including country, phone, fax and email, is built only when a street is
        // stored; without a street, line two keeps its layout text.
        if(!settings.getString("pref_aziendaindirizzo", "").equals(""))
        {
        	// Clears the company name held since the start, so the block is built from an empty
        	// string.
        	indirizzo = "";
            
            // When CAP, city and province are all stored, street "A", CAP "1", city "B" and
            // province "P" give "A\n1 B (P)".
            if((!settings.getString("pref_aziendacap", "").equals("")) && (!settings.getString("pref_aziendacitta", "").equals("")) && (!settings.getString("pref_aziendaprov", "").equals("")))
            {
            	// SONO STATI INSERITI SIA VIA, CAP, CITTA' E PROVINCIA
            	indirizzo += settings.getString("pref_aziendaindirizzo", "") + "\n";
            	indirizzo += settings.getString("pref_aziendacap", "") + " ";
            	indirizzo += settings.getString("pref_aziendacitta", "") + " ";
            	indirizzo += "(" + settings.getString("pref_aziendaprov", "") + ")";
            }
            else if(settings.getString("pref_aziendaindirizzo", "").equals("") && settings.getString("pref_aziendacap", "").equals("") && settings.getString("pref_aziendacitta", "").equals("") && settings.getString("pref_aziendaprov", "").equals(""))
            {
            	// NON SONO STATI INSERITI VIA, CAP, CITTA' E PROVINCIA
            	indirizzo = "";
            }
            else
            {
            	// VERRANNO PRINTATI GLI ALTRI DATI
                // The street is always stored inside this block: it comes first, then on the next
                // line whichever of CAP, city and province are stored.
                indirizzo += settings.getString("pref_aziendaindirizzo", "") + "\n";
                // Example: street "A" with only city "B" builds "A\n B", which the trim and
                // replace below turn into "A\nB"; street "A" alone builds "A\n", trimmed to "A".
                if(!settings.getString("pref_aziendacap", "").equals(""))
                {
                    // E' STATO INSERITO IL CAP
                    indirizzo += settings.getString("pref_aziendacap", "");
                }
                if(!settings.getString("pref_aziendacitta", "").equals(""))
                {
                    // E' STATA INSERITA LA CITTA'
                    indirizzo += " " + settings.getString("pref_aziendacitta", "");
                }
                if(!settings.getString("pref_aziendaprov", "").equals(""))
                {
                    // E' STATA INSERITA LA PROVINCIA
                    indirizzo += " (" + settings.getString("pref_aziendaprov", "") + ")";
                }
                // With none of the three the street's line break goes, and without a CAP the city
                // line does not start with a blank.
                indirizzo = indirizzo.trim().replace("\n ", "\n");
            }
            
            // INDIRIZZO ESTERO
            if(!settings.getString("pref_aziendanazione", "").equals(""))
            {
            	// A stored country is added on its own line after the street lines.
            	indirizzo += "\n" + settings.getString("pref_aziendanazione", "");
            }
            
            if((!settings.getString("pref_aziendatel", "").equals("")) && (!settings.getString("pref_aziendafax", "").equals(""))) // SONO STATI INSERITI SIA TEL CHE FAX
            {
            	// With both numbers, each labelled part ends in a blank and one more blank
            	// separates them, giving "\nT 1  F 2 " where T and F are the label resources.
            	String indTel = getResources().getString(R.string.lbl_telcontatti) + " " + settings.getString("pref_aziendatel", "") + " ";
                String indFax = getResources().getString(R.string.lbl_faxcontatti) + " " + settings.getString("pref_aziendafax", "") + " ";
                indirizzo += "\n" + indTel + " " + indFax;
            }
            else if((!settings.getString("pref_aziendatel", "").equals("")) || (!settings.getString("pref_aziendafax", "").equals(""))) // E' STATO INSERITO O EL O FAX
            {
            	if(!settings.getString("pref_aziendatel", "").equals("")) 
                {
                	// E' STATO INSERITO IL TEL
                	
                	indirizzo += "" + "";
                	
                    // A phone number alone keeps its trailing blank; a fax number alone gets none.
                    String indTel = getResources().getString(R.string.lbl_telcontatti) + " " + settings.getString("pref_aziendatel", "") + " ";
                    indirizzo += "\n" + indTel;
                }
                else
                {
                	// E' STATO INSERITO IL FAX
                	String indFax = getResources().getString(R.string.lbl_faxcontatti) + " " + settings.getString("pref_aziendafax", "");
                    indirizzo = indirizzo + "" + "\n" + indFax;
                }
            }
            
            if(!settings.getString("pref_aziendaemail", "").equals("")) // E' STATA INSERITA L'EMAIL
            {
            	// The email, when stored, is always the last line of the block.
            	indirizzo += "" + "\n" + settings.getString("pref_aziendaemail", "");
            }
            
            if(indirizzo.equals(""))
            {
            	contactsRiga2.setVisibility(View.GONE);
            }
            else
            {
            	contactsRiga2.setText(indirizzo);
            }
        }
        
        // The descriptions fill lines three and four unless the overrides below replace them.
        if(!settings.getString("pref_aziendadescr1", "").equals(""))
        {
        	contactsRiga3.setText(settings.getString("pref_aziendadescr1", ""));
        }
        
        if(!settings.getString("pref_aziendadescr2", "").equals(""))
        {
        	contactsRiga4.setText(settings.getString("pref_aziendadescr2", ""));
        }
        
        //PARAMETRI DI CONFIGURAZIONE CHE SOSTITUISCONO I TESTI DELLE RIGHE
        if(!settings.getString("pref_contactsdescr1", "").equals(""))
        {
        	contactsRiga1.setText(settings.getString("pref_contactsdescr1", ""));
        }
        
        if(!settings.getString("pref_contactsdescr2", "").equals(""))
        {
        	// When set, this replaces the whole address block built above.
        	contactsRiga2.setText(settings.getString("pref_contactsdescr2", ""));
        }
        
        if(!settings.getString("pref_contactsdescr3", "").equals(""))
        {
        	contactsRiga3.setText(settings.getString("pref_contactsdescr3", ""));
        }
        
        if(!settings.getString("pref_contactsdescr4", "").equals(""))
        {
        	contactsRiga4.setText(settings.getString("pref_contactsdescr4", ""));
        }
        
        // The inherited connected flag is cleared before updateConnectionState runs; this method
        // does not read the flag afterwards.
        connected = false;
        updateConnectionState();
        
        // The logo entry comes from the header button manager; its placeholder flag is enabled
        // before loadInto is called.
        ImageHandler.ImageEntry imageEntry = getHeaderButtonManager().companyLogo;
        
        imageEntry.setUsePlaceholder(true);
    	imageEntry.loadInto(logoImageView);
	}
}
