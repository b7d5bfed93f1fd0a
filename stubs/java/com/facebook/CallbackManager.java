// Stand-in for the Facebook SDK (sign-in and sharing are not rebuilt): only the members the app calls.
package com.facebook;

import android.content.Intent;

/** Holds the callback that LoginManager answers; the stand-in answers without an activity result. */
public class CallbackManager {
    public FacebookCallback<com.facebook.login.LoginResult> callback;

    /**
     * Ignores its arguments and never calls the callback, unlike the SDK, which hands the result
     * to the registered callback.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return callback != null;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
