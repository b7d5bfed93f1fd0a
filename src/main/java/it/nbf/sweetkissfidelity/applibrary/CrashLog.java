/*
 * Sends app logging to Firebase Crashlytics. Level-tagged messages become Crashlytics log lines,
 * and caught exceptions are recorded as non-fatal reports with a custom key saying where they were
 * caught. Android logcat output is added only when LOG_ENABLED is true, and IS_RELEASE decides
 * whether exceptions are recorded and whether collection stays on.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashLog {

    public final static boolean LOG_ENABLED = false;
    public final static boolean IS_RELEASE = true;

    public static void initCrashReporting() {
        FirebaseCrashlytics.getInstance().setCustomKey("Build", "release");
        if (!IS_RELEASE)
            FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(false);
    }

    private static void logWithLevel(String level, String tag, String msg) {
        // Every level reaches Crashlytics whatever LOG_ENABLED says, as a line such as "E/Main:
        // failed" for level E, tag Main and message failed.
        FirebaseCrashlytics.getInstance().log(level + "/" + tag + ": " + msg);
        if (LOG_ENABLED) {
            // Logcat tags get an FC_ prefix, so tag Main appears as FC_Main.
            String ntag = "FC_" + tag;
            // A level string matching no case is still sent to Crashlytics above but writes
            // nothing to logcat.
            switch (level) {
                case "W":
                    Log.w(ntag, msg);
                    break;
                case "I":
                    Log.i(ntag, msg);
                    break;
                case "D":
                    Log.d(ntag, msg);
                    break;
                case "E":
                    Log.e(ntag, msg);
                    break;
            }
        }
    }

    public static void logDebug(String TAG, String msg) {
        logWithLevel("D", TAG, msg);
    }

    public static void logError(String TAG, String msg) {
        logWithLevel("E", TAG, msg);
    }

    public static void logCaughtException(String TAG, String msgCatch, Throwable e) {
        if (IS_RELEASE) {
            // The key keeps only the latest value. Tag Net with message timeout stores
            // "Net|timeout", and a null message stores just "Net".
            FirebaseCrashlytics.getInstance().setCustomKey("TAG_ECCEZIONE_GESTITA", TAG + ((msgCatch == null) ? "" : "|" + msgCatch));
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (LOG_ENABLED) {
            // A null msgCatch drops the "message:" part, leaving the marker followed by the
            // exception's toString.
            String msg = "__CATCH_ECCEZIONE__" + ((msgCatch != null) ? msgCatch + ":" : "") + e.toString();
            Log.e("FC_" + TAG, msg);
        }
    }

    public static void logException(String TAG, Throwable e) {
        // Passes a null message, so the custom key holds only the tag.
        logCaughtException(TAG, null, e);
    }

    public static void logInfo(String TAG, String msg) {
        logWithLevel("I", TAG, msg);
    }

    public static void logWarning(String TAG, String msg) {
        logWithLevel("W", TAG, msg);
    }

    public static void setTag(String TAG) {
        FirebaseCrashlytics.getInstance().setCustomKey("TAG", TAG);
    }

    public static void setUserId(String userId) {
        FirebaseCrashlytics.getInstance().setUserId(userId);
    }
}
