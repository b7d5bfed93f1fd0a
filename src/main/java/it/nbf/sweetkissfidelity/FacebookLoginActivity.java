/*
 * Runs a Facebook login and navigates according to the outcome. On success it fetches the user's
 * profile with a Graph "me" request and opens MainActivity with login type 03 and the profile
 * values as extras V01 to V05; on cancel or error it returns to LoginActivity. onCreate logs out
 * any earlier Facebook session, creates the callback manager, starts the login and registers the
 * callback. The login result comes back through onActivityResult, which must hand it to the
 * callback manager for the callback to run.
 */
package it.nbf.sweetkissfidelity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import com.facebook.GraphResponse;

import it.nbf.sweetkissfidelity.applibrary.CrashLog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLoginActivity extends FidelityBaseActivity
{   // Dichiariamo le variabili private...
    /**
     * Created in onCreate; onActivityResult relies on it being set before any result arrives.
     */
    private com.facebook.CallbackManager callbackManager;
    /**
     * Read permissions requested at login; email is needed because the profile step treats the
     * email field as required.
     */
    private List<String> permissions = Arrays.asList("public_profile", "email");

    //-------------------------------------------------------------------------------------------------
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result goes straight back to LoginActivity with an empty ERRDESCR and is not
        // forwarded to the callback manager.
        if (resultCode == RESULT_CANCELED)
        {   Intent intent = new Intent(FacebookLoginActivity.this, LoginActivity.class);
            intent.putExtra("ERRDESCR", "");
            startActivity(intent);
            finish();
        }
        else {callbackManager.onActivityResult(requestCode, resultCode, data);}
    }

    //-------------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
    {   // Called when the activity is first created.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        // Apply background color if available
        try {
            // The background uses the pref_c04 preference prefixed with lbl_prefcolor; if that
            // value does not parse, the lbl_c04 resource default is used instead.
            getWindow().getDecorView().setBackgroundColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + getPreferences().getString("pref_c04", getResources().getString(R.string.lbl_c04))));
        } catch (Exception e) {
            getWindow().getDecorView().setBackgroundColor(Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + getResources().getString(R.string.lbl_c04)));
        }
        // Create a callbackManager to handle the login responses.
        com.facebook.login.LoginManager.getInstance().logOut();
        // Logging out first drops any cached session, so the login below starts over.
        callbackManager = com.facebook.CallbackManager.Factory.create();
        // Eseguo il login...
        try
        {   com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(this, permissions);
            // Registering the callback after starting the login still works, because the result
            // only arrives later through onActivityResult.
            com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>()
            {
                @Override
                public void onSuccess(com.facebook.login.LoginResult loginResult)
                {   com.facebook.GraphRequest request = com.facebook.GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new com.facebook.GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // On a Graph error the JSON object is not read; the user goes back
                                // to login with the generic lbl_erroreope message.
                                if (response.getError() != null) {
                                    finish();
                                    Intent intent = new Intent(FacebookLoginActivity.this, LoginActivity.class);
                                    intent.putExtra("ERRDESCR", getString(R.string.lbl_erroreope));
                                    startActivity(intent);
                                } else {
                                    try {
                                        // id and email are required: if either is absent,
                                        // getString throws JSONException and the catch sends the
                                        // user back to login, while first and last name default to
                                        // empty.
                                        String email = object.getString("email");
                                        String id = object.getString("id");
                                        String firstName = "";
                                        try { firstName = object.getString("first_name"); } catch (Exception ignored) { }
                                        String lastName = "";
                                        try { lastName = object.getString("last_name"); } catch (Exception ignored) { }
                                        Intent intent = new Intent(FacebookLoginActivity.this, MainActivity.class);
                                        // MainActivity receives login type 03 with V01 id, V02
                                        // email, V03 first name, V04 last name and V05 gender,
                                        // which is empty when missing.
                                        intent.putExtra("TIPOLOGIN", "03");
                                        intent.putExtra("V01", id);
                                        intent.putExtra("V02", email);
                                        try { intent.putExtra("V03", firstName); } catch (Exception e) { intent.putExtra("V03", "");}
                                        try { intent.putExtra("V04", lastName); } catch (Exception e) { intent.putExtra("V04", "");}
                                        try { intent.putExtra("V05", object.getString("gender")); } catch (Exception e) { intent.putExtra("V05", "");}
                                        finish();
                                        startActivity(intent);
                                    } catch (JSONException e) {
                                        finish();
                                        Intent intent = new Intent(FacebookLoginActivity.this, LoginActivity.class);
                                        intent.putExtra("ERRDESCR", getString(R.string.lbl_erroreope));
                                        startActivity(intent);
                                    }
                                }
                            }
                        });
                    Bundle parameters = new Bundle();
                    // Limits the me request to these profile fields.
                    parameters.putString("fields", "id,first_name,last_name,email,gender, birthday");
                    request.setParameters(parameters);
                    // The request runs asynchronously, and onCompleted above handles its response.
                    request.executeAsync();
                }
                @Override
                public void onCancel() {
                    // Cancelling goes back to login without an error description.
                    finish();
                    Intent intent = new Intent(FacebookLoginActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                @Override
                public void onError(com.facebook.FacebookException error) {
                    // The error is logged, then shown on the login screen as lbl_erroreope.
                    CrashLog.logError("SP_FacebookLoginAct", error.toString());
                    finish();
                    Intent intent = new Intent(FacebookLoginActivity.this, LoginActivity.class);
                    intent.putExtra("ERRDESCR", getString(R.string.lbl_erroreope));
                    startActivity(intent);
                }
            });
        } catch (Exception e) {CrashLog.logException("SP_FacebookLoginAct", e);}
    }
}
