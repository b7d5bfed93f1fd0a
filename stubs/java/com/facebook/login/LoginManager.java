// Stand-in for the Facebook SDK (sign-in and sharing are not rebuilt): only the members the app calls.
// It never signs anyone in by itself: a login reports a cancel, unless a test's own call to
// setTestProfile gave it a profile. The answer comes on the main looper, after registerCallback.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

import org.json.JSONObject;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static JSONObject testProfile;
    private CallbackManager callbackManager;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** For tests only: the profile that the next login signs in (null: none). */
    public static void setTestProfile(JSONObject profile) {
        testProfile = profile;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn();
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        callbackManager.callback = callback;
    }

    /**
     * Ignores activity and permissions: no Facebook login screen opens, unlike the SDK; it only
     * posts a cancel or the test profile.
     */
    private void logIn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookCallback<LoginResult> callback = callbackManager == null ? null : callbackManager.callback;
                if (callback == null) {
                    return;
                }
                if (testProfile == null) {
                    callback.onCancel();
                } else {
                    AccessToken.setCurrentAccessToken(new AccessToken(testProfile));
                    callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
                }
            }
        });
    }
}
