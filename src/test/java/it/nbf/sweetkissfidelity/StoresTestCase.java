package it.nbf.sweetkissfidelity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Helpers of the stores area's tests: a screen opened from the menu after signing in (as the slide menu
 * opens it), form rows, the SelectActivity a form opens, the last dialog's message.
 */
public abstract class StoresTestCase extends HostTestCase {

    /** Signs in, opens a menu item from the first screen as the slide menu does and starts the screen it opened. */
    protected FidelityBaseActivity openMenu(String code) {
        ((FidelityBaseActivity) loginAs("mario.rossi", "Dolce2024")).openMenuItemByCode(code);
        return (FidelityBaseActivity) next();
    }

    /** Lays a list out tall enough for all its rows and gives the holder of a row. */
    protected static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        list.requestLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Runs the SelectActivity a form's SELECT row opened (for its result), taps its row at that position
     * and hands the choice back to the form; gives the SelectActivity.
     */
    protected SelectActivity choose(Activity form, int row) {
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        // the same start, as the application saw it: not one for next()
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<SelectActivity> controller = Robolectric.buildActivity(SelectActivity.class, request.intent);
        shadowOf(controller.get()).setCallingActivity(new ComponentName(form, form.getClass()));
        SelectActivity select = controller.setup().get();
        waitForHost();
        holder((RecyclerView) select.findViewById(R.id.select_rv), row).itemView.findViewById(R.id.simplerow_mainlayout).performClick();
        shadowOf(form).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        return select;
    }

    /** The message of the last dialog shown. */
    protected static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }
}
