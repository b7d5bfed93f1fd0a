/*
 * Shows a summary of the card the customer is about to add and, once confirmed, sends a
 * CLIENTECARDADD request through HostCaller. onCreate reads the intent extras TIPOCARDADD,
 * CODICECARD, PINCARD and TITOLO, styles the screen from default shared preferences with resource
 * strings as fallbacks, and builds the displayed card code. The confirm button calls
 * sendCardAddRequest, which uses inProgress to block a second call. The reply reaches
 * onDocumentParsed, which either shows an error in txtErrors and stays on screen, or finishes and
 * opens EsitoCardAddActivity with the outcome.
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

import it.nbf.sweetkissfidelity.applibrary.BaseResponse;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.ResultResponse;

import java.io.FileInputStream;

import org.w3c.dom.Document;

public class RiepilogoCardAddActivity extends FidelityBaseActivity {
    private Button btnConfirm;
    private Button btnBack;
    private LinearLayout layoutContent;
    private LinearLayout layoutHeader;
    private TextView txtTitle;
    private TextView txtDescr;
    private TextView txtDescrCard;
    private TextView txtErrors;
    /**
     * Default shared preferences; they supply the colours, button texts, icons and card-add
     * messages and parameters read in onCreate.
     */
    private SharedPreferences prefs10;
    /**
     * Scratch bitmap reused for each icon decoded in onCreate, so after onCreate it holds the
     * confirm icon.
     */
    private Bitmap iconBitmap;
    /**
     * Guard against sending the request twice while a host call is pending; cleared on resume, on
     * a parsed CLIENTECARDADD reply, on a failed call and when the call throws.
     */
    private Boolean inProgress = false;
    /**
     * Card code zero-padded to seven digits, used only for display; the request sends the raw
     * CODICECARD extra instead.
     */
    private String strCard="";
    /**
     * PIN sent as the third request parameter; it stays empty unless the PIN rule checked in
     * onCreate applies.
     */
    private String strPin="";
    private Button btnCancel;
    /**
     * TITOLO extra, forwarded to CardActivity by the cancel button; the header itself always shows
     * the title_aggiungicard resource.
     */
    private String title = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.riepilogocardadd_layout);

        prefs10 = PreferenceManager.getDefaultSharedPreferences(this);

        txtTitle = (TextView)findViewById(R.id.riepilogocardadd_txtTitle);
        txtDescr = (TextView)findViewById(R.id.riepilogocardadd_txtDescr);
        txtDescrCard = (TextView)findViewById(R.id.riepilogocardadd_txtDescrCard);
        txtErrors = (TextView)findViewById(R.id.riepilogocardadd_txtErrors);
        layoutContent = (LinearLayout)findViewById(R.id.riepilogocardadd_Layout);
        layoutHeader = (LinearLayout)findViewById(R.id.riepilogocardadd_Header);
        btnConfirm = (Button)findViewById(R.id.riepilogocardadd_btnAvanti);
        btnCancel = (Button)findViewById(R.id.riepilogocardadd_btnAnnulla);
        btnBack = (Button)findViewById(R.id.riepilogocardadd_btnIndietro);
        title = getIntent().getStringExtra("TITOLO");
        txtTitle.setText(getResources().getString(R.string.title_aggiungicard));
        applyLayoutAndTextColors(
            layoutHeader,
            txtTitle,
            prefs10.getString("pref_c01", getResources().getString(R.string.lbl_c01)),
            prefs10.getString("pref_fc01", getResources().getString(R.string.lbl_fc01))
        );
        setLayoutBackgroundColor(layoutContent, prefs10.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        applyButtonColorsWithBackup(
            btnConfirm, 
            prefs10.getString("pref_c02", getResources().getString(R.string.lbl_c02)), 
            prefs10.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))
        );
        applyButtonColorsWithBackup(
            btnCancel, 
            prefs10.getString("pref_c02", getResources().getString(R.string.lbl_c02)), 
            prefs10.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))
        );
            
        setTextColorFromPref(txtDescr, prefs10.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        setTextColorFromPref(txtDescrCard, prefs10.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        setTextColorFromPref(txtErrors, prefs10.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        applyButtonColors(
            btnBack, 
            prefs10.getString("pref_c01", getResources().getString(R.string.lbl_c01)), 
            prefs10.getString("pref_cb07", getResources().getString(R.string.lbl_cb07))
        );
        // A non-empty pref_tb07 replaces the back icon with text; otherwise the icon comes from an
        // app-private file named by pref_backicon (default "ic_back"), scaled to the size of the
        // bundled ic_back drawable and tinted with pref_cb07.
        if (!prefs10.getString("pref_tb07", "").equals("")) {
            btnBack.setText(prefs10.getString("pref_tb07", ""));
        } else {
            try {
                FileInputStream iconStream = openFileInput(prefs10.getString("pref_backicon", "ic_back"));
                iconBitmap = BitmapFactory.decodeStream(iconStream);
                iconStream.close();
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(iconBitmap, BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getWidth(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_back).getHeight(), true);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), scaledBitmap);
                tintDrawable(drawable, prefs10.getString("pref_cb07", getString(R.string.lbl_cb07)));
                btnBack.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } catch (Exception e) {
                iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_back);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), iconBitmap);
                btnBack.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
                BitmapDrawable drawable = new BitmapDrawable(getResources(), iconBitmap);
                tintDrawable(drawable, prefs10.getString("pref_cb07", getString(R.string.lbl_cb07)));
                btnBack.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }   
        }

        // Cancel and confirm use bundled icons tinted with pref_bc02; if this throws, the button
        // is left without an icon.
        try {
            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_annullamod);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), iconBitmap);
            btnCancel.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
                
            BitmapDrawable drawable = new BitmapDrawable(getResources(), iconBitmap);
            tintDrawable(drawable, prefs10.getString("pref_bc02", getString(R.string.lbl_bc02)));
            btnCancel.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } catch (Exception e) {}

        try {
            iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_conferma);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), iconBitmap);
            btnConfirm.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
                
            BitmapDrawable drawable = new BitmapDrawable(getResources(), iconBitmap);
            tintDrawable(drawable, prefs10.getString("pref_bc02", getString(R.string.lbl_bc02)));
            btnConfirm.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } catch (Exception e) {}

        try {
            // Type "01" uses the virtual-card message and "02" the physical-card message, each
            // only when the preference is non-empty; otherwise the layout's text stays. A missing
            // TIPOCARDADD throws inside the try, so the text is also kept.
            if (getIntent().getStringExtra("TIPOCARDADD").equals("01") && !prefs10.getString("pref_clientecardvirtaddmessaggio02", "").equals("")) {
                txtDescr.setText(prefs10.getString("pref_clientecardvirtaddmessaggio02", ""));
            } else if (getIntent().getStringExtra("TIPOCARDADD").equals("02") && !prefs10.getString("pref_clientecardphysaddmessaggio02", "").equals("")) {
                txtDescr.setText(prefs10.getString("pref_clientecardphysaddmessaggio02", ""));
            }
        } catch (Exception e) {}

        try {
            // For example "123" becomes "0000123"; a missing or non-numeric code, or one too large
            // for an int, leaves strCard empty, so the label shows only its prefix.
            strCard = String.format("%07d", Integer.parseInt(getIntent().getStringExtra("CODICECARD")));
        } catch (Exception e) {
            strCard = "";
        }
        txtDescrCard.setText(getResources().getString(R.string.lbl_codicecard) + ": " + strCard);
        // The PIN is taken from PINCARD only for a physical card ("02") when
        // pref_clientecardphysaddpinparam is "S"; in all other cases an empty PIN is sent.
        if (prefs10.getString("pref_clientecardphysaddpinparam", "").equals("S") && getIntent().getStringExtra("TIPOCARDADD").equals("02")) {
            try {
                strPin = getIntent().getStringExtra("PINCARD");
            } catch (Exception e) {}
        } else {
            strPin = "";
        }

        // Back reopens CardAddActivity with the same title, PARAM04 and type so the entry form can
        // be filled again, and finish removes this summary from the stack.
        btnBack.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intNext = new Intent(RiepilogoCardAddActivity.this, CardAddActivity.class);
                intNext.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
                intNext.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
                intNext.putExtra("TIPOCARDADD", getIntent().getStringExtra("TIPOCARDADD"));
                startActivity(intNext);
                finish();
            }
        });
        btnConfirm.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // Old errors are cleared before a new attempt, so txtErrors only ever shows the
                // reply to the latest request.
                txtErrors.setText("");
                prepareReload();
                sendCardAddRequest();
            }
        });
        // Cancel leaves the add flow for CardActivity, passing on the stored title together with
        // PARAM04 and the card type.
        btnCancel.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                Intent intNext = new Intent(RiepilogoCardAddActivity.this, CardActivity.class);
                intNext.putExtra("TITOLO", title);
                intNext.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));
                intNext.putExtra("TIPOCARDADD", getIntent().getStringExtra("TIPOCARDADD"));
                startActivity(intNext);
                finish();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag on each resume lets confirm send again once the screen is back in the
        // foreground, even if no reply has cleared it.
        inProgress = false;
    }
    /**
     * Sends nothing while a call is pending. The parameters are, in this order: "V" for type "01"
     * and "P" for any other type, the unpadded CODICECARD extra, and strPin. Any exception, such
     * as a missing TIPOCARDADD, clears the flag so the user can press confirm again.
     */
    private void sendCardAddRequest() {
        try {
            if (!inProgress) {
                inProgress = true;
                HostCaller.callHost(
                    this,
                    "CLIENTECARDADD",
                    new String[]{
                        getIntent().getStringExtra("TIPOCARDADD").equals("01") ? "V" : "P",
                        getIntent().getStringExtra("CODICECARD"),
                        strPin
                    },
                    "SP_RiepilogoCardAddActivity"
                );
            }
        } catch (Exception e) {
            inProgress = false;
        }
    }
    /**
     * If isOK is false, openMessage is shown and the flag is cleared. A CLIENTECARDADD reply
     * clears the flag and is read as a ResultResponse. Replies with any other request name are
     * ignored. If handling throws, the generic msg_alert_xml text is shown.
     */
    @Override
    public void onDocumentParsed(Boolean isOK, Document hostResponse, String requestName, String openMessage){
        String errorMessage = "";
        try {
            if (isOK){
                if (requestName.equals("CLIENTECARDADD")) {
                    inProgress = false;
                    BaseResponse responseItem = new ResultResponse(hostResponse, this, false);
                    Intent intNext = new Intent(RiepilogoCardAddActivity.this, EsitoCardAddActivity.class);
                    if (responseItem.isSuccess()) {
                        intNext.putExtra("ESITO", getString(R.string.lbl_operazioneregistrata));
                        intNext.putExtra("MESSAGGIO", "");
                    } else if (responseItem.getAppStatus().equals("0")) {
                        if (!responseItem.getHostStatus().equals("0")) {
                            errorMessage = responseItem.getHostMessage();
                            txtErrors.setText(errorMessage);
                            return;
                        } else {
                            errorMessage = getString(R.string.lbl_erroreope);
                            txtErrors.setText(errorMessage);
                            return;
                        }
                    } else {
                        // Any other app status still leads to the outcome screen, marked as not
                        // registered and carrying the app message.
                        intNext.putExtra("ESITO", getString(R.string.lbl_openonregistrata));
                        intNext.putExtra("MESSAGGIO", responseItem.getAppMessage());
                    }
                    // Finishing before starting the outcome screen means going back from there
                    // does not return to this summary.
                    this.finish();
                    startActivity(intNext);
                }
            } else {
                inProgress = false;
                errorMessage = openMessage;
                txtErrors.setText(errorMessage);
            }
        } catch (Exception e) {
            txtErrors.setText(getResources().getString(R.string.msg_alert_xml));
        }
    }
}
