/*
 * Every field is read through extra(), which turns a missing extra into "", so emptiness checks
 * and string joins need no null tests. The price block picks one of three layouts from TIPO. A
 * parse failure there is logged and leaves the price views as laid out, while the rest of the
 * screen still fills. The header back button and Back both go through backToList, which rebuilds
 * the list intent from the extras this screen received.
 */
package it.nbf.sweetkissfidelity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.GraphicUtility;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * One coupon of the list, from the extras CouponActivity puts: image, title, price block by type
 * ("P" full and discounted price in cents, "S" percent discount, "A" offer text), validity, place
 * and description. The QR button shows BARCODE through QRCodeActivity, the info button loads the
 * coupon's details (COUPONGET) through CouponInfoActivity. Back reopens the list on the tab it was
 * left on: CouponActivity finished itself, so TITLE, PARAM01-06 and LASTSEARCHEDTAB go back.
 */
public class CouponDetailActivity extends FidelityBaseActivity {

    /**
     * Default shared preferences, read for the colours and the currency label.
     */
    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupondetail_layout);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        LinearLayout root = (LinearLayout) findViewById(R.id.coupondetail_Layout);
        ImageView image = (ImageView) findViewById(R.id.coupondetail_imgContent);
        TextView titleText = (TextView) findViewById(R.id.coupondetail_txtTitolo);
        TextView subtitleText = (TextView) findViewById(R.id.coupondetail_txtSottotitolo);
        TextView fullPriceText = (TextView) findViewById(R.id.coupondetail_txtPrezzoIntero);
        TextView priceText = (TextView) findViewById(R.id.coupondetail_txtPrezzo);
        TextView validityText = (TextView) findViewById(R.id.coupondetail_txtValidita);
        TextView placeText = (TextView) findViewById(R.id.coupondetail_txtCittaProv);
        TextView descrText = (TextView) findViewById(R.id.coupondetail_txtDescr);
        TextView pdvText = (TextView) findViewById(R.id.coupondetail_txtPdv);
        TextView urlText = (TextView) findViewById(R.id.coupondetail_txtUrl);
        Button qrButton = (Button) findViewById(R.id.coupondetail_btnQRCode);
        Button infoButton = (Button) findViewById(R.id.coupondetail_btnInfo);

        setHeaderTitleOrDefault(extra("TITLE"), getString(R.string.title_def_coupon));
        applyBackgroundColor(root);
        setupBackButton();
        String bc02 = prefs.getString("pref_bc02", getString(R.string.lbl_bc02));
        // All informational texts use the FC02 colour; only the price uses BC02, so it stands out.
        for (TextView t : new TextView[]{titleText, subtitleText, fullPriceText, validityText, placeText, descrText, pdvText, urlText}) {
            t.setTextColor(getFc02Color());
        }
        priceText.setTextColor(getBc02Color());
        setLinkTextColor(urlText, bc02);
        applyButtonColors(qrButton, prefs.getString("pref_c02", getString(R.string.lbl_c02)), bc02);
        applyButtonColors(infoButton, prefs.getString("pref_c02", getString(R.string.lbl_c02)), bc02);

        // Without an image URL the image view is removed from the layout instead of leaving empty
        // space.
        if (!extra("IMMAGINE").equals("")) {
            GraphicUtility.loadImageSimple(extra("IMMAGINE"), image);
        } else {
            image.setVisibility(View.GONE);
        }
        AppUtility.setTextOrHide(titleText, extra("TITOLO"));
        AppUtility.setTextOrHide(subtitleText, extra("SOTTOTITOLO"));
        try {
            // The Italian format uses a comma as decimal separator, and pattern "0.00" always
            // shows two decimals.
            DecimalFormat cents = (DecimalFormat) NumberFormat.getNumberInstance(Locale.ITALY);
            cents.applyPattern("0.00");
            String currency = prefs.getString("pref_servimportovaluta", getString(R.string.lbl_euro));
            if (extra("TIPO").equals("P")) {
                // Prices arrive in cents: PREZZOINTERO "1999" and PREZZOSCONTATO "1499" show as
                // the currency label followed by "19,99" (struck through) and by "14,99". An empty
                // or non-numeric value throws and is caught below.
                AppUtility.setTextOrHide(fullPriceText, currency + " " + cents.format(Float.parseFloat(extra("PREZZOINTERO")) / 100.0));
                fullPriceText.setPaintFlags(fullPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                AppUtility.setTextOrHide(priceText, currency + " " + cents.format(Float.parseFloat(extra("PREZZOSCONTATO")) / 100.0));
            } else if (extra("TIPO").equals("S")) {
                // The percentage is shown as given, with no parsing.
                AppUtility.setTextOrHide(priceText, getString(R.string.lbl_sconto) + " " + extra("PERCSCONTO") + " " + getString(R.string.lbl_perc));
            } else if (extra("TIPO").equals("A")) {
                AppUtility.setTextOrHide(priceText, extra("PUBBLICITA"));
            }
        } catch (Exception ex) {
            // Any other TIPO, or a failed parse, leaves the price text unset.
            CrashLog.logCaughtException("SP_CouponDetailActivity", "1", ex);
        }
        if (!extra("VALIDITA").equals("")) {
            AppUtility.setTextOrHide(validityText, getString(R.string.lbl_validofino) + " " + extra("VALIDITA"));
        }
        // The place row needs a city or a province, so a CAP alone shows nothing. CAP "00100",
        // CITTA "Roma", PROV "RM" gives "00100 Roma (RM)"; trim removes the extra spaces left by
        // empty parts.
        if (!extra("CITTA").equals("") || !extra("PROV").equals("")) {
            AppUtility.setTextOrHide(placeText, (extra("CAP") + " " + extra("CITTA") + " " + (extra("PROV").equals("") ? "" : "(" + extra("PROV") + ")")).trim());
        }
        AppUtility.setTextOrHide(descrText, extra("DESCR"));
        AppUtility.setTextOrHide(pdvText, extra("PDV"));
        AppUtility.setTextOrHide(urlText, extra("URL"));

        // With no barcode the QR button is removed; its listener is still set but cannot be
        // reached.
        if (extra("BARCODE").equals("")) {
            qrButton.setVisibility(View.GONE);
        }
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent qr = new Intent(CouponDetailActivity.this, QRCodeActivity.class);
                qr.putExtra("TITOLO", extra("TITOLO"));
                qr.putExtra("CODICE", extra("BARCODE"));
                startActivity(qr);
            }
        });
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent info = new Intent(CouponDetailActivity.this, CouponInfoActivity.class);
                info.putExtra("TITOLO", extra("TITOLO"));
                // The info screen gets the coupon's CODICE, while the QR screen gets BARCODE under
                // that same key name.
                info.putExtra("CODICE", extra("CODICE"));
                startActivity(info);
            }
        });
    }

    /**
     * Turns a missing extra into "", so callers need no null checks.
     */
    private String extra(String name) {
        String value = getIntent().getStringExtra(name);
        return value == null ? "" : value;
    }

    private void backToList() {
        Intent list = new Intent(this, CouponActivity.class);
        // The list title was received as TITLE and is handed back under TITOLO.
        list.putExtra("TITOLO", extra("TITLE"));
        for (int i = 1; i <= 6; i++) {
            // PARAM01 to PARAM06 are copied as received, null when missing.
            list.putExtra(String.format("PARAM%02d", i), getIntent().getStringExtra(String.format("PARAM%02d", i)));
        }
        // LASTSEARCHEDTAB is forwarded only when present, so otherwise the list gets no such key.
        if (getIntent().hasExtra("LASTSEARCHEDTAB")) {
            list.putExtra("LASTSEARCHEDTAB", getIntent().getStringExtra("LASTSEARCHEDTAB"));
        }
        startActivity(list);
        finish();
    }

    @Override
    public void onBackHeaderButtonClick(View view) {
        super.onBackHeaderButtonClick(view);
        backToList();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so default back handling is replaced by reopening the list.
        backToList();
    }
}
