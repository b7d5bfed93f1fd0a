/*
 * Builds a platform AlertDialog from values recorded by chained setters and shows it on the main
 * thread. The setters only store the title, message, which buttons appear and the positive
 * listener. show() posts a runnable that reads those fields when it runs, not when show() is
 * called, so a setter called right after show() can still change the dialog. The dialog's layout
 * is adjusted only after it is shown, because that is when its buttons exist.
 */
package it.nbf.sweetkissfidelity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import it.nbf.sweetkissfidelity.applibrary.CrashLog;

public class AlertDialogBuilder {
    FidelityBaseActivity activity;
    String positiveText;
    String negativeText;
    /**
     * Both start as empty strings because the runnable in show() calls equals on them, so
     * setMessage and setTitle need non-null arguments.
     */
    String message = "";
    String title = "";

    /**
     * By default only the positive (OK) button appears; the cancel button needs
     * setNegativeEnabled(true).
     */
    boolean positiveEnabled = true;
    boolean negativeEnabled = false;

    PositiveListener positiveListener;
    NegativeListener negativeListener;

    public AlertDialogBuilder(FidelityBaseActivity baseActivity) {
        activity = baseActivity;
        // Button labels are read from string resources once, here, and no setter shown changes
        // them.
        positiveText = baseActivity.getString(R.string.btn_ok);
        negativeText = baseActivity.getString(R.string.btn_annulla);
    }

    public interface PositiveListener {
        void onPositiveClick();
    }

    public interface NegativeListener {
        void onNegativeClick();
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setPositiveListener(PositiveListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public AlertDialogBuilder setNegativeEnabled(boolean negativeEnabled) {
        this.negativeEnabled = negativeEnabled;
        return this;
    }

    public AlertDialogBuilder setPositiveEnabled(boolean positiveEnabled) {
        this.positiveEnabled = positiveEnabled;
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * Posting to the main looper lets this be called from any thread; it returns before the dialog
     * is built, so the caller gets no handle to it.
     */
    public void show() {
        try {
            // A MainActivity host gets no dialog, only a logged error, so neither listener ever
            // runs.
            if (activity instanceof MainActivity) {
                CrashLog.logError("SP_SPAlertDialog", "ALERT DIALOG in MAIN ACTIVITY");
                return;
            }

            // This try only covers posting the runnable; the code inside run() runs later and only
            // its layout block is guarded.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The dialog is created with the activity's context, so it belongs to that
                    // activity's window.
                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    // A message with no title is shown as the message alone; otherwise the title
                    // heads the dialog and the message is its body.
                    if (!message.equals("") && title.equals(""))
                        alertDialog.setMessage(message);
                    else {
                        // This branch runs when a title is set or the message is empty; with both
                        // empty it sets an empty title and an empty message.
                        alertDialog.setMessage(message);
                        alertDialog.setTitle(title);
                    }

                    if (positiveEnabled) {
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface di, int i) {
                                        // The dialog is cancelled before the listener runs, so a
                                        // listener that opens another dialog does not stack it on
                                        // this one.
                                        di.cancel();
                                        if (positiveListener != null)
                                            positiveListener.onPositiveClick();
                                    }
                                });
                    }
                    if (negativeEnabled) {
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface di, int i) {
                                        di.cancel();
                                        if (negativeListener != null)
                                            negativeListener.onNegativeClick();
                                    }
                                });
                    }

                    // This must come before getButton below, because the buttons are looked up in
                    // the shown dialog's view.
                    alertDialog.show();
                    try {
                        if (positiveEnabled) {
                            Button positive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                            // MATCH_PARENT with weight 1 makes the enabled buttons share the bar
                            // equally: one button fills it, two take half each.
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.weight = 1f;
                            layoutParams.gravity = Gravity.CENTER;
                            positive.setLayoutParams(layoutParams);
                            // The cast expects the button bar to be a LinearLayout; any other
                            // parent throws, and the catch below keeps the default layout.
                            LinearLayout parent = (LinearLayout)positive.getParent();
                            parent.setGravity(Gravity.CENTER_HORIZONTAL);
                        }
                        if (negativeEnabled) {
                            Button negative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.weight = 1f;
                            layoutParams.gravity = Gravity.CENTER;
                            negative.setLayoutParams(layoutParams);
                            LinearLayout parent = (LinearLayout)negative.getParent();
                            parent.setGravity(Gravity.CENTER_HORIZONTAL);
                        }
                    }
                    catch (Throwable err) {
                        // A layout failure is only logged; the dialog is already visible and still
                        // works.
                        CrashLog.logCaughtException("SP_SPAlertDialog", "1-", err);
                    }
                }
            });
        }
        catch (Throwable err) {
            // Logs failures that happen while posting the runnable.
            CrashLog.logCaughtException("SP_SPAlertDialog", "100-", err);
        }
    }
}
