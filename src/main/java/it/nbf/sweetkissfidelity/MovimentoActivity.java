/*
 * Shows the card's movements as a paged list fetched from the host, with up to five filter buttons
 * whose codes come from intent extras or from the pref_servtipo preference. onCreate picks the
 * filter codes and labels, then calls loadMovements, which sends a MOVLIST HostRequestTask; the
 * parsed reply comes back through onDocumentParsedWithDialog, which installs a MovimentoAdapter
 * and a row click listener. Tapping a row whose row type is "N" requests the next block, while
 * tapping another row offers Facebook or Twitter sharing built from that row's share fields. A
 * Facebook share logs in, reads the user id and posts through postFeed; when the row's prize flag
 * is "S" it then sends MOVSHARE, and a successful MOVSHARE restarts the activity with the same
 * extras.
 */
package it.nbf.sweetkissfidelity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import it.nbf.sweetkissfidelity.applibrary.MovementItem;
import it.nbf.sweetkissfidelity.applibrary.CardOption;
import it.nbf.sweetkissfidelity.applibrary.ClientBalanceResponse;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.HostRequestTask;
import it.nbf.sweetkissfidelity.applibrary.MovementListResponse;
import it.nbf.sweetkissfidelity.applibrary.NoScrollListView;
import it.nbf.sweetkissfidelity.applibrary.RequestParam;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class MovimentoActivity extends FidelityBaseActivity {

    /**
     * Default shared preferences. They are read for the list and dialog colours (pref_c11,
     * pref_fc11, pref_bc02, pref_c02, pref_fc02) and for pref_servtipo, which picks the filters
     * when the intent carries no usable PARAM03.
     */
    private SharedPreferences preferences;
    /**
     * The row tapped most recently. Its share fields are copied into the fb and twitter fields
     * below when it is tapped, not when an option is picked.
     */
    private MovementItem selectedItem;
    /**
     * The latest parsed MOVLIST reply, and null until the first one arrives. Its movement list
     * backs the adapter, and its next-block value becomes the nbloc parameter of the following
     * request. Filter clicks reset that value to 1 inside a try block because the field can still
     * be null at that point.
     */
    private MovementListResponse movementResponse;
    private NoScrollListView movementList;
    /**
     * Index from 0 to 4 of the selected filter button. The load-more branch uses it to resend the
     * same filter code, and applyThemeToButtons uses it to style the buttons.
     */
    private Integer filterIndex = 0;
    /**
     * List position restored with setSelection after each MOVLIST reply. It is reset to 0 by every
     * filter click and grows each time the "N" row is tapped, so a longer list reopens near the
     * newly loaded rows.
     */
    private Integer offset = 0;
    private Button filterButton1, filterButton2, filterButton3, filterButton4, filterButton5;
    /**
     * Filter codes matched one to one with the five buttons and passed to loadMovements. A button
     * that is never assigned leaves its code null. selectedCode receives the Twitter prize flag of
     * the tapped row.
     */
    private String filterCode1, filterCode2, filterCode3, filterCode4, filterCode5, selectedCode;
    /**
     * True from a filter click until onDocumentParsedWithDialog finishes or loadMovements fails.
     * While it is set, further filter clicks are ignored. The first load in onCreate and the
     * load-more tap do not set it.
     */
    private Boolean busy = false;
    private RequestParam locParam;
    /**
     * Replaced by a new list on each loadMovements call. The MOVSHARE path in postFeed clears this
     * same list and refills it, so it relies on a MOVLIST request having created it earlier.
     */
    private List<RequestParam> requestParams;
    /**
     * Share choices for the tapped row. Their order matches the labels in the dialog adapter, so
     * the index the dialog reports maps straight back to an option code.
     */
    private List<CardOption> options = new LinkedList<>();
    /**
     * Handed to every MovementListResponse. Each filter click clears it before the new request
     * goes out.
     */
    private List<MovementItem> items = new LinkedList<>();
    private TextView emptyLabel;
    /**
     * The most recent HostRequestTask. The response handler calls dismissDialog on it, so it has
     * to be the task whose reply is being handled.
     */
    private HostRequestTask requestTask;
    /**
     * Share state copied from the tapped row. fbFlag starts as "N" and takes the row's Facebook
     * prize flag; after a feed post, a value of "S" triggers MOVSHARE. shareType is set only when
     * the Facebook share is confirmed.
     */
    private String fbMessage = "", twitterText = "", fbLink = "", twitterExtra = "", fbPicture = "", twitterLink = "", shareType = "", fbFlag = "N";
    /**
     * listType starts as "01" and takes the first PARAM01 segment in onCreate; it is passed to
     * every MovimentoAdapter. titleValue holds the tapped movement's id for MOVSHARE, and fbUserId
     * holds the id returned by the Graph "me" request.
     */
    private String listType = "01", titleValue = "", fbUserId = "";
    private ProgressDialog loadingDialog;
    /**
     * Created again on each confirmed Facebook share. onActivityResult forwards login results to
     * it, and it is only created in the Facebook share path.
     */
    private CallbackManager callbackManager;
    private List<String> fbPermissions = Arrays.asList("publish_actions");

    /**
     * Posts fbMessage to the feed of fbUserId using the current Facebook access token, which the
     * login just before this call has set. link and picture are added only when they are
     * non-empty. The completion callback checks only fbFlag: when it is "S", it sends MOVSHARE
     * with v01 set to the movement id and v02 set to shareType, with the task's progress dialog
     * turned off. Any exception while building the request is logged as "25-" and shown as the
     * generic error alert.
     */
    private void postFeed(){
        try {
            Bundle params = new Bundle();
            // The message parameter is always sent, even when the row supplied empty text.
            params.putString("message", fbMessage);

            // An empty string means the row had no link, so the parameter is left out instead of
            // being sent blank.
            if((!fbLink.equals(""))){
                params.putString("link", fbLink);
            }
            if((!fbPicture.equals(""))){
                params.putString("picture", fbPicture);
            }

            // The Graph path is built from the id read by the "me" request, for example "/" + id +
            // "/feed", and the request is sent as a POST.
            GraphRequest request = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "/" + fbUserId + "/feed",
                    params,
                    HttpMethod.POST,
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // fbFlag comes from getShareFacebookPrize of the tapped row. Any value
                            // other than "S" ends the share at the feed post.
                            if(fbFlag.equals("S")){
                                try{
                                    // The list left over from the last MOVLIST is cleared and
                                    // reused, so MOVSHARE carries only v01 and v02.
                                    requestParams.clear();
                                    locParam = new RequestParam("v01", titleValue);
                                    requestParams.add(locParam);
                                    locParam = new RequestParam("v02", shareType);
                                    requestParams.add(locParam);
                                    requestTask = new HostRequestTask(MovimentoActivity.this,
                                            "MOVSHARE",
                                            requestParams);
                                    // With the dialog turned off, the task runs silently. Its
                                    // handle is kept in the task field, which this class does not
                                    // declare.
                                    requestTask.disableDialog();
                                    task = requestTask.execute();
                                }catch(Exception e){
                                    // A failure while building or starting MOVSHARE is logged as
                                    // "24-" and reported with the generic error text; the feed
                                    // post has already been made at this point.
                                    CrashLog.logCaughtException("SP_MovimentoActivity", "24-", e);

                                    AlertDialog alertDialog = new AlertDialog.Builder(
                                            MovimentoActivity.this).create();
                                    alertDialog.setMessage(MovimentoActivity.this.getString(R.string.lbl_erroreope));
                                    alertDialog.setButton(MovimentoActivity.this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                        }
                    });
            // The request is only started here. The callback above runs when the Graph reply
            // arrives, after this method has returned.
            request.executeAsync();
        }catch (Exception e) {
            CrashLog.logCaughtException("SP_MovimentoActivity", "25-", e);

            AlertDialog alertDialog = new AlertDialog.Builder(
                    this).create();
            alertDialog.setMessage(MovimentoActivity.this.getString(R.string.lbl_erroreope));
            alertDialog.setButton(MovimentoActivity.this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Handles every parsed host reply. The dialog passed in is dismissed first. On success,
     * requestType selects the branch: MOVLIST rebuilds the list and its click handling, MOVSHARE
     * restarts the activity, and any other type does nothing more. On failure, messageText is
     * shown. Any exception is logged as "23-" and replaced with the generic error alert. busy is
     * cleared at the end on every path, which lets the filter buttons work again.
     */
    @Override
    public void onDocumentParsedWithDialog(Boolean successFlag, Document document, String requestType, String messageText, ProgressDialog dialog) {

        // Declared here and assigned once, inside the branch with at least one movement. Because
        // it is never reassigned, it stays effectively final, so the row listener below can
        // capture it.
        ArrayAdapter dialogAdapter;
        try{
            dialog.dismiss();

            if(successFlag) {
                if (requestType.equals("MOVLIST")) {
                    // Parses the document against the shared items list. The adapter below is
                    // built from getMovements of this response.
                    movementResponse = new MovementListResponse(document, this, items);

                    if (movementResponse.isSuccess()) {
                        // A new adapter is installed on every reply, using the single row layout
                        // and the current listType.
                        MovimentoAdapter adapter = new MovimentoAdapter(MovimentoActivity.this, R.layout.movimentorowtipo1_layout, movementResponse.getMovements(), listType);
                        movementList.setAdapter(adapter);
                        // Closes the progress dialog the task itself may be showing, in addition
                        // to the one dismissed above.
                        requestTask.dismissDialog();
                        try{
                            // offset is 0 after a filter change and grows with each load-more tap.
                            // A failed selection is logged as "11-" and the list keeps its default
                            // position.
                            movementList.setSelection(offset);
                        }catch(Exception e){
                            CrashLog.logCaughtException("SP_MovimentoActivity", "11-", e);
                        }

                        // When the reply has no movements, no click listener is set and the empty
                        // label is shown instead.
                        if (movementResponse.getMovements().size() > 0) {
                            // Adapter for the share-choice dialog. Each row is centred at 18sp and
                            // coloured from pref_c11 and pref_fc11, each prefixed with
                            // lbl_prefcolor. Each colour sits in its own try block, so a string
                            // that Color.parseColor rejects only skips that colour; the failures
                            // are logged as "12-" and "13-".
                            dialogAdapter = new ArrayAdapter<String>(this, R.layout.customdialog_layout) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    // Get the current item from ListView
                                    View view = super.getView(position, convertView, parent);
                                    TextView textView = (TextView) view.findViewById(R.id.customDialog_txtDescr);
                                    // Set a background color for ListView regular row/item
                                    textView.setGravity(Gravity.CENTER);
                                    textView.setTextSize(18f);
                                    try {
                                        textView.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + preferences.getString("pref_c11", getString(R.string.lbl_c11))));
                                    } catch (Exception e) {
                                        CrashLog.logCaughtException("SP_MovimentoActivity", "12-", e);
                                    }

                                    try {
                                        textView.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + preferences.getString("pref_fc11", getString(R.string.lbl_fc11))));
                                    } catch (Exception e) {
                                        CrashLog.logCaughtException("SP_MovimentoActivity", "13-", e);
                                    }

                                    return view;
                                }
                            };

                            // Built again on each MOVLIST reply and set on the list, replacing the
                            // listener from the previous reply. It is the only handler for taps on
                            // movement rows.
                            AdapterView.OnItemClickListener eventListener = new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                                    try {
                                        // Both lists are emptied together so labels and option
                                        // codes stay aligned by index and no entries from a
                                        // previously tapped row remain.
                                        dialogAdapter.clear();
                                        options.clear();
                                    } catch (Exception e) {
                                        CrashLog.logCaughtException("SP_MovimentoActivity", "14-", e);
                                    }

                                    // The share data travels in the MovementItem share fields. A
                                    // share-Facebook flag of "S" enables Facebook, and the message,
                                    // link, picture, title and flag come from other fields. A
                                    // share-Twitter flag of "S" enables Twitter.
                                    selectedItem = (MovementItem) parent.getItemAtPosition(position);

                                    // Facebook is checked before Twitter, so when both flags are
                                    // "S" the dialog lists "01" first and "02" second. When only
                                    // one flag is "S", the other network's fields keep values from
                                    // an earlier row; they are read only if its option is present.
                                    if(selectedItem.getShareFacebook().equals("S")){
                                        options.add(new CardOption("01", getString(R.string.lbl_condivisionefb)));
                                        fbMessage = selectedItem.getShareFacebookText();
                                        fbLink = selectedItem.getShareFacebookUrl();
                                        fbPicture = selectedItem.getShareFacebookImage();
                                        titleValue = selectedItem.getMovementId();
                                        fbFlag = selectedItem.getShareFacebookPrize();
                                    }
                                    if(selectedItem.getShareTwitter().equals("S")){
                                        options.add(new CardOption("02", getString(R.string.lbl_condivisionetw)));
                                        twitterText = selectedItem.getShareTwitterText();
                                        twitterExtra = selectedItem.getShareTwitterUrl();
                                        twitterLink = selectedItem.getShareTwitterImage();
                                        titleValue = selectedItem.getMovementId();
                                        selectedCode = selectedItem.getShareTwitterPrize();
                                    }
                                    try {
                                        // Copies the labels in option order so that the dialog's
                                        // which index matches options.get(which).
                                        for (int i = 0; i < options.size(); i++) {
                                            dialogAdapter.add(options.get(i).getLabel());
                                        }
                                    } catch (Exception e) {
                                        CrashLog.logCaughtException("SP_MovimentoActivity", "15-", e);
                                    }
                                    // A row whose row type is "N" acts as the "load more" entry
                                    // rather than as a movement. It is removed, the next block is
                                    // requested with the filter currently selected, and offset
                                    // moves forward so that the list lands near the new records
                                    // once the next MOVLIST response installs a fresh adapter.
                                    if (selectedItem.getRowType().equals("N")) {
                                        // Removes the "N" row from the current response's movement
                                        // list by its tapped position, before the next block is
                                        // requested.
                                        movementResponse.getMovements().remove(position);

                                        // filterIndex is only ever set between 0 and 4, so one
                                        // case always runs. The same filter code is resent, and
                                        // loadMovements reads the next block from the current
                                        // movementResponse.
                                        switch (filterIndex) {
                                            case 0:
                                                loadMovements(filterCode1);
                                                break;
                                            case 1:
                                                loadMovements(filterCode2);
                                                break;
                                            case 2:
                                                loadMovements(filterCode3);
                                                break;
                                            case 3:
                                                loadMovements(filterCode4);
                                                break;
                                            case 4:
                                                loadMovements(filterCode5);
                                                break;
                                        }

                                        // getNextBlock is still the value from the last reply,
                                        // because loadMovements does not change it. With 10
                                        // records in each block, the first load-more tap (next
                                        // block 2) moves offset from 0 to 9, and the next tap
                                        // (next block 3) moves it from 9 to 19.
                                        if (movementResponse.getNextBlock() == 2) {
                                            offset += movementResponse.getRecordsInBlock() - 1;
                                        } else {
                                            offset += movementResponse.getRecordsInBlock();
                                        }
                                    } else {
                                        // A movement with neither share flag set to "S" does
                                        // nothing when tapped.
                                        if (options.size() > 0) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(MovimentoActivity.this);
                                            // which is the tapped label's index and maps to
                                            // options by position; a code other than "01" or "02"
                                            // returns without opening a second dialog.
                                            builder.setAdapter(dialogAdapter, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, final int which) {
                                                    String option;
                                                    option = options.get(which).getCode();
                                                    AlertDialog.Builder alertBuilder;
                                                    // Facebook share: a confirm dialog shows the message
                                                    // that will be posted. OK then runs logout, login,
                                                    // the "me" request and postFeed in that order.
                                                    if (option.equals("01")) {
                                                        alertBuilder = new AlertDialog.Builder(MovimentoActivity.this);
                                                        alertBuilder.setTitle(getString(R.string.lbl_condivisionefb));
                                                        alertBuilder.setMessage(fbMessage);
                                                        alertBuilder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                // Sent as v02 of MOVSHARE once the feed post
                                                                // completes and fbFlag is "S".
                                                                shareType = getString(R.string.lbl_tipocondivisionefb);
                                                                try{
                                                                    // Logging out clears any current session, so the
                                                                    // login below always runs and the post uses the
                                                                    // token it produces.
                                                                    LoginManager.getInstance().logOut();
                                                                    // A fresh manager for each share. onActivityResult
                                                                    // hands the login activity's result to it, which
                                                                    // then calls the callback registered below.
                                                                    callbackManager = CallbackManager.Factory.create();

                                                                    try{
                                                                        // The callback is registered right after the login
                                                                        // starts and in the same click handler; the login
                                                                        // result only comes back later through
                                                                        // onActivityResult. The permission list holds
                                                                        // "publish_actions".
                                                                        LoginManager.getInstance().logInWithPublishPermissions(MovimentoActivity.this, fbPermissions);
                                                                        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                                                                            @Override
                                                                            public void onSuccess(final LoginResult loginResult) {
                                                                                // The feed path needs the user id, so a Graph "me"
                                                                                // request is made with the new token before anything
                                                                                // is posted.
                                                                                GraphRequest request = GraphRequest.newMeRequest(
                                                                                        loginResult.getAccessToken(),
                                                                                        new GraphRequest.GraphJSONObjectCallback() {
                                                                                            @Override
                                                                                            public void onCompleted(
                                                                                                    JSONObject object,
                                                                                                    GraphResponse response) {
                                                                                                // A Graph error stops the share here with the
                                                                                                // generic error alert, so postFeed is not called.
                                                                                                if (response.getError() != null) {
                                                                                                    AlertDialog alertDialog = new AlertDialog.Builder(
                                                                                                            MovimentoActivity.this).create();
                                                                                                    alertDialog.setMessage(MovimentoActivity.this.getString(R.string.lbl_erroreope));
                                                                                                    alertDialog.setButton(MovimentoActivity.this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                                                                        @Override
                                                                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                                                                            dialog.cancel();
                                                                                                        }
                                                                                                    });
                                                                                                    alertDialog.show();
                                                                                                }else{
                                                                                                    try{
                                                                                                        fbUserId = object.getString("id");

                                                                                                        // A non-cancelable dialog with the app's own layout.
                                                                                                        // The progress bar is added in code to the
                                                                                                        // dialog_layoutProgressBar container, and the text
                                                                                                        // is set to the loading label.
                                                                                                        loadingDialog = new ProgressDialog(MovimentoActivity.this);
                                                                                                        loadingDialog.setCancelable(false);
                                                                                                        loadingDialog.show();
                                                                                                        loadingDialog.setContentView(R.layout.activity_dialog);

                                                                                                        LinearLayout progressLayout = (LinearLayout) loadingDialog.findViewById(R.id.dialog_layoutProgressBar);
                                                                                                        ProgressBar pBar = new ProgressBar(MovimentoActivity.this, null, android.R.attr.progressBarStyle);
                                                                                                        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                                                                        pBar.setLayoutParams(parms);
                                                                                                        pBar.setPadding(0, 0, 0, 10);
                                                                                                        progressLayout.addView(pBar);

                                                                                                        TextView dialogText = (TextView) loadingDialog.findViewById(R.id.dialog_txtDescr);
                                                                                                        dialogText.setText(getString(R.string.lbl_caricamento));

                                                                                                        // The thread only posts work back to the UI thread,
                                                                                                        // so postFeed runs on the main thread. The loading
                                                                                                        // dialog is dismissed as soon as postFeed returns,
                                                                                                        // which is after the Graph POST has been started but
                                                                                                        // before its reply arrives.
                                                                                                        final Thread connectThread = new Thread(new Runnable() {
                                                                                                            @Override
                                                                                                            public void run() {
                                                                                                                MovimentoActivity.this.runOnUiThread(new Runnable() {
                                                                                                                    @Override
                                                                                                                    public void run() {
                                                                                                                        try{
                                                                                                                            postFeed();
                                                                                                                        }catch(Exception e){
                                                                                                                            // A failure inside postFeed that escapes its own
                                                                                                                            // catch is logged as "16-"; the loading dialog is
                                                                                                                            // still dismissed on the next step.
                                                                                                                            CrashLog.logCaughtException("SP_MovimentoActivity", "16-", e);
                                                                                                                        }

                                                                                                                        loadingDialog.dismiss();
                                                                                                                    }
                                                                                                                });
                                                                                                            }
                                                                                                        });
                                                                                                        connectThread.start();

                                                                                                    }catch(Exception e){
                                                                                                        // Covers a reply without an "id" field and any
                                                                                                        // failure while building the loading dialog, both
                                                                                                        // logged as "17-".
                                                                                                        CrashLog.logCaughtException("SP_MovimentoActivity", "17-", e);
                                                                                                        AlertDialog alertDialog = new AlertDialog.Builder(
                                                                                                                MovimentoActivity.this).create();
                                                                                                        alertDialog.setMessage(MovimentoActivity.this.getString(R.string.lbl_erroreope));
                                                                                                        alertDialog.setButton(MovimentoActivity.this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                                                                            @Override
                                                                                                            public void onClick(final DialogInterface dialog, final int which) {
                                                                                                                dialog.cancel();
                                                                                                            }
                                                                                                        });
                                                                                                        alertDialog.show();
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        });

                                                                                Bundle parameters = new Bundle();
                                                                                // Fields asked of the "me" request; only "id" is
                                                                                // read in the callback.
                                                                                parameters.putString("fields", "id,name,email,gender, birthday");
                                                                                request.setParameters(parameters);
                                                                                request.executeAsync();
                                                                            }

                                                                            // A cancelled login ends the share silently.
                                                                            @Override
                                                                            public void onCancel() {}

                                                                            @Override
                                                                            public void onError(final FacebookException e) {
                                                                                // A login error is logged with the tag "18" and
                                                                                // shown as the generic error alert.
                                                                                CrashLog.logCaughtException("SP_MovimentoActivity", "18", e);

                                                                                AlertDialog alertDialog = new AlertDialog.Builder(
                                                                                        MovimentoActivity.this).create();
                                                                                alertDialog.setMessage(MovimentoActivity.this.getString(R.string.lbl_erroreope));
                                                                                alertDialog.setButton(MovimentoActivity.this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(final DialogInterface dialog, final int which) {
                                                                                        dialog.cancel();
                                                                                    }
                                                                                });
                                                                                alertDialog.show();
                                                                            }
                                                                        });
                                                                    }catch(Exception e){
                                                                        // Errors thrown while starting the login or
                                                                        // registering the callback are logged as "19-";
                                                                        // errors from the logout or CallbackManager creation
                                                                        // fall to the outer catch and are logged as "20-".
                                                                        CrashLog.logCaughtException("SP_MovimentoActivity", "19-", e);

                                                                        AlertDialog alertDialog = new AlertDialog.Builder(
                                                                                MovimentoActivity.this).create();
                                                                        alertDialog.setMessage(MovimentoActivity.this.getString(R.string.lbl_erroreope));
                                                                        alertDialog.setButton(MovimentoActivity.this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(final DialogInterface dialog, final int which) {
                                                                                dialog.cancel();
                                                                            }
                                                                        });
                                                                        alertDialog.show();
                                                                    }
                                                                }catch(Exception e){
                                                                    CrashLog.logCaughtException("SP_MovimentoActivity", "20-", e);

                                                                    AlertDialog alertDialog = new AlertDialog.Builder(
                                                                            MovimentoActivity.this).create();
                                                                    alertDialog.setMessage(MovimentoActivity.this.getString(R.string.lbl_erroreope));
                                                                    alertDialog.setButton(MovimentoActivity.this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                                            dialog.cancel();
                                                                        }
                                                                    });
                                                                    alertDialog.show();
                                                                }
                                                            }});
                                                        alertBuilder.setNegativeButton(getString(R.string.btn_annulla), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(final DialogInterface dialog, final int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                    } else if (option.equals("02")) {
                                                        // Twitter share: a confirm dialog shows the tweet
                                                        // text; OK opens a tweet-intent URL with ACTION_VIEW
                                                        // instead of calling any API.
                                                        alertBuilder = new AlertDialog.Builder(MovimentoActivity.this);
                                                        alertBuilder.setTitle(getString(R.string.lbl_condivisionetw));
                                                        alertBuilder.setMessage(twitterText);
                                                        alertBuilder.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                try{
                                                                    // URLEncoder encodes spaces as "+", and this
                                                                    // replacement turns them into "%20" in the text; for
                                                                    // example "a b" becomes "a+b" and then "a%20b". The
                                                                    // URL and image parts appended below are encoded but
                                                                    // keep "+".
                                                                    String twitterFullText = "https://twitter.com/intent/tweet?text=" + URLEncoder.encode(twitterText, "utf-8").replaceAll("\\+", "%20");

                                                                    // twitterExtra holds the row's Twitter URL and
                                                                    // twitterLink holds its Twitter image; each is added
                                                                    // after a literal space only when it is non-empty.
                                                                    if(!twitterExtra.equals("")){
                                                                        twitterFullText = twitterFullText + " " + URLEncoder.encode(twitterExtra, "utf-8");
                                                                    }
                                                                    if(!twitterLink.equals("")){
                                                                        twitterFullText = twitterFullText + " " + URLEncoder.encode(twitterLink, "utf-8");
                                                                    }

                                                                    // If no installed app can handle the view intent,
                                                                    // startActivity throws, and the error is logged as
                                                                    // "21-" and shown as the generic alert.
                                                                    Uri uri = Uri.parse(twitterFullText);
                                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                                    startActivity(intent);
                                                                }catch(Exception e){
                                                                    CrashLog.logCaughtException("SP_MovimentoActivity", "21-", e);

                                                                    AlertDialog alertDialog = new AlertDialog.Builder(
                                                                            MovimentoActivity.this).create();
                                                                    alertDialog.setMessage(MovimentoActivity.this.getString(R.string.lbl_erroreope));
                                                                    alertDialog.setButton(MovimentoActivity.this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                                            dialog.cancel();
                                                                        }
                                                                    });
                                                                    alertDialog.show();
                                                                }
                                                            }});
                                                        alertBuilder.setNegativeButton(getString(R.string.btn_annulla), new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(final DialogInterface dialog, final int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                    }else {
                                                        return;
                                                    }
                                                    final AlertDialog alert;
                                                    alert = alertBuilder.create();
                                                    alert.show();
                                                }
                                            });
                                            // The cancel label is rendered bold through
                                            // Html.fromHtml.
                                            builder.setNegativeButton(android.text.Html.fromHtml("<b>" + MovimentoActivity.this.getString(R.string.btn_annulla) + "</b>"),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialog, final int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.create().show();
                                        }
                                    }
                                }

                            };

                            // Attached only when the reply has at least one movement, so an empty
                            // list never opens the share dialog.
                            movementList.setOnItemClickListener(eventListener);
                        } else {
                            emptyLabel.setVisibility(View.VISIBLE);
                            // The list switches to the label whenever its adapter is empty.
                            movementList.setEmptyView(emptyLabel);
                        }
                    }
                }else if(requestType.equals("MOVSHARE")){
                    // The MOVSHARE reply is parsed as a ClientBalanceResponse. When isSuccess is
                    // false, this method does nothing more.
                    requestTask.dismissDialog();
                    ClientBalanceResponse response = new ClientBalanceResponse(document, MovimentoActivity.this);

                    if(response.isSuccess()){
                        // The new instance gets the same TITOLO and PARAM01 to PARAM03 extras, so
                        // onCreate builds the same filters and reloads the list from the first
                        // block.
                        Intent intent = new Intent(MovimentoActivity.this, MovimentoActivity.class);
                        intent.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));

                        try{
                            intent.putExtra("PARAM01", getIntent().getStringExtra("PARAM01"));
                            intent.putExtra("PARAM02", getIntent().getStringExtra("PARAM02"));
                            intent.putExtra("PARAM03", getIntent().getStringExtra("PARAM03"));
                        }catch(Exception e){
                            CrashLog.logCaughtException("SP_MovimentoActivity", "22-", e);
                        }

                        // finish and startActivity both take effect after this handler returns, so
                        // the new instance takes the place of this one on the back stack.
                        finish();
                        startActivity(intent);
                    }
                }
            } else {
                // An unsuccessful reply shows the host's messageText instead of the generic error
                // text.
                requestTask.dismissDialog();

                AlertDialog alertDialog = new AlertDialog.Builder(
                        MovimentoActivity.this).create();
                alertDialog.setMessage(messageText);

                alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {
            // Any exception in the branches above ends up here, including a null requestTask, is
            // logged as "23-" and replaced with the generic error alert.
            CrashLog.logCaughtException("SP_MovimentoActivity", "23-", e);

            dialog.dismiss();
            requestTask.dismissDialog();
            AlertDialog alertDialog = new AlertDialog.Builder(
                    MovimentoActivity.this).create();
            alertDialog.setMessage(MovimentoActivity.this.getString(R.string.lbl_erroreope));
            alertDialog.setButton(MovimentoActivity.this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
        // Runs after both the success and failure paths, so the filter buttons work again once any
        // reply has been handled.
        busy = false;
    }

    /**
     * Builds and starts one MOVLIST request. Its parameters are nbloc, taken from the last reply's
     * next block or "1" before any reply, plus one filter parameter chosen by tipoMov. The reply
     * arrives through onDocumentParsedWithDialog. A null tipoMov makes equals throw; that is
     * logged as "27-" and busy is cleared.
     */
    public void loadMovements(String tipoMov) {
        try {
            requestParams = new ArrayList<>();

            try {
                // Default when there is no earlier reply yet, which is the case for the first call
                // from onCreate.
                String nbloc = "1";
                // Load more...
                if(movementResponse!=null){
                    // After a filter click, setNextBlock(1) has already run, so a new filter
                    // starts from block "1" even though the old response object is still in place.
                    nbloc = movementResponse.getNextBlock().toString();
                }

                locParam = new RequestParam("nbloc", nbloc);
                requestParams.add(locParam);
            } catch (Exception e) {
                CrashLog.logCaughtException("SP_MovimentoActivity", "26-", e);
                locParam = new RequestParam("nbloc", "1");
                requestParams.add(locParam);
            }

            // Each filter code maps to one request parameter: "01" sends v01=R, "02" sends v01=P,
            // and "03" to "07" send v02 to v06 set to "S". Any other code builds no new task, so
            // execute runs on whatever requestTask already holds. That fails (the task has run, or
            // requestTask is null); the failure is caught and logged as "27-", and busy is cleared
            // since no response will come.
            if(tipoMov.equals("01")){
                locParam = new RequestParam("v01", "R");
                requestParams.add(locParam);
                // Every MOVLIST request here passes false as the fourth argument, while MOVSHARE
                // uses the three-argument constructor and calls disableDialog.
                requestTask = new HostRequestTask(MovimentoActivity.this,
                        "MOVLIST",
                        requestParams,
                        false);
            }else if(tipoMov.equals("02")){
                locParam = new RequestParam("v01", "P");
                requestParams.add(locParam);
                requestTask = new HostRequestTask(MovimentoActivity.this,
                        "MOVLIST",
                        requestParams,
                        false);
            }else if(tipoMov.equals("03")){
                locParam = new RequestParam("v02", "S");
                requestParams.add(locParam);

                requestTask = new HostRequestTask(MovimentoActivity.this,
                        "MOVLIST",
                        requestParams,
                        false);
            }else if(tipoMov.equals("04")){
                locParam = new RequestParam("v03", "S");
                requestParams.add(locParam);

                requestTask = new HostRequestTask(MovimentoActivity.this,
                        "MOVLIST",
                        requestParams,
                        false);
            }else if(tipoMov.equals("05")){
                locParam = new RequestParam("v04", "S");
                requestParams.add(locParam);

                requestTask = new HostRequestTask(MovimentoActivity.this,
                        "MOVLIST",
                        requestParams,
                        false);
            }else if(tipoMov.equals("06")){
                locParam = new RequestParam("v05", "S");
                requestParams.add(locParam);

                requestTask = new HostRequestTask(MovimentoActivity.this,
                        "MOVLIST",
                        requestParams,
                        false);
            }else if(tipoMov.equals("07")){
                locParam = new RequestParam("v06", "S");
                requestParams.add(locParam);

                requestTask = new HostRequestTask(MovimentoActivity.this,
                        "MOVLIST",
                        requestParams,
                        false);
            }
            // Started for every recognised code.
            requestTask.execute();
        } catch (Exception e) {
            CrashLog.logCaughtException("SP_MovimentoActivity", "27-", e);
            busy = false;
        }
    }

    /**
     * Forwards activity results to the Facebook CallbackManager so that the login started in the
     * share flow reaches its FacebookCallback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sets up the views and colours, then takes one of three setup paths. When PARAM02 is empty
     * and PARAM03 is non-empty, the labels come from the codes. When both are non-empty, the
     * labels come from PARAM02. Otherwise the filters come from pref_servtipo. Each path ends by
     * loading the first filter. The first PARAM01 segment then becomes listType, which only
     * MOVLIST replies read. Filter click handlers are attached only when a connection is
     * available; otherwise an offline alert is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movimento_layout);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        filterButton1 = (Button) findViewById(R.id.movimento_btnFiltro1);
        filterButton2 = (Button) findViewById(R.id.movimento_btnFiltro2);
        filterButton3 = (Button) findViewById(R.id.movimento_btnFiltro3);
        filterButton4 = (Button) findViewById(R.id.movimento_btnFiltro4);
        filterButton5 = (Button) findViewById(R.id.movimento_btnFiltro5);
        LinearLayout filterLayout = (LinearLayout) findViewById(R.id.movimento_lytFiltri);
        movementList = (NoScrollListView) findViewById(R.id.lst_movimento);
        emptyLabel = (TextView) findViewById(R.id.movimento_lblEmpty);
        LinearLayout movimentoLayout = (LinearLayout) findViewById(R.id.movimento_Layout);
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.scroll_view);

        setHeaderTitleOrDefault(getIntent().getStringExtra("TITOLO"), getResources().getString(R.string.title_movimento));
        applyBackgroundColor(movimentoLayout);
        applyBackgroundColor(scrollView);
        setupMenuButton();
        // The empty-list label takes pref_fc02, falling back to the lbl_fc02 resource.
        setTextColorFromPref(emptyLabel, preferences.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));

        // The cast requires the filter bar's background to be a GradientDrawable. Its colour is
        // lbl_prefcolor followed by pref_bc02, or by lbl_bc02 when the preference is missing.
        GradientDrawable drawable = (GradientDrawable) filterLayout.getBackground();
        drawable.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

        // First path: PARAM02 is present but empty and PARAM03 holds codes, so each button's label
        // is derived from its code.
        if (getIntent().getStringExtra("PARAM02")!=null && getIntent().getStringExtra("PARAM02").equals("") && getIntent().getStringExtra("PARAM03")!=null && !getIntent().getStringExtra("PARAM03").equals("")){
            try{
                applyThemeToButtons(filterIndex, drawable, filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                // The limit -1 keeps trailing empty segments, so "01|02|" gives "01", "02" and "",
                // which makes three buttons, the last with empty text and code "".
                String[] param03 = getIntent().getStringExtra("PARAM03").split("\\|", -1);

                // Each segment fills the first button that is not yet visible, so the buttons are
                // expected to start hidden. Once all five are visible, a sixth segment matches no
                // branch and is ignored.
                for (int i = 0; i < param03.length; i++) {
                    try{
                        if (filterButton1.getVisibility() != View.VISIBLE) {
                            filterButton1.setVisibility(View.VISIBLE);

                            // Only "01" and "02" have labels; any other code still gets a visible
                            // button and keeps its code, but its text is empty.
                            if(param03[i].equals("01")){
                                filterButton1.setText(getString(R.string.lbl_raccolta));
                            }else if(param03[i].equals("02")){
                                filterButton1.setText(getString(R.string.lbl_prepagato));
                            }else{
                                filterButton1.setText("");
                            }
                            filterCode1 = param03[i];
                        } else if (filterButton2.getVisibility() != View.VISIBLE) {
                            filterButton2.setVisibility(View.VISIBLE);

                            if(param03[i].equals("01")){
                                filterButton2.setText(getString(R.string.lbl_raccolta));
                            }else if(param03[i].equals("02")){
                                filterButton2.setText(getString(R.string.lbl_prepagato));
                            }else{
                                filterButton2.setText("");
                            }
                            filterCode2 = param03[i];
                        } else if (filterButton3.getVisibility() != View.VISIBLE) {
                            filterButton3.setVisibility(View.VISIBLE);

                            if(param03[i].equals("01")){
                                filterButton3.setText(getString(R.string.lbl_raccolta));
                            }else if(param03[i].equals("02")){
                                filterButton3.setText(getString(R.string.lbl_prepagato));
                            }else{
                                filterButton3.setText("");
                            }
                            filterCode3 = param03[i];
                        } else if (filterButton4.getVisibility() != View.VISIBLE) {
                            filterButton4.setVisibility(View.VISIBLE);

                            if(param03[i].equals("01")){
                                filterButton4.setText(getString(R.string.lbl_raccolta));
                            }else if(param03[i].equals("02")){
                                filterButton4.setText(getString(R.string.lbl_prepagato));
                            }else{
                                filterButton4.setText("");
                            }
                            filterCode4 = param03[i];
                        } else if (filterButton5.getVisibility() != View.VISIBLE) {
                            filterButton5.setVisibility(View.VISIBLE);

                            if(param03[i].equals("01")){
                                filterButton5.setText(getString(R.string.lbl_raccolta));
                            }else if(param03[i].equals("02")){
                                filterButton5.setText(getString(R.string.lbl_prepagato));
                            }else{
                                filterButton5.setText("");
                            }
                            filterCode5 = param03[i];
                        }
                    }catch (Exception e){
                        CrashLog.logCaughtException("SP_MovimentoActivity", "1-", e);
                    }
                }
                // With a single segment, the bar is hidden and that filter loads without any
                // visible button to switch it.
                if (param03.length == 1) {
                    filterLayout.setVisibility(View.GONE);
                }
                // The first button's filter loads first, which matches filterIndex starting at 0.
                loadMovements(filterCode1);
            }catch (Exception e){
                CrashLog.logCaughtException("SP_MovimentoActivity", "2-", e);
            }
        }else if(getIntent().getStringExtra("PARAM02")!=null && !getIntent().getStringExtra("PARAM02").equals("") && getIntent().getStringExtra("PARAM03")!=null && !getIntent().getStringExtra("PARAM03").equals("")) {
            try{
                applyThemeToButtons(filterIndex, drawable, filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);

                String[] param02 = getIntent().getStringExtra("PARAM02").split("\\|", -1);
                String[] param03 = getIntent().getStringExtra("PARAM03").split("\\|", -1);

                for (int i = 0; i < param03.length; i++) {
                    try{
                        if (filterButton1.getVisibility() != View.VISIBLE) {
                            filterButton1.setVisibility(View.VISIBLE);
                            // If PARAM02 has fewer segments than PARAM03, this index throws; the
                            // error is logged as "3-" and the loop goes on with the next code.
                            filterButton1.setText(param02[i]);
                            filterCode1 = param03[i];
                        } else if (filterButton2.getVisibility() != View.VISIBLE) {
                            filterButton2.setVisibility(View.VISIBLE);
                            filterButton2.setText(param02[i]);
                            filterCode2 = param03[i];
                        } else if (filterButton3.getVisibility() != View.VISIBLE) {
                            filterButton3.setVisibility(View.VISIBLE);
                            filterButton3.setText(param02[i]);
                            filterCode3 = param03[i];
                        } else if (filterButton4.getVisibility() != View.VISIBLE) {
                            filterButton4.setVisibility(View.VISIBLE);
                            filterButton4.setText(param02[i]);
                            filterCode4 = param03[i];
                        } else if (filterButton5.getVisibility() != View.VISIBLE) {
                            filterButton5.setVisibility(View.VISIBLE);
                            filterButton5.setText(param02[i]);
                            filterCode5 = param03[i];
                        }
                    }catch (Exception e){
                        CrashLog.logCaughtException("SP_MovimentoActivity", "3-", e);
                    }
                }
                if (param03.length == 1) {
                    filterLayout.setVisibility(View.GONE);
                }
                loadMovements(filterCode1);
            }catch (Exception e){
                CrashLog.logCaughtException("SP_MovimentoActivity", "4-", e);
            }
        } else {
            // Third path, taken when PARAM03 is missing or empty. Servtipo "T" or "E" shows two
            // buttons with opposite colours: the first uses bc02 as background and c02 as text,
            // and the second is the reverse.
            if(preferences.getString("pref_servtipo", "").equals("T") || preferences.getString("pref_servtipo", "").equals("E")){
                drawable = (GradientDrawable) filterLayout.getBackground();
                drawable.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));

                // With "T", the button labelled lbl_raccolta with code "01" comes first; with "E",
                // the order is reversed so that lbl_prepagato with code "02" comes first.
                if(preferences.getString("pref_servtipo", "").equals("T")){
                    drawable = (GradientDrawable) filterButton1.getBackground();
                    drawable.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    filterButton1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    filterButton1.setVisibility(View.VISIBLE);
                    filterButton1.setText(getString(R.string.lbl_raccolta));
                    filterCode1 = "01";

                    filterCode2 = "02";
                    drawable = (GradientDrawable) filterButton2.getBackground();
                    drawable.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    filterButton2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    filterButton2.setVisibility(View.VISIBLE);
                    filterButton2.setText(getString(R.string.lbl_prepagato));
                }else if(preferences.getString("pref_servtipo", "").equals("E")){
                    drawable = (GradientDrawable) filterButton1.getBackground();
                    drawable.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    filterButton1.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    filterButton1.setVisibility(View.VISIBLE);
                    filterButton1.setText(getString(R.string.lbl_prepagato));
                    filterCode1 = "02";

                    filterCode2 = "01";
                    drawable = (GradientDrawable) filterButton2.getBackground();
                    drawable.setColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_c02", getResources().getString(R.string.lbl_c02))));
                    filterButton2.setTextColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + preferences.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
                    filterButton2.setVisibility(View.VISIBLE);
                    filterButton2.setText(getString(R.string.lbl_raccolta));
                }
                loadMovements(filterCode1);
            }else{
                // Other servtipo values use a single filter and no bar. "B" and "P" send code "02"
                // and "R" sends "01"; any other value leaves filterCode1 null, and loadMovements
                // logs the resulting failure as "27-".
                filterLayout.setVisibility(View.GONE);

                if (preferences.getString("pref_servtipo", "").equals("B") || preferences.getString("pref_servtipo", "").equals("P")) {
                    filterCode1 = "02";
                }else if (preferences.getString("pref_servtipo", "").equals("R")) {
                    filterCode1 = "01";
                }
                loadMovements(filterCode1);
            }
        }

        try{
            // A missing PARAM01 throws here and is logged as "5-", leaving listType at "01"; an
            // empty PARAM01 also keeps "01".
            if(!getIntent().getStringExtra("PARAM01").equals("")){
                String[] param01 = getIntent().getStringExtra("PARAM01").split("\\|", -1);

                // Only segment 0 is used; for example "02|x" sets listType to "02".
                for(int i = 0; i < param01.length; i++){
                    if(i == 0){
                        listType = param01[i];
                    }
                }
            }
        } catch (Exception e) {
            CrashLog.logCaughtException("SP_MovimentoActivity", "5-", e);
        }

        // connected is read right after updateConnectionState. When it is false, the initial
        // request above has already been issued, but no filter handlers are attached.
        updateConnectionState();
        if (connected) {
            // Every filter handler follows the same order: ignore the tap while busy, set busy,
            // hide the empty label, run prepareReload, clear items and the adapter, select the
            // index, reset offset to 0, reset the next block to 1, restyle the buttons and load.
            // The next-block reset throws before the first reply, and that is logged as "6-".
            filterButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!busy) {
                        busy = true;
                        emptyLabel.setVisibility(View.GONE);
                        prepareReload();
                        items.clear();
                        movementList.setAdapter(null);
                        filterIndex = 0;
                        offset = 0;
                        try {
                            movementResponse.setNextBlock(1);
                        } catch (Exception e) {
                            CrashLog.logCaughtException("SP_MovimentoActivity", "6-", e);
                        }
                        // Each handler passes the first button's background together with the new
                        // index to applyThemeToButtons.
                        applyThemeToButtons(filterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadMovements(filterCode1);
                    }
                }
            });

            // Second button: index 1 and filterCode2. A reset failure before the first reply is
            // logged as "7-".
            filterButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!busy) {
                        busy = true;
                        emptyLabel.setVisibility(View.GONE);
                        prepareReload();
                        items.clear();
                        movementList.setAdapter(null);
                        filterIndex = 1;
                        offset = 0;
                        try {
                            movementResponse.setNextBlock(1);
                        } catch (Exception e) {
                            CrashLog.logCaughtException("SP_MovimentoActivity", "7-", e);
                        }
                        applyThemeToButtons(filterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadMovements(filterCode2);
                    }
                }
            });

            // Third button: index 2 and filterCode3, with "8-" as the reset log tag.
            filterButton3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!busy) {
                        busy = true;
                        emptyLabel.setVisibility(View.GONE);
                        prepareReload();
                        items.clear();
                        movementList.setAdapter(null);
                        filterIndex = 2;
                        offset = 0;
                        try {
                            movementResponse.setNextBlock(1);
                        } catch (Exception e) {
                            CrashLog.logCaughtException("SP_MovimentoActivity", "8-", e);
                        }
                        applyThemeToButtons(filterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadMovements(filterCode3);
                    }
                }
            });

            // Fourth button: index 3 and filterCode4, with "9-" as the reset log tag.
            filterButton4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!busy) {
                        busy = true;
                        emptyLabel.setVisibility(View.GONE);
                        prepareReload();
                        items.clear();
                        movementList.setAdapter(null);
                        filterIndex = 3;
                        offset = 0;
                        try {
                            movementResponse.setNextBlock(1);
                        } catch (Exception e) {
                            CrashLog.logCaughtException("SP_MovimentoActivity", "9-", e);
                        }
                        applyThemeToButtons(filterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadMovements(filterCode4);
                    }
                }
            });

            // Fifth button: index 4 and filterCode5, with "10-" as the reset log tag.
            filterButton5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!busy) {
                        busy = true;
                        emptyLabel.setVisibility(View.GONE);
                        prepareReload();
                        items.clear();
                        movementList.setAdapter(null);
                        filterIndex = 4;
                        offset = 0;
                        try {
                            movementResponse.setNextBlock(1);
                        } catch (Exception e) {
                            CrashLog.logCaughtException("SP_MovimentoActivity", "10-", e);
                        }
                        applyThemeToButtons(filterIndex, (GradientDrawable) filterButton1.getBackground(), filterButton1, filterButton2, filterButton3, filterButton4, filterButton5);
                        loadMovements(filterCode5);
                    }
                }
            });
        }else {
            // Offline: only this alert is shown, and the buttons stay without handlers for the
            // life of this instance.
            AlertDialog alertDialog = new AlertDialog.Builder(
                    this).create();
            alertDialog.setMessage(getString(R.string.msg_alert_offline_ko));
            alertDialog.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }
}
