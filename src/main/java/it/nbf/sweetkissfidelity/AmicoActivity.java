/*
 * Lets a user pick or type a contact's phone number and e-mail address and then send that contact
 * an invitation by e-mail, SMS or a share link, either through device apps or as a server request.
 * onCreate reads launch extras that choose the mode and which channels are shown, installs
 * listeners that enable the send buttons only for valid input, and clears the three saved contact
 * preferences. The contact picker's result is written into those preferences, and onResume copies
 * them back into the fields. Server sends go out as operation PRESENTAUNAMICO, whose reply is
 * handled in onDocumentParsed.
 */
package it.nbf.sweetkissfidelity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import it.nbf.sweetkissfidelity.applibrary.ResponseParser;
import it.nbf.sweetkissfidelity.applibrary.RequestParam;
import it.nbf.sweetkissfidelity.applibrary.HostRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Every path through this activity depends on the inherited connected flag: when it is false,
 * onCreate only shows an offline alert and onResume leaves the fields untouched.
 */
public class AmicoActivity extends FidelityBaseActivity {

    /**
     * Request code passed to startActivityForResult for the contact picker; onActivityResult
     * ignores any result that carries another code.
     */
    private static final Integer PICK_CONTACT_REQUEST = 1;

    /**
     * True from the moment the contact picker is launched until the phone field gains focus; while
     * it is true, the phone TextWatcher strips each text change down to digits and '+'.
     */
    private Boolean pickingContact;
    /**
     * Row id of the last picked contact, read from the picker's result and used to select that
     * contact's e-mail and phone rows.
     */
    private String contactId;

    /**
     * Subject, body and SMS text come from launch extras PARAM02 to PARAM04 and are only read when
     * the mode in params[0] is "01".
     */
    private String emailSubject;
    private String emailBody;

    private String smsBody;
    /**
     * URL from PARAM05, in which the share button replaces the marker [CELL] with the typed phone
     * number.
     */
    private String whatsappUrl;
    /**
     * Value of PARAM06: "S" keeps the share button enabled even with an empty phone field, while
     * "N" or empty requires a phone number.
     */
    private String whatsappMode;

    /**
     * PARAM01 split on '|': params[0] chooses direct device intents ("01") or a confirmed server
     * request (any other value), and each of the three characters of params[1] shows ("N" hides)
     * the e-mail, SMS and share controls in that order.
     */
    private String[] params;

    /**
     * Parser for the latest server reply; onDocumentParsed creates a new one for each
     * PRESENTAUNAMICO reply.
     */
    private ResponseParser responseParser;

    /**
     * Default shared preferences; they hold the colour settings and the three contact keys shared
     * by the picker, onResume and the send handlers.
     */
    private SharedPreferences prefs2;
    private LinearLayout rootLayout;
    private EditText contactField, phoneField, emailField;
    private Button smsButton, shareButton, emailButton;

    /**
     * Parameter list reused for each server request; it is cleared before every send so entries
     * from an earlier send never carry over.
     */
    private List<RequestParam> entries;
    private RequestParam currentEntry;

    /**
     * Scratch bitmap reused by every icon decode in this class, so it only ever holds the most
     * recent icon.
     */
    private Bitmap icon;

    /**
     * Starts every string field as empty rather than null, so equals calls such as
     * whatsappMode.equals("S") are safe even when onCreate never reads the extras because
     * params[0] is not "01".
     */
    public AmicoActivity() {
        pickingContact = false;

        contactId = "";

        emailSubject = "";
        emailBody = "";

        smsBody = "";
        whatsappUrl = "";
        whatsappMode = "";
    }

