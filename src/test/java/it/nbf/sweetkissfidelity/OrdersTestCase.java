package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.slidemenu.SlideMenu;

import org.robolectric.shadows.ShadowAlertDialog;

/** Helpers of the orders, prizes, game and invitation tests: open a menu screen, reach list rows. */
public abstract class OrdersTestCase extends HostTestCase {

    /** Signs in as mario.rossi, taps the slide menu row with that label and returns the screen it opens. */
    protected Activity openFromMenu(String label) {
        FidelityBaseActivity home = (FidelityBaseActivity) loginAs("mario.rossi", "Dolce2024");
        home.onMenuHeaderButtonClick(null);
        SlideMenu menu = home.findViewById(R.id.slideMenu_layout);
        ListView rows = (ListView) menu.getChildAt(0);
        for (int p = 0; p < rows.getAdapter().getCount(); p++) {
            if (label.equals(((SlideMenu.MenuEvent) rows.getAdapter().getItem(p)).label)) {
                shadowOf(rows).performItemClick(p);
                return next();
            }
        }
        throw new AssertionError("no menu row " + label);
    }

    /** The row view at that adapter position of a RecyclerView, laid out first. */
    protected static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The message of the last alert dialog shown. */
    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    protected static void assertShown(String expected, Activity a, int id) {
        assertEquals(expected, text(a, id));
    }
}
