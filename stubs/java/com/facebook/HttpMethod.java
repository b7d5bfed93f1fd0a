// Stand-in for the Facebook SDK (sign-in and sharing are not rebuilt): only the members the app calls.
package com.facebook;

/**
 * Only POST here; the SDK's enum also has GET and DELETE.
 */
public enum HttpMethod {
    POST
}
