/*
 * Holds one shared constant, a default limit of five.
 */
package it.nbf.sweetkissfidelity.applibrary;

public final class AppConstants {

    public static final Integer DEFAULT_LIMIT = 5;

}
