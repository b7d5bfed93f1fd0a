// Stand-in for the Facebook SDK (sign-in and sharing are not rebuilt): only the members the app calls.
// "me" answers the signed-in profile; a feed post is kept in POSTS. Callbacks come on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GraphRequest {
    public static final List<Bundle> POSTS = new ArrayList<>();

    private final AccessToken token;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;
    private final GraphJSONObjectCallback meCallback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    /**
     * The HTTP method argument is ignored here, unlike the SDK.
     */
    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
        this.meCallback = null;
    }

    private GraphRequest(AccessToken token, GraphJSONObjectCallback meCallback) {
        this.token = token;
        this.graphPath = "me";
        this.callback = null;
        this.meCallback = meCallback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK, nothing goes over the network: a me request gets the stored sign-in profile
     * whatever fields were asked, and any other request only records its parameters and path in
     * POSTS.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FacebookException error = token == null ? new FacebookException("not signed in") : null;
                if (meCallback != null) {
                    meCallback.onCompleted(error == null ? token.profile : null, new GraphResponse(error));
                    return;
                }
                if (error == null) {
                    Bundle post = new Bundle(parameters);
                    post.putString("path", graphPath);
                    POSTS.add(post);
                }
                callback.onCompleted(new GraphResponse(error));
            }
        });
    }
}
