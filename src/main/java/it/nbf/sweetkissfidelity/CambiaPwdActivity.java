/*
 * Lets the user set a new password by typing it twice and sending both values with a "CHANGEPWD"
 * request. onCreate binds the views, colours them from default shared preferences with
 * string-resource fallbacks, tints the button icon, and installs the click handler that checks the
 * two fields before sending. onDocumentParsed handles the reply: on success it stores the new
 * password under "pref_password" and opens the saved menu item. Any exception while handling the
 * reply is logged and ends in a logout with a generic error.
 */
package it.nbf.sweetkissfidelity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.NoOpResponse;

import org.w3c.dom.Document;

public class CambiaPwdActivity extends FidelityBaseActivity {

    private Button submitButton;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private TextView descriptionView;
    private TextView titleView;
    private LinearLayout layout;
    private LinearLayout headerLayout;
    /**
     * Default shared preferences used only for the screen's colours; the password itself is
     * written through getPreferences().
     */
    private SharedPreferences preferences2;
    /**
     * Decoded once in onCreate and shared by both icon drawables set on the submit button.
     */
    private Bitmap nextIcon;

    @Override
    public void onDocumentParsed(Boolean success, Document document, String requestType, String message) {

        try {
            if (success) {
                if (requestType.equals("CHANGEPWD")) {
                    NoOpResponse changePwdResponse = new NoOpResponse(document,this);

                    if (changePwdResponse.isSuccess()) {
                        SharedPreferences.Editor editor = getPreferences().edit();
                        // The value is read from the field when the reply arrives, not taken from
                        // the values sent with the request.
                        editor.putString("pref_password",newPasswordField.getText().toString());
                        editor.apply();

                        openSavedMenuItem();
                    }

                }
            } else {
                AppUtility.showMessage(this, message);
            }
        } catch (Exception ex) {
            CrashLog.logException("SP_CambiaPwdActivity",ex);
            logoutWithMessage(getResources().getString(R.string.lbl_erroreope));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cambiapwd_layout);

        updateConnectionState();

        preferences2 = PreferenceManager.getDefaultSharedPreferences(this);
        submitButton = (Button) findViewById(R.id.cambiapwd_btnCambia);
        confirmPasswordField = (EditText) findViewById(R.id.cambiapwd_txtConfermaPassword);
        newPasswordField = (EditText) findViewById(R.id.cambiapwd_txtNuovaPassword);
        descriptionView = (TextView) findViewById(R.id.cambiapwd_txtDescr);
        titleView = (TextView) findViewById(R.id.cambiapwd_txtTitle);

        layout = (LinearLayout) findViewById(R.id.cambiapwd_Layout);
        headerLayout = (LinearLayout) findViewById(R.id.cambiapwd_Header);

        // Password inputs otherwise get a monospace font; setting the default keeps them matching
        // the other text.
        confirmPasswordField.setTypeface(Typeface.DEFAULT);
        newPasswordField.setTypeface(Typeface.DEFAULT);

        titleView.setText(getResources().getString(R.string.title_cambiapassword));

        // Header background and title colours come from "pref_c01" and "pref_fc01", falling back
        // to lbl_c01 and lbl_fc01.
        applyLayoutAndTextColors(headerLayout, titleView, preferences2.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences2.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
        setLayoutBackgroundColor(layout, preferences2.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
        setTextColorFromPref(descriptionView, preferences2.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        applyButtonColorsWithBackup(submitButton, preferences2.getString("pref_c02", getResources().getString(R.string.lbl_c02)), preferences2.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));

        try {
            nextIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_avanti);
            // The untinted icon is set first so the button still has an icon if tinting throws
            // below.
            submitButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), nextIcon),null,null,null);

            BitmapDrawable tintedIcon = new BitmapDrawable(getResources(), nextIcon);
            tintDrawable(tintedIcon, preferences2.getString("pref_bc02", getString(R.string.lbl_bc02)));

            // Replaces the untinted icon only after tinting has succeeded.
            submitButton.setCompoundDrawablesWithIntrinsicBounds(tintedIcon,null,null,null);
        } catch(Exception ex) {
            CrashLog.logException("SP_CambiaPwdActivity",ex);
        }

        submitButton.setText(getResources().getString(R.string.lbl_avanti));

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideKeyboard();

                // Equality is checked before emptiness: two empty fields are equal, fail the inner
                // check, and nothing is sent and no message is shown.
                if (newPasswordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                    if ((!newPasswordField.getText().toString().equals("")) && (!confirmPasswordField.getText().toString().equals(""))) {
                        String newpassword = newPasswordField.getText().toString();
                        String confirmpassword = confirmPasswordField.getText().toString();
                        // Both values are sent, new password first and confirmation second.
                        HostCaller.callHost(CambiaPwdActivity.this, "CHANGEPWD", new String[] {newpassword,confirmpassword}, "SP_CambiaPwdActivity");
                    }
                } else {
                    // Only a mismatch between the two fields produces this dialog, and OK just
                    // dismisses it.
                    AlertDialog alertDialog = new AlertDialog.Builder(CambiaPwdActivity.this).create();
                    alertDialog.setMessage(getString(R.string.lbl_pwd_non_corrispondono));
                    alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    alertDialog.show();
                }
            }
        });

    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Same as in the booking form: a touch on the activity hides the keyboard and is consumed.
        hideKeyboard();
        return true;
    }


}