    /**
     * Handles server replies; only operation PRESENTAUNAMICO is acted on. A successful transport
     * whose parsed reply is not a success shows nothing.
     */
    @Override
    public void onDocumentParsed(Boolean success, Document xmlDoc, String operation, String error) {
        AlertDialog alert;
        try {
            if (success) {
                if (operation.equals("PRESENTAUNAMICO")) {
                    // The reply counts as a success only when both the transport succeeded and
                    // ResponseParser reports success; only then are the saved contact and the
                    // fields reset.
                    responseParser = new ResponseParser(xmlDoc, this);
                    if (responseParser.isSuccess()) {
                        alert = new AlertDialog.Builder(this).create();
                        alert.setMessage(getString(R.string.lbl_opeeseguitacorrettamente));
                        alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Clearing the preferences as well as the fields matters because
                                // onResume would otherwise copy the old contact back into the
                                // fields.
                                SharedPreferences.Editor editor = prefs2.edit();
                                editor.putString("pref_contattoamico", "");
                                editor.putString("pref_cellamico", "");
                                editor.putString("pref_emailamico", "");
                                editor.commit();

                                phoneField.setText("");
                                contactField.setText("");
                                emailField.setText("");
                            }
                        });
                        alert.show();
                    }
                }
            }
            else {
                // A failed transport or any exception thrown while parsing the reply ends in the
                // same generic error dialog.
                alert = new AlertDialog.Builder(this).create();
                alert.setMessage(getString(R.string.lbl_erroreope));
                alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        }
        catch(Exception exc) {
            alert = new AlertDialog.Builder(this).create();
            alert.setMessage(getString(R.string.lbl_erroreope));
            alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // A cancelled pick (resultCode not RESULT_OK) or a missing Intent leaves the fields
            // and preferences unchanged.
            if (requestCode == PICK_CONTACT_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
                Uri contactData = data.getData();

                if (contactData != null) {
                    Cursor contactCursor = null;
                    Cursor emailsCursor = null;
                    Cursor phonesCursor = null;

                    // Any failure during the three queries is kept here instead of thrown, so the
                    // cursors are still closed in finally and the fields are still updated below.
                    Exception exception = null;

                    String contactName = "";
                    String contactEmail = "";
                    String contactPhone = "";

                    try {
                        ContentResolver cr = getContentResolver();

                        String columnId;
                        String columnName;

                        // The picker's Uri points at a single contact row, so only the first row
                        // is read for its id and display name.
                        contactCursor = cr.query(contactData, null, null, null, null);
                        contactCursor.moveToFirst();

                        columnId = ContactsContract.Contacts._ID;
                        contactId = contactCursor.getString(contactCursor.getColumnIndex(columnId));

                        columnName = ContactsContract.Contacts.DISPLAY_NAME;
                        contactName = contactCursor.getString(contactCursor.getColumnIndex(columnName));

                        contactCursor.close();

                        // Selects every e-mail row whose CONTACT_ID equals the picked id; the loop
                        // overwrites contactEmail each time, so a contact with several addresses
                        // ends up with the last row returned.
                        emailsCursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { contactId }, null);

                        while (emailsCursor.moveToNext()) {
                            contactEmail = emailsCursor.getString(emailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        }

                        emailsCursor.close();

                        // Same approach for phone numbers: with two numbers stored, only the
                        // second row's number is kept.
                        phonesCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);

                        while (phonesCursor.moveToNext()) {
                            contactPhone = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));
                        }

                        phonesCursor.close();
                    }
                    catch (Exception exc) {
                        exception = exc;
                    }
                    finally {
                        if (contactCursor != null)
                            contactCursor.close();

                        if (phonesCursor != null)
                            phonesCursor.close();

                        if (emailsCursor != null)
                            emailsCursor.close();
                    }

                    try {
                        // After a failed lookup all three values are blanked, which still clears
                        // whatever contact was saved before instead of keeping partial data.
                        if (exception != null) {
                            contactName = "";
                            contactEmail = "";
                            contactPhone = "";
                        }

                        SharedPreferences.Editor editor = prefs2.edit();
                        // Spaces are removed before the number is saved or shown, so "+1 555 0100"
                        // becomes "+15550100"; the phone TextWatcher then removes any other
                        // non-digit characters because pickingContact is still true.
                        editor.putString("pref_cellamico", contactPhone.replace(" ", ""));
                        editor.putString("pref_emailamico", contactEmail);
                        editor.putString("pref_contattoamico", contactName);
                        editor.commit();

                        phoneField.setText(contactPhone.replace(" ", ""));
                        emailField.setText(contactEmail);

                        // The summary receives the number as read from the contact, spaces
                        // included, not the stripped form written to the field.
                        showContactSummary(contactName, contactPhone, contactEmail);
                    }
                    catch (Exception exc) {
                    }
                }
            }
        }
        catch (Exception exc) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amico_layout);

        entries = new ArrayList<RequestParam>();

        prefs2 = PreferenceManager.getDefaultSharedPreferences(this);

        emailButton = (Button) findViewById(R.id.amico_btnEmail);
        smsButton = (Button) findViewById(R.id.amico_btnSms);
        shareButton = (Button) findViewById(R.id.amico_btnCondividi);

        TextView contactLabel = (TextView) findViewById(R.id.amico_lblContatto);
        TextView phoneLabel = (TextView) findViewById(R.id.amico_lblCellulare);
        TextView emailLabel = (TextView) findViewById(R.id.amico_lblEmail);

        contactField = (EditText) findViewById(R.id.amico_txtContatto);
        phoneField = (EditText) findViewById(R.id.amico_txtCellulare);
        emailField = (EditText) findViewById(R.id.amico_txtEmail);

        rootLayout = (LinearLayout) findViewById(R.id.amico_Layout);

        // Removing the key listener stops keyboard input in the contact field; it is filled only
        // through the picker and the saved preference.
        contactField.setKeyListener(null);
        contactField.clearFocus();

        phoneField.clearFocus();
        emailField.clearFocus();

        setHeaderTitleOrDefault(getIntent().getStringExtra("TITOLO"), getResources().getString(R.string.title_amico));

        applyBackgroundColor(rootLayout);
        setupMenuButton();

        // Labels and buttons take their colours from preferences pref_fc02, pref_c02 and
        // pref_bc02, falling back to the string resources with matching names.
        setTextColorFromPref(contactLabel, prefs2.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        setTextColorFromPref(phoneLabel, prefs2.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
        setTextColorFromPref(emailLabel, prefs2.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));

        applyButtonColorsWithBackup(smsButton, prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)), prefs2.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        applyButtonColorsWithBackup(emailButton, prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)), prefs2.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
        applyButtonColorsWithBackup(shareButton, prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)), prefs2.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));

        // Each icon is tinted with pref_bc02 inside its own try block, so a failure on one button
        // does not stop the others; when online these icons are replaced below by the
        // disabled-state versions.
        try {
            icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_sms);
            BitmapDrawable d = new BitmapDrawable(getResources(), icon);
            tintDrawable(d, prefs2.getString("pref_bc02", getString(R.string.lbl_bc02)));
            smsButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        }
        catch (Exception exc) { }

        try {
            icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_mail);
            BitmapDrawable d = new BitmapDrawable(getResources(), icon);
            tintDrawable(d, prefs2.getString("pref_bc02", getString(R.string.lbl_bc02)));
            emailButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        }
        catch (Exception exc) { }

        try {
            icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_whatsapp);
            BitmapDrawable d = new BitmapDrawable(getResources(), icon);
            shareButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

            // The share button first gets the untinted drawable and then a second, tinted drawable
            // built from the same bitmap, which is the one it keeps.
            BitmapDrawable tintedIcon = new BitmapDrawable(getResources(), icon);
            tintDrawable(tintedIcon, prefs2.getString("pref_bc02", getString(R.string.lbl_bc02)));
            shareButton.setCompoundDrawablesWithIntrinsicBounds(tintedIcon, null, null, null);
        }
        catch (Exception exc) { }

        // Sets the inherited connected flag that decides whether the rest of the screen is wired
        // or only the offline alert is shown.
        updateConnectionState();

        if(connected) {
            // Tapping the contact field clears the saved contact, then either asks for
            // READ_CONTACTS or, if it is already granted, sets pickingContact and opens the picker
            // for a single contact item.
            contactField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = prefs2.edit();
                    editor.putString("pref_contattoamico", "");
                    editor.putString("pref_cellamico", "");
                    editor.putString("pref_emailamico", "");
                    editor.commit();

                    String[] permissions = { Manifest.permission.READ_CONTACTS };

                    if (!EasyPermissions.hasPermissions(getBaseContext(), permissions)) {
                        // Request code 3000 must match the check in onRequestPermissionsResult,
                        // which is what opens the picker once the user grants access.
                        PermissionRequest.Builder builder = new PermissionRequest.Builder(AmicoActivity.this, 3000, permissions);
                        builder.setRationale("\"" + getString(R.string.lbl_app_name) + "\" " + getString(R.string.permission_contacts));
                        builder.setNegativeButtonText(getString(R.string.btn_annulla));
                        builder.setPositiveButtonText(getString(R.string.btn_ok));
                        EasyPermissions.requestPermissions(builder.build());
                    }
                    else{
                        pickingContact = true;
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                        startActivityForResult(intent, PICK_CONTACT_REQUEST);
                    }
                }
            });

            // Same flow as the click listener, run when the field gains focus, so reaching the
            // field with the keyboard also opens the picker.
            contactField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(hasFocus) {
                        SharedPreferences.Editor editor = prefs2.edit();
                        editor.putString("pref_contattoamico", "");
                        editor.putString("pref_cellamico", "");
                        editor.putString("pref_emailamico", "");
                        editor.commit();

                        String[] permissions = { Manifest.permission.READ_CONTACTS };

                        if (!EasyPermissions.hasPermissions(getBaseContext(), permissions)) {
                            PermissionRequest.Builder builder = new PermissionRequest.Builder(AmicoActivity.this, 3000, permissions);
                            builder.setRationale("\"" + getString(R.string.lbl_app_name) + "\" " + getString(R.string.permission_contacts));
                            builder.setNegativeButtonText(getString(R.string.btn_annulla));
                            builder.setPositiveButtonText(getString(R.string.btn_ok));
                            EasyPermissions.requestPermissions(builder.build());
                        }
                        else{
                            pickingContact = true;
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                            startActivityForResult(intent, PICK_CONTACT_REQUEST);
                        }
                    }
                }
            });

            try {
                String flags = getIntent().getStringExtra("PARAM01");
                // PARAM01 such as "01|SSN" becomes {"01", "SSN"}. A missing extra makes split
                // throw, and the fallback {"01", "NNN"} then hides all three channels below.
                params = flags.split("\\|");
            }
            catch (Exception exc) {
                params = new String[] { "01", "NNN" };
            }

            // Only mode "01" reads the message texts, because in the other mode the buttons send a
            // server request and never use them.
            if (params[0].equals("01")) {
                try {
                    // A missing extra makes getStringExtra return null and the equals call throw,
                    // which the catch turns into an empty string, just as for an extra that is
                    // present but empty.
                    if (!getIntent().getStringExtra("PARAM02").equals("") && getIntent().getStringExtra("PARAM02") != null) {
                        emailSubject = getIntent().getStringExtra("PARAM02");
                    }
                    else {
                        emailSubject = "";
                    }
                }
                catch (Exception exc) {
                    emailSubject = "";
                }

                try {
                    if (!getIntent().getStringExtra("PARAM03").equals("") && getIntent().getStringExtra("PARAM03") != null) {
                        emailBody = getIntent().getStringExtra("PARAM03");
                    }
                    else {
                        emailBody = "";
                    }
                }
                catch (Exception exc) {
                    emailBody = "";
                }

                try {
                    if (!getIntent().getStringExtra("PARAM04").equals("") && getIntent().getStringExtra("PARAM04") != null) {
                        smsBody = getIntent().getStringExtra("PARAM04");
                    }
                    else {
                        smsBody = "";
                    }
                }
                catch (Exception exc) {
                    smsBody = "";
                }

                try {
                    if (!getIntent().getStringExtra("PARAM05").equals("") && getIntent().getStringExtra("PARAM05") != null) {
                        whatsappUrl = getIntent().getStringExtra("PARAM05");
                    }
                    else {
                        whatsappUrl = "";
                    }
                }
                catch (Exception exc) {
                    whatsappUrl = "";
                }

                try {
                    if (!getIntent().getStringExtra("PARAM06").equals("") && getIntent().getStringExtra("PARAM06") != null) {
                        whatsappMode = getIntent().getStringExtra("PARAM06");
                    }
                    else {
                        whatsappMode = "";
                    }
                }
                catch (Exception exc) {
                    whatsappMode = "";
                }
            }

            // Each character of params[1] is tested by position: for "NSS" the e-mail button,
            // field and label are hidden, while SMS and share stay visible.
            if (params[1].substring(0, 1).equals("N")) {
                emailButton.setVisibility(View.INVISIBLE);
                emailField.setVisibility(View.INVISIBLE);
                emailLabel.setVisibility(View.INVISIBLE);
            }

            if (params[1].substring(1, 2).equals("N")) {
                smsButton.setVisibility(View.INVISIBLE);
                phoneField.setVisibility(View.INVISIBLE);
                phoneLabel.setVisibility(View.INVISIBLE);
            }

            // Share is also hidden in mode "02" and when isPackageInstalled reports that the
            // package com.whatsapp is missing. The SMS and e-mail controls are only made
            // INVISIBLE, so they still take up their space in the layout.
            if (params[1].substring(2, 3).equals("N") || params[0].equals("02")) {
                shareButton.setVisibility(View.INVISIBLE);
            }
            else if(!isPackageInstalled("com.whatsapp")){
                shareButton.setVisibility(View.INVISIBLE);
            }

            // Focusing the phone field means the user is typing, so the picker-only stripping of
            // non-digit characters is switched off.
            phoneField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus)
                        pickingContact = false;
                }
            });

            // All three buttons start disabled; the TextWatchers below turn them on once their
            // field holds usable text.
            shareButton.setEnabled(false);
            shareButton.setClickable(false);

            smsButton.setEnabled(false);
            smsButton.setClickable(false);

            emailButton.setEnabled(false);
            emailButton.setClickable(false);

            // Disabled buttons get the fixed tint a8a8a8 on both icon and background; enabled ones
            // switch back to pref_bc02.
            icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_mail);
            BitmapDrawable mailIcon = new BitmapDrawable(getResources(), icon);
            tintDrawable(mailIcon, "a8a8a8");
            emailButton.setCompoundDrawablesWithIntrinsicBounds(mailIcon, null, null, null);
            applyButtonColorsWithBackup(emailButton, prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)), "a8a8a8");

            icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_sms);
            BitmapDrawable smsIcon = new BitmapDrawable(getResources(), icon);
            tintDrawable(smsIcon, "a8a8a8");
            smsButton.setCompoundDrawablesWithIntrinsicBounds(smsIcon, null, null, null);
            applyButtonColorsWithBackup(smsButton, prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)), "a8a8a8");

            // In mode "S" the share button stays enabled with its normal tint, since its click
            // handler works without a phone number.
            if(!whatsappMode.equals("S")) {
                icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_whatsapp);
                BitmapDrawable whatsappIcon = new BitmapDrawable(getResources(), icon);
                tintDrawable(whatsappIcon, "a8a8a8");
                shareButton.setCompoundDrawablesWithIntrinsicBounds(whatsappIcon, null, null, null);
                applyButtonColorsWithBackup(shareButton, prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)), "a8a8a8");
            }
            else{
                shareButton.setEnabled(true);
                shareButton.setClickable(true);
            }

            phoneField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                // Runs on every edit of the phone field: an empty or blank value disables SMS (and
                // share unless mode is "S"), and any other value enables both, whatever the mode.
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (phoneField.getText().toString().trim().equals("")) {
                        smsButton.setEnabled(false);
                        smsButton.setClickable(false);

                        if(!whatsappMode.equals("S")) {
                            shareButton.setEnabled(false);
                            shareButton.setClickable(false);
                        }

                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sms);
                        BitmapDrawable smsIcon = new BitmapDrawable(getResources(), icon);
                        tintDrawable(smsIcon, "a8a8a8");
                        smsButton.setCompoundDrawablesWithIntrinsicBounds(smsIcon, null, null, null);
                        applyButtonColorsWithBackup(smsButton, prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)), "a8a8a8");

                        if(!whatsappMode.equals("S")) {
                            icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_whatsapp);
                            BitmapDrawable whatsappIcon = new BitmapDrawable(getResources(), icon);
                            tintDrawable(whatsappIcon, "a8a8a8");
                            shareButton.setCompoundDrawablesWithIntrinsicBounds(whatsappIcon, null, null, null);
                            applyButtonColorsWithBackup(shareButton, prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)), "a8a8a8");
                        }
                    }
                    else {
                        smsButton.setEnabled(true);
                        smsButton.setClickable(true);

                        shareButton.setEnabled(true);
                        shareButton.setClickable(true);

                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_sms);
                        BitmapDrawable smsIcon = new BitmapDrawable(getResources(), icon);
                        tintDrawable(smsIcon, prefs2.getString("pref_bc02", getString(R.string.lbl_bc02)));
                        smsButton.setCompoundDrawablesWithIntrinsicBounds(smsIcon, null, null, null);
                        applyButtonColorsWithBackup(smsButton, prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)), prefs2.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));

                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_whatsapp);
                        BitmapDrawable whatsappIcon = new BitmapDrawable(getResources(), icon);
                        tintDrawable(whatsappIcon, prefs2.getString("pref_bc02", getString(R.string.lbl_bc02)));
                        shareButton.setCompoundDrawablesWithIntrinsicBounds(whatsappIcon, null, null, null);
                        applyButtonColorsWithBackup(shareButton, prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)), prefs2.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
                    }

                    // Numbers picked from the address book keep only digits and '+'
                    if (pickingContact) {
                        // setText would fire this same watcher again, so it is detached while the
                        // stripped text is written and attached afterwards to avoid endless
                        // recursion. For example, "(555) 010-0" becomes "5550100".
                        phoneField.removeTextChangedListener(this);
                        String digits = phoneField.getText().toString().replaceAll("[^\\d+]","");
                        phoneField.setText(digits);
                        phoneField.addTextChangedListener(this);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) { }
            });

            emailField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(emailField.getText().toString().trim().equals("") || !Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                        emailButton.setEnabled(false);
                        emailButton.setClickable(false);

                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mail);
                        BitmapDrawable d = new BitmapDrawable(getResources(), icon);
                        tintDrawable(d, "a8a8a8");
                        emailButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                        applyButtonColorsWithBackup(emailButton, prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)), "a8a8a8");
                    }
                    else {
                        emailButton.setEnabled(true);
                        emailButton.setClickable(true);

                        icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mail);
                        BitmapDrawable d = new BitmapDrawable(getResources(), icon);
                        tintDrawable(d, prefs2.getString("pref_bc02", getString(R.string.lbl_bc02)));
                        emailButton.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                        applyButtonColorsWithBackup(emailButton, prefs2.getString("pref_c02", getResources().getString(R.string.lbl_c02)), prefs2.getString("pref_bc02", getResources().getString(R.string.lbl_bc02)));
                    }
                }

                @Override
                public void afterTextChanged(Editable s) { }
            });

            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alert;
                    if(!emailField.getText().toString().trim().equals("") && Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
                        if(params[0].equals("01")) {
                            String emailFieldText = emailField.getText().toString();
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("plain/text");
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailFieldText });
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                            emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);

                            // The saved contact and the fields are cleared before the chooser
                            // starts, so they are empty when onResume runs after the user comes
                            // back.
                            SharedPreferences.Editor editor = prefs2.edit();
                            editor.putString("pref_contattoamico", "");
                            editor.putString("pref_cellamico", "");
                            editor.putString("pref_emailamico", "");
                            editor.commit();

                            phoneField.setText("");
                            contactField.setText("");
                            emailField.setText("");

                            startActivity(Intent.createChooser(emailIntent, ""));
                        }
                        else {
                            alert = new AlertDialog.Builder(AmicoActivity.this)
                                .setMessage(getString(R.string.msg_alert_confermi) + " ?")
                                .setNegativeButton(getString(R.string.lbl_no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(getString(R.string.lbl_si), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        String temp;
                                        String[] tempSplit;

                                        // The server request carries v01 with the channel, v02 and
                                        // v03 with the name, v04 with the e-mail and v05 with the
                                        // phone; the e-mail path always sends v05 empty.
                                        entries.clear();

                                        currentEntry = new RequestParam("v01", "EMAIL");
                                        entries.add(currentEntry);

                                        temp = contactField.getText().toString();
                                        if (!temp.equals("")) {
                                            // The contact name is split at the first space: "First
                                            // Middle Last" gives v02 "First" and v03 "Middle
                                            // Last". A one-word name adds only v02 and no v03, and
                                            // an empty name sends both v02 and v03 as empty
                                            // strings.
                                            tempSplit = temp.split(" ");
                                            if (tempSplit.length > 1) {
                                                currentEntry = new RequestParam("v02", tempSplit[0]);
                                                entries.add(currentEntry);

                                                currentEntry = new RequestParam("v03", temp.replace(tempSplit[0] + " ", ""));
                                            } else
                                                currentEntry = new RequestParam("v02", temp);
                                        } else {
                                            currentEntry = new RequestParam("v02", "");
                                            entries.add(currentEntry);

                                            currentEntry = new RequestParam("v03", "");
                                        }

                                        entries.add(currentEntry);

                                        currentEntry = new RequestParam("v04", emailField.getText().toString());
                                        entries.add(currentEntry);

                                        currentEntry = new RequestParam("v05", "");
                                        entries.add(currentEntry);

                                        // The running request is stored in the inherited task
                                        // field; the reply arrives later and is not awaited here.
                                        task = new HostRequestTask(AmicoActivity.this, "PRESENTAUNAMICO", entries, true).execute();
                                    }
                                })
                                .show();
                        }
                    }
                    else {
                        alert = new AlertDialog.Builder(AmicoActivity.this).create();
                        alert.setMessage(getString(R.string.msg_alert_emailamico));
                        alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alert.show();
                    }
                }
            });

            smsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alert;
                    if(!phoneField.getText().toString().trim().equals("") && Patterns.PHONE.matcher(phoneField.getText().toString().trim()).matches()) {
                        if(params[0].equals("01")) {
                            String phoneFieldText = phoneField.getText().toString();
                            // The number is passed both in the smsto: Uri and as the address
                            // extra, and the message text goes in the sms_body extra.
                            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                            smsIntent.putExtra("address", phoneField.getText().toString());
                            smsIntent.putExtra("sms_body", smsBody);
                            smsIntent.setData(Uri.parse("smsto:" + phoneFieldText));

                            SharedPreferences.Editor editor = prefs2.edit();
                            editor.putString("pref_contattoamico", "");
                            editor.putString("pref_cellamico", "");
                            editor.putString("pref_emailamico", "");
                            editor.commit();

                            phoneField.setText("");
                            contactField.setText("");
                            emailField.setText("");

                            startActivity(smsIntent);
                        }
                        else {
                            alert = new AlertDialog.Builder(AmicoActivity.this)
                                .setMessage(getString(R.string.msg_alert_confermi) + " ?")
                                .setNegativeButton(getString(R.string.lbl_no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(getString(R.string.lbl_si), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        String temp;
                                        String[] tempSplit;

                                        entries.clear();

                                        currentEntry = new RequestParam("v01", "SMS");
                                        entries.add(currentEntry);

                                        temp = contactField.getText().toString();
                                        if (!temp.equals("")) {
                                            tempSplit = temp.split(" ");
                                            if (tempSplit.length > 1) {
                                                currentEntry = new RequestParam("v02", tempSplit[0]);
                                                entries.add(currentEntry);

                                                currentEntry = new RequestParam("v03", temp.replace(tempSplit[0] + " ", ""));
                                            } else
                                                currentEntry = new RequestParam("v02", temp);
                                        } else {
                                            currentEntry = new RequestParam("v02", "");
                                            entries.add(currentEntry);

                                            currentEntry = new RequestParam("v03", "");
                                        }

                                        entries.add(currentEntry);

                                        currentEntry = new RequestParam("v04", "");
                                        entries.add(currentEntry);

                                        // In the SMS path the phone number goes in v05 and v04
                                        // stays empty, the reverse of the e-mail path.
                                        currentEntry = new RequestParam("v05", phoneField.getText().toString());
                                        entries.add(currentEntry);

                                        task = new HostRequestTask(AmicoActivity.this, "PRESENTAUNAMICO", entries, true).execute();
                                    }
                                })
                                .show();
                        }
                    }
                    else {
                        alert = new AlertDialog.Builder(AmicoActivity.this).create();
                        alert.setMessage(getString(R.string.msg_alert_telamico));
                        alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alert.show();
                    }
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog alert;
                    if(whatsappMode.equals("S")){
                        String phoneFieldText = phoneField.getText().toString();
                        Intent waIntent = new Intent(Intent.ACTION_VIEW);

                        if(phoneFieldText.equals("")){
                            waIntent.setData(Uri.parse(whatsappUrl.replace("[CELL]", "")));
                        }
                        else{
                            waIntent.setData(Uri.parse(whatsappUrl.replace("[CELL]", phoneFieldText)));
                        }

                        startActivity(waIntent);
                    }
                    else if(whatsappMode.equals("N") || whatsappMode.equals("") || whatsappMode == null){
                        if(!phoneField.getText().toString().trim().equals("")){
                            String phoneFieldText = phoneField.getText().toString();
                            Intent waIntent = new Intent(Intent.ACTION_VIEW);

                            if(phoneFieldText.equals("")){
                                waIntent.setData(Uri.parse(whatsappUrl.replace("[CELL]", "")));
                            }
                            else{
                                waIntent.setData(Uri.parse(whatsappUrl.replace("[CELL]", phoneFieldText)));
                            }

                            // A launch failure here, such as no app handling the Uri, is only
                            // printed and the screen stays as it was; the "S" branch above does
                            // not catch this.
                            try{
                                startActivity(waIntent);
                            }
                            catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        else{
                            alert = new AlertDialog.Builder(AmicoActivity.this).create();
                            alert.setMessage(getString(R.string.msg_alert_telamico));
                            alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alert.show();
                        }
                    }
                }
            });

            // Clearing the saved contact at the end of onCreate makes onResume leave the fields
            // empty on a fresh launch.
            SharedPreferences.Editor editor = prefs2.edit();
            editor.putString("pref_contattoamico", "");
            editor.putString("pref_cellamico", "");
            editor.putString("pref_emailamico", "");
            editor.commit();
        }
        else {
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setMessage(getString(R.string.msg_alert_offline_ko));
            alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alert.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == 3000 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickingContact = true;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            startActivityForResult(intent, PICK_CONTACT_REQUEST);
        }

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if(connected) {
            // The fields are looked up again by id before being written.
            contactField = (EditText) findViewById(R.id.amico_txtContatto);
            phoneField = (EditText) findViewById(R.id.amico_txtCellulare);
            emailField = (EditText) findViewById(R.id.amico_txtEmail);

            // Only non-empty preferences are copied, so a cleared key never erases text the user
            // typed into a field.
            if(!prefs2.getString("pref_contattoamico", "").equals(""))
                contactField.setText(prefs2.getString("pref_contattoamico", ""));

            if(!prefs2.getString("pref_cellamico", "").equals(""))
                phoneField.setText(prefs2.getString("pref_cellamico", ""));

            if(!prefs2.getString("pref_emailamico", "").equals(""))
                emailField.setText(prefs2.getString("pref_emailamico", ""));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();
        return true;
    }

    public void showContactSummary(String contactName, String contactPhone, String contactEmail) {
        String summary = contactName + ": ";

        if(contactPhone != null && !contactPhone.equals("") && phoneField.getVisibility() == View.VISIBLE){
            summary += contactPhone;
            if(contactEmail != null && !contactEmail.equals("") && emailField.getVisibility() == View.VISIBLE){
                summary += "\n" + contactEmail;
            }
        }
        else if(contactEmail != null && !contactEmail.equals("") && emailField.getVisibility() == View.VISIBLE){
            summary += contactEmail;
        }

        Toast.makeText(this, summary, Toast.LENGTH_LONG).show();
    }
}
