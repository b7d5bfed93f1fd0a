/*
 * onCreate chooses between the virtual and the physical flow and decides which inputs show. Both
 * the Next button and a returned scan then go through goToSummary. goToSummary checks the code
 * with isValidCode and checks the PIN, writes a message to the error row on failure, and otherwise
 * starts the summary and finishes. A scan fills the same field the user types in, so both sources
 * are validated alike. physical and pinRequired are fixed in onCreate and read by every later
 * step.
 */
package it.nbf.sweetkissfidelity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;

/**
 * First step of adding a card. TIPOCARDADD "01" asks for a new virtual card, so no code is typed;
 * "02" adds a physical card whose code is typed or scanned (BarcodeScanActivity), plus its PIN
 * when pref_clientecardphysaddpinparam is "S". The code is checked against the format and length
 * lists of AD_CRD_add_phys_param (pref_*cardadd) and handed to RiepilogoCardAddActivity.
 */
public class CardAddActivity extends FidelityBaseActivity {

    private SharedPreferences prefs;
    private EditText codeInput;
    private EditText pinInput;
    private TextView errorText;
    /**
     * Only "02" counts as physical; any other or missing TIPOCARDADD runs the virtual flow.
     */
    private boolean physical;
    /**
     * Can be true only when physical is true, so the virtual flow neither shows nor sends a PIN.
     */
    private boolean pinRequired;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardadd_layout);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        LinearLayout root = (LinearLayout) findViewById(R.id.cardadd_Layout);
        TextView descrText = (TextView) findViewById(R.id.cardadd_txtDescr);
        LinearLayout codeLayout = (LinearLayout) findViewById(R.id.cardadd_lytCodice);
        codeInput = (EditText) findViewById(R.id.cardadd_txtCodice);
        pinInput = (EditText) findViewById(R.id.cardadd_txtPin);
        errorText = (TextView) findViewById(R.id.cardadd_txtErrors);
        Button scanButton = (Button) findViewById(R.id.cardadd_btnRileva);
        Button nextButton = (Button) findViewById(R.id.cardadd_btnAvanti);

        physical = "02".equals(getIntent().getStringExtra("TIPOCARDADD"));
        pinRequired = physical && prefs.getString("pref_clientecardphysaddpinparam", "").equals("S");

        setHeaderTitleOrDefault(physical ? prefs.getString("pref_clientecardphysaddmessaggio01", "") : prefs.getString("pref_clientecardvirtaddmessaggio01", ""), getString(R.string.title_aggiungicard));
        applyBackgroundColor(root);
        setupBackButton();
        descrText.setTextColor(getFc02Color());
        errorText.setTextColor(getFc02Color());
        applyButtonColors(scanButton, prefs.getString("pref_c02", getString(R.string.lbl_c02)), prefs.getString("pref_bc02", getString(R.string.lbl_bc02)));
        applyButtonColors(nextButton, prefs.getString("pref_c02", getString(R.string.lbl_c02)), prefs.getString("pref_bc02", getString(R.string.lbl_bc02)));

        if (physical) {
            descrText.setText(!prefs.getString("pref_messaggiohelpcardadd", "").equals("") ? prefs.getString("pref_messaggiohelpcardadd", "") : getString(R.string.lbl_cardadd_descrfisica));
            codeInput.setHint(!prefs.getString("pref_messaggio01cardadd", "").equals("") ? prefs.getString("pref_messaggio01cardadd", "") : getString(R.string.lbl_codicecard));
            pinInput.setVisibility(pinRequired ? View.VISIBLE : View.GONE);
            // Bit 1 of pref_tipoopecardadd allows typing the code, bit 2 scanning it; an empty or
            // unreadable value allows both (as for the game code).
            boolean allowManual = true, allowScanner = true;
            if (!prefs.getString("pref_tipoopecardadd", "").equals("")) {
                try {
                    // For example "3" allows both, "1" allows typing only (scan button hidden),
                    // "2" allows scanning only (field disabled, though a scan can still fill it),
                    // and "0" allows neither. A non-numeric value throws, is logged, and leaves
                    // both allowed.
                    int ope = Integer.parseInt(prefs.getString("pref_tipoopecardadd", ""));
                    allowManual = (ope & 1) == 1;
                    allowScanner = (ope & 2) == 2;
                } catch (Exception ex) {
                    CrashLog.logCaughtException("SP_CardAddActivity", "1", ex);
                }
            }
            // The field is disabled rather than hidden, so a code that arrives from a scan stays
            // visible.
            codeInput.setEnabled(allowManual);
            scanButton.setVisibility(allowScanner ? View.VISIBLE : View.GONE);
        } else {
            descrText.setText(getString(R.string.lbl_cardadd_descrvirtuale));
            codeLayout.setVisibility(View.GONE);
            scanButton.setVisibility(View.GONE);
        }

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorText.setText("");
                Intent scan = new Intent(CardAddActivity.this, BarcodeScanActivity.class);
                if (!prefs.getString("pref_supportocardadd", "").equals("")) {
                    // The preference separates formats with '*', while BarcodeScanActivity splits
                    // on commas, so "QRCode*Code128Code" becomes "QRCode,Code128Code".
                    scan.putExtra("SCAN_FORMATS", prefs.getString("pref_supportocardadd", "").replace("*", ","));
                }
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                scan.putExtra("SCAN_WIDTH", metrics.widthPixels);
                // The viewfinder gets the full screen width and a quarter of the screen height.
                scan.putExtra("SCAN_HEIGHT", metrics.heightPixels / 4);
                scan.putExtra("BC02", prefs.getString("pref_bc02", getString(R.string.lbl_bc02)));
                // Request code 0 is the one onActivityResult checks.
                startActivityForResult(scan, 0);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                goToSummary();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 0 is used; a cancelled scan leaves the field as it
        // was.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // The scanned text replaces anything already typed.
            codeInput.setText(data.getStringExtra("SCAN_RESULT").trim());
            // Without a PIN to type, the scanned code goes straight on.
            if (!pinRequired) {
                goToSummary();
            }
        }
    }

    /** Checks the typed or scanned code (and PIN) and opens the summary with them. */
    private void goToSummary() {
        // The PIN field is read in both flows, but its value is sent only when pinRequired.
        String code = codeInput.getText().toString().trim();
        String pin = pinInput.getText().toString().trim();
        errorText.setText("");
        // The virtual flow skips code validation entirely.
        if (physical && !isValidCode(code)) {
            errorText.setText(!prefs.getString("pref_messaggio02cardadd", "").equals("") ? prefs.getString("pref_messaggio02cardadd", "") : getString(R.string.lbl_codicenonvalido));
            return;
        }
        if (pinRequired && pin.equals("")) {
            errorText.setText(getString(R.string.lbl_cardadd_pinmancante));
            return;
        }
        Intent next = new Intent(this, RiepilogoCardAddActivity.class);
        next.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
        next.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
        next.putExtra("TIPOCARDADD", getIntent().getStringExtra("TIPOCARDADD"));
        // Codes and PINs the flow does not use are sent as empty strings, not left out.
        next.putExtra("CODICECARD", physical ? code : "");
        next.putExtra("PINCARD", pinRequired ? pin : "");
        startActivity(next);
        // Finishing removes this screen from the back stack once the summary is open.
        finish();
    }

    /**
     * The format, min and max lists are '*'-separated and matched by index; the code is accepted
     * when one entry fits. Without the three lists only an empty code is refused.
     */
    private boolean isValidCode(String code) {
        // An empty code is refused before the lists are even read.
        if (code.equals("")) {
            return false;
        }
        String types = prefs.getString("pref_tipoformatocardadd", "");
        String mins = prefs.getString("pref_minlencardadd", "");
        String maxs = prefs.getString("pref_maxlencardadd", "");
        if (types.equals("") || mins.equals("") || maxs.equals("")) {
            return true;
        }
        // Limit -1 keeps empty entries, so "N**" gives three items and positions stay aligned
        // across the three lists. An empty min or max means no bound on that side.
        String[] typeList = types.split("\\*", -1);
        String[] minList = mins.split("\\*", -1);
        String[] maxList = maxs.split("\\*", -1);
        // Entries are tried in order, and the first that fits accepts the code. With mins "8*12"
        // and maxs "10*12", a 12-character code fails entry 0 on max 10 and passes entry 1, unless
        // that entry's type passes AppUtility.isCardCode and isType1Code rejects the code.
        for (int i = 0; i < typeList.length; i++) {
            try {
                if (AppUtility.isCardCode(typeList[i]) && !isType1Code(code)) {
                    continue;
                }
                if (!minList[i].equals("") && code.length() < Integer.parseInt(minList[i])) {
                    continue;
                }
                if (!maxList[i].equals("") && code.length() > Integer.parseInt(maxList[i])) {
                    continue;
                }
                return true;
            } catch (Exception ex) {
                CrashLog.logCaughtException("SP_CardAddActivity", "2", ex);
            }
        }
        // Reached only when no entry fitted.
        return false;
    }

    // Back leaves the add flow for the card screen with the same title and configuration.
    @Override
    public void onBackHeaderButtonClick(View view) {
        // After the base handling, only TITOLO and PARAM04 are forwarded, the same two extras the
        // summary receives.
        super.onBackHeaderButtonClick(view);
        Intent card = new Intent(this, CardActivity.class);
        card.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
        card.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
        startActivity(card);
        finish();
    }
}
