// Stand-in for the Facebook SDK (sign-in and sharing are not rebuilt): only the members the app calls.
package com.facebook;

import org.json.JSONObject;

/** The signed-in profile's token; there is none until a test signs a profile in (LoginManager.setTestProfile). */
public class AccessToken {
    private static AccessToken current;
    final JSONObject profile;

    /**
     * The SDK's constructor takes the token string and the app and user ids; this one only keeps a
     * profile.
     */
    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
