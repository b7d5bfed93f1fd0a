/*
 * Background task that posts one form-encoded operation to the loyalty host and parses the XML
 * reply. The constructors store the operation, an optional push id and extra parameters, and
 * prepare a non-cancelable spinner dialog. onPreExecute shows that dialog, doInBackground builds
 * the body from SharedPreferences values, sends it and parses the stream with XmlReader, and
 * onPostExecute hands the outcome back to the BaseActivity. The result, response and errorMessage
 * fields carry that outcome from the background step to the UI step.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.R;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;

public class HostRequestTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Parsed reply; stays null unless XmlReader returns a document.
     */
    protected Document response;
    private BaseActivity context;
    private ProgressDialog progressDialog;
    private SharedPreferences prefs;
    private String url;
    private String operation;
    private String statusMessage;
    /**
     * Nothing in this class changes it from true, so in onPreExecute only the PUSHREG check keeps
     * the dialog hidden.
     */
    private Boolean showProgress = true;
    /**
     * Selects the callback in onPostExecute and whether the dialog is dismissed there; false hands
     * the dialog to the activity instead.
     */
    private Boolean dialogEnabled = true;
    /**
     * True only after the host replied and XmlReader produced a non-null Document; this, not the
     * return value of doInBackground, is the outcome reported.
     */
    private Boolean result = false;
    /**
     * Nothing in this class sets it to false, so every run starts with a one-second pause.
     */
    private Boolean delayStart = true;
    /**
     * Empty on success; otherwise holds a localized message taken from the resources.
     */
    private String errorMessage = "";
    /**
     * Only the PUSHREG operation reads it; an empty value makes that operation fail without
     * contacting the host.
     */
    private String pushId = "";
    /**
     * Filled from the package info during PUSHREG and then stored by saveRegistration; it stays
     * null if the package lookup fails.
     */
    private String appVersion;
    /**
     * May be null; in that case no extra parameters are appended.
     */
    private List<RequestParam> extraParams;

    public HostRequestTask(BaseActivity context, String operation){
        initRequest(context, operation);
    }

    public HostRequestTask(BaseActivity context, String operation, String pushId){
        initRequestWithId(context, operation, pushId);
    }

    public HostRequestTask(BaseActivity context, String operation, List<RequestParam> extraParams){
        this.extraParams = extraParams;
        initRequest(context, operation);
    }

    /**
     * dialogEnabled is assigned after initRequest, so the value passed here decides which activity
     * callback onPostExecute uses.
     */
    public HostRequestTask(BaseActivity context, String operation, List<RequestParam> extraParams, Boolean dialogEnabled){
        this.extraParams = extraParams;
        initRequest(context, operation);
        this.dialogEnabled = dialogEnabled;
    }

    /**
     * Common setup for the constructors: reads the default preferences, fixes the host URL and
     * builds the spinner dialog on the given activity.
     */
    private void initRequest(BaseActivity context, String operation) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        this.context = context;
        progressDialog = new ProgressDialog(context);
        this.url = "https://app.loyalty-host.example:9443/hostapp.op";
        this.operation = operation;
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * Same setup as initRequest, and it also keeps the push id that PUSHREG sends.
     */
    private void initRequestWithId(BaseActivity context, String operation, String pushId){
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        this.context = context;
        progressDialog = new ProgressDialog(context);
        this.url = "https://app.loyalty-host.example:9443/hostapp.op";
        this.operation = operation;
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.pushId = pushId;
    }

    /**
     * Stores the registration id and app version with an expiry of now plus 604800000 ms, which is
     * 7 days; apply() writes to disk asynchronously.
     */
    private void saveRegistration(Context context, String regid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regid);
        editor.putString("appVersion", appVersion);
        editor.putLong("onServerExpirationTimeMs", System.currentTimeMillis() + 604800000);
        editor.apply();
    }

    /**
     * Has the same effect as passing false to the four-argument constructor, and it must be called
     * before onPostExecute runs.
     */
    public void disableDialog(){
        this.dialogEnabled = false;
    }

    /**
     * Returns true whenever it completes, including on failure; the real outcome is left in result
     * and errorMessage for onPostExecute.
     */
    @Override
    protected Boolean doInBackground(String... arg0) {

        // Short pause before the request starts
        if(this.delayStart){
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                String ex = e.getLocalizedMessage();
                CrashLog.logCaughtException("SP_XmlTask", "3-", e);
            }
        }
        // result starts false, so any path below that never reaches a parsed document reports
        // failure.
        this.result = false;

        Context appContext = context.getApplicationContext();

        statusMessage = context.getResources().getString(
                R.string.alert_caricamentodati);
        HttpURLConnection conn = null;
        try {
            URL hostUrl = new URL(this.url);
            conn = (HttpURLConnection)hostUrl.openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            conn.setDoInput(true);
            // Redirects are not followed, so only the fixed host URL is contacted.
            conn.setInstanceFollowRedirects(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            conn.setRequestProperty("charset", "utf-8");
            // Both header values come from preferences and are empty strings when those keys are
            // unset.
            conn.setRequestProperty("User-Agent", prefs.getString("s_useragent", ""));
            conn.setRequestProperty("API-Key", prefs.getString("s_apikey", ""));
            conn.setUseCaches(false);

            // Only the user and password values are URL-encoded; the other preference values are
            // appended exactly as stored. The password falls back to pref_pwd when pref_password
            // is unset.
            String postData = "ope=" + operation +
                    "&user=" + URLEncoder.encode(prefs.getString("pref_login", ""), "utf-8") +
                    "&pwd=" + URLEncoder.encode(prefs.getString("pref_password", prefs.getString("pref_pwd", "")), "utf-8") +
                    "&dispid=" + prefs.getString("s_dispid", "") +
                    "&appid=" + prefs.getString("s_appid", "") +
                    "&appvers=" + prefs.getString("s_appvers", "") +
                    "&os=" + prefs.getString("s_os", "") +
                    "&osnome=" + prefs.getString("s_osnome", "") +
                    "&osvers=" + prefs.getString("s_osvers", "") +
                    "&dispmarca=" + prefs.getString("s_dispmarca", "") +
                    "&dispcpu=" + prefs.getString("s_dispcpu", "") +
                    "&dispserial=" + prefs.getString("s_dispserial", "") +
                    "&dispfprint=" + prefs.getString("s_dispfprint", "") +
                    "&dispmodello=" + prefs.getString("s_dispmodello", "") +
                    "&dispnome=" + prefs.getString("s_dispnome", "") +
                    "&displingua=" + prefs.getString("s_displingua", "") +
                    "&dispscreen=" + prefs.getString("s_screen", "") +
                    "&dispres=" + prefs.getString("s_screenres", "") +
                    "&denv=" + prefs.getString("s_enviro", "") +
                    "&lat=" + prefs.getString("s_lat", "") +
                    "&lon=" + prefs.getString("s_lon", "");
            try {
                // Uses pref_lang, or the default locale's language when it is unset, in upper
                // case: for example, "it" becomes "IT". Any exception falls back to IT.
                String language = prefs.getString("pref_lang", Locale.getDefault().getLanguage()).toUpperCase();
                postData = postData +
                        "&lingua=" + language;
            } catch (Exception ex) {
                CrashLog.logCaughtException("SP_XmlTask", "4-", ex);
                postData = postData + "&lingua=IT";
            }

            Boolean sendRequest = true;
            if(this.operation.equals("PUSHREG")) {
                prefs.getString("s_xml_notification", "");

                // Current version data
                try {
                    final PackageInfo info = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0);
                    appVersion = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    CrashLog.logCaughtException("SP_XmlTask", "5-", e);
                }

                try {
                    // A null pushId throws here and takes the same failure path as an empty one,
                    // so sendRequest becomes false.
                    if(!pushId.equals("")) {
                        // The registration is saved before the request is sent, so it stays stored
                        // even if the host call fails later.
                        saveRegistration(appContext, pushId);

                        postData = postData +
                                "&v01=GCM" +
                                "&v02=" + pushId;
                    } else{
                        this.errorMessage = context.getResources().getString(R.string.lbl_erroreopepushreg);
                        sendRequest = false;
                    }
                } catch (Exception ex) {
                    CrashLog.logCaughtException("SP_XmlTask", "6-", ex);
                    this.errorMessage = context.getResources().getString(R.string.lbl_erroreopepushreg);
                    sendRequest = false;
                }
            }

            // Append the extra parameters and log the call
            try {
                // The logged string holds the operation and the extra parameters only, not the
                // credentials and device fields that postData carries.
                String queryString = this.operation;
                if(extraParams != null && extraParams.size() > 0) {
                    for(RequestParam param : extraParams){
                        // Values are URL-encoded but names are not. If encoding fails partway, the
                        // catch below still lets the request go out with the parameters appended
                        // so far.
                        postData += "&" + param.getName() + "=" + URLEncoder.encode(param.getValue(), "utf-8");
                        queryString += "&" + param.getName() + "=" + URLEncoder.encode(param.getValue(), "utf-8");
                    }
                }
                CrashLog.logInfo("ChiamataHost", queryString);
            } catch (Exception ex) {
                CrashLog.logCaughtException("SP_XmlTask", "7-", ex);
            }

            if(sendRequest){
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(postData);
                wr.flush();
                wr.close();

                // HttpURLConnection throws IOException here for HTTP error statuses, which leads
                // to the IOException branch below.
                InputStream input = conn.getInputStream();

                XmlReader reader = new XmlReader();
                this.response = reader.parse(input);
                // A reply that does not parse into a document is reported with the same connection
                // message as a network failure.
                if(this.response == null) {
                    this.result = false;
                    this.errorMessage = context.getResources().getString(R.string.str_dialog_connessione);
                } else {
                    this.result = true;
                    this.errorMessage = "";
                }
                conn.disconnect();
            } else {
                this.result = false;
                // Keeps a message already set by the PUSHREG checks and only falls back to the
                // generic connection message when none was set.
                if(this.errorMessage.equals(""))
                    this.errorMessage = context.getResources().getString(R.string.str_dialog_connessione);
            }
        } catch (MalformedURLException e) {
            this.result = false;
            this.errorMessage = context.getResources().getString(R.string.str_dialog_connessione);
            CrashLog.logCaughtException("SP_XmlTask", "8-", e);
        } catch (IOException e) {
            this.result = false;
            this.errorMessage = context.getResources().getString(R.string.str_dialog_connessione);
            CrashLog.logWarning("SP_XmlTask", "9-" + e.toString());
        } catch (Exception e) {
            this.result = false;
            this.errorMessage = context.getResources().getString(R.string.str_dialog_connessione);
            CrashLog.logCaughtException("SP_XmlTask", "10-", e);
        } finally {
            // Disconnects on every path, including the failure paths that skip the disconnect
            // after parsing.
            if (conn != null) conn.disconnect();
        }

        return true;
    }

    /**
     * Runs on the UI thread. The success argument is always true here and is ignored; the stored
     * fields are passed on instead.
     */
    @Override
    protected void onPostExecute(final Boolean success) {

        // When dialogEnabled is false, the dialog is left as it is and passed to
        // onDocumentParsedWithDialog, so the activity decides when to close it.
        if (progressDialog.isShowing() && dialogEnabled) {
            try{
                progressDialog.dismiss();
            } catch (Exception ex){
                CrashLog.logCaughtException("SP_XmlTask", "2-", ex);
            }
        }
        if(this.dialogEnabled)
            context.onDocumentParsed(this.result,
                    this.response,
                    this.operation,
                    this.errorMessage);
        else
            context.onDocumentParsedWithDialog(this.result,
                    this.response,
                    this.operation,
                    this.errorMessage,
                    this.progressDialog);
    }

    /**
     * Lets the caller close the dialog, for example after a callback that received it; exceptions
     * from dismiss are logged and not rethrown.
     */
    public void dismissDialog(){
        try{
            progressDialog.dismiss();
        } catch (Exception ex){
            CrashLog.logCaughtException("SP_XmlTask", "1-", ex);
        }
    }

    /**
     * PUSHREG never shows a dialog. The other operations get a message that depends on the
     * operation, falling back to the generic loading text.
     */
    @Override
    protected void onPreExecute() {
        if (this.showProgress && !this.operation.equals("PUSHREG")) {
            if(this.operation.equals("RICHIEDIPREMIO"))
                this.statusMessage = context.getResources().getString(R.string.str_richiesta);
            else if(this.operation.equals("CONCORSOGIOCA"))
                this.statusMessage = context.getResources().getString(R.string.str_dialog_giocata);
            else if(this.operation.equals("SIGNUPREG"))
                this.statusMessage = context.getResources().getString(R.string.str_registrazione);
            else
                this.statusMessage = context.getResources().getString(R.string.str_dialog_caricamento);
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The custom layout is set after show(), and it replaces the dialog's own content, so
            // the views looked up below come from activity_dialog.
            progressDialog.setContentView(R.layout.activity_dialog);
            TextView labelDescr = progressDialog
                    .findViewById(R.id.dialog_txtDescr);
            labelDescr.setText(this.statusMessage);
            LinearLayout layoutProgressBar = progressDialog
                    .findViewById(R.id.dialog_layoutProgressBar);
            ProgressBar progressBar;
            LinearLayout.LayoutParams layoutParams;
            // An unset pref_ais10 matches the first branch through its "0" default, so the later
            // defaults never apply. "1" also gives the normal spinner and "2" the large one. Any
            // other value returns without adding a bar, leaving only the text.
            if (prefs.getString("pref_ais10", "0").equals("0")) {
                progressBar = new ProgressBar(context, null,
                        android.R.attr.progressBarStyle);
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            } else if (prefs.getString("pref_ais10", "1").equals("1")) {
                progressBar = new ProgressBar(context, null,
                        android.R.attr.progressBarStyle);
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            } else if (prefs.getString("pref_ais10", "").equals("2")) {
                progressBar = new ProgressBar(context, null,
                        android.R.attr.progressBarStyleLarge);
                layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            } else
                return;
            progressBar.setLayoutParams(layoutParams);
            // Adds 10 px of bottom padding beneath the spinner.
            progressBar.setPadding(0, 0, 0, 10);
            layoutProgressBar.addView(progressBar);
        }
    }
}
