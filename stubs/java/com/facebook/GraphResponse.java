// Stand-in for the Facebook SDK (sign-in and sharing are not rebuilt): only the members the app calls.
package com.facebook;

public class GraphResponse {
    private final FacebookException error;

    GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
