/*
 * Fills three text rows from the preferences pref_infodescr1 to pref_infodescr3 and loads the logo
 * from the infoLogo entry of the header button manager, all once in onCreate. Each row gets its
 * colours before its text, and setTextOrHide hides any row whose preference is empty.
 */
package it.nbf.sweetkissfidelity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.ImageHandler;

/**
 * Info/credits page (menu code "CREDITS"), built like ContattiActivity from what the login stored
 * for that menu entry: the logo (pref_infologo) and the texts pref_infodescr1..3.
 */
public class InfoActivity extends FidelityBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_layout);

        ImageView logo = (ImageView) findViewById(R.id.info_imgLogo);
        TextView[] rows = {(TextView) findViewById(R.id.info_lblRiga1), (TextView) findViewById(R.id.info_lblRiga2),
                (TextView) findViewById(R.id.info_lblRiga3)};

        setHeaderTitleOrDefault(getIntent().getStringExtra("TITOLO"), getString(R.string.title_info));
        applyBackgroundColor((LinearLayout) findViewById(R.id.info_Layout));
        setupMenuButton();

        // Index i reads pref_infodescr(i + 1), so row 0 shows pref_infodescr1.
        for (int i = 0; i < rows.length; i++) {
            rows[i].setTextColor(getFc02Color());
            // The link colour comes from pref_bc02, with the bundled default string when the
            // preference is absent.
            setLinkTextColor(rows[i], getPreferences().getString("pref_bc02", getString(R.string.lbl_bc02)));
            // An empty text hides its row.
            AppUtility.setTextOrHide(rows[i], getPreferences().getString("pref_infodescr" + (i + 1), ""));
        }

        ImageHandler.ImageEntry infoLogo = getHeaderButtonManager().infoLogo;
        // The placeholder flag is set before loadInto is called on the logo view.
        infoLogo.setUsePlaceholder(true);
        infoLogo.loadInto(logo);
    }
}
