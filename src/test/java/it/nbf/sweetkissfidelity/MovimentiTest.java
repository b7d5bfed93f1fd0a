/*
 * Drives the movements screen in Robolectric against the host stub, checking what each MOVLIST
 * request carries (its kind in field 1, R or P, and the block number nbloc) and what the list then
 * shows. Each test opens the screen, acts on the list or a filter button, then calls waitForHost
 * before reading requests and rows. Sharing goes through the share helper (tap, pick the channel,
 * confirm), and the checks read the Facebook test profile and the recorded Graph posts. Both are
 * static, so the @After method clears them and each test starts signed out with no posts.
 */
package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;

import hoststub.HostServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The movements (menu key MOVLIST): blocks with the "load more" row, the filter buttons, sharing a
 * movement on Facebook (MOVSHARE rewards it and the card's balance follows) or Twitter.
 */
public class MovimentiTest extends HostTestCase {

    @After
    public void signOutFacebook() {
        // Without this reset, a profile set by one test would leave the next one already signed in
        // to Facebook.
        LoginManager.setTestProfile(null);
        GraphRequest.POSTS.clear();
    }

    private MovimentoActivity openMovements() {
        // This customer has 7 points movements, so the first block fills 5 rows and adds the "load
        // more" row.
        return (MovimentoActivity) openMenu("mario.rossi", "Dolce2024", "MOVLIST");
    }

    /**
     * Runs the main looper 50 times with a 10 ms pause after each, about half a second in all.
     * Work that other threads post back, such as the Facebook sign-in and the Graph post reply,
     * then gets time to arrive and run. A single idle would miss callbacks queued after it
     * returned.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Counts a row as bold if its paint has the fake-bold flag or its typeface has the BOLD bit,
     * so either way of drawing bold text is caught.
     */
    private static boolean bold(View row) {
        TextView text = row.findViewById(R.id.movimentorow_txtMovimentoTesto02);
        return text.getPaint().isFakeBoldText() || (text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0);
    }

    @Test
    public void movementsInBlocksAndFilters() {
        MovimentoActivity mov = openMovements();
        ListView list = mov.findViewById(R.id.lst_movimento);
        // The buttons' labels come from the menu parameters, and the screen opens on the first
        // filter, so the first MOVLIST asks for kind R.
        assertEquals("Punti", text(mov, R.id.movimento_btnFiltro1));
        assertEquals("R", HostServer.lastRequest("MOVLIST").v(1));
        // 7 points movements: a block of 5 and the "load more" row
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Acquisto", text(row(list, 0), R.id.movimentorow_txtMovimentoTesto02));
        assertEquals("+ 25 punti", text(row(list, 0), R.id.movimentorow_txtMovimentoTesto04));
        // Amounts carry their sign: a spend shows as "- 100 punti" and an earning as "+ 25 punti".
        assertEquals("- 100 punti", text(row(list, 2), R.id.movimentorow_txtMovimentoTesto04));
        View loadMore = row(list, 5);
        assertEquals(mov.getString(R.string.lbl_aggiornalista), text(loadMore, R.id.movimentorow_txtMovimentoTesto02));
        // a movement's row (its text bold) reused for the "load more" row shows it in the layout's weight
        View movement = row(list, 0);
        assertTrue(bold(movement));
        // Handing the bold movement row back as convertView for position 5 checks that the adapter
        // resets the text weight when it reuses a view.
        assertFalse(bold(list.getAdapter().getView(5, movement, list)));

        // Tapping the "load more" row asks for block 2 with the same kind. The list grows from 5
        // movements to all 7, and no "load more" row is left, so the count is 7.
        shadowOf(list).performItemClick(5);
        waitForHost();
        assertEquals("2", HostServer.lastRequest("MOVLIST").param("nbloc"));
        assertEquals("R", HostServer.lastRequest("MOVLIST").v(1));
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("Benvenuto", text(row(list, 6), R.id.movimentorow_txtMovimentoTesto02));
        // a movement drawn in the reused "load more" row still shows its amount beside its text
        View reused = list.getAdapter().getView(5, loadMore, list);
        // The measure uses an exact width of 1080 px and an unspecified height so the row lays out
        // its children. A measured width of 0 for the amount would mean the layout left over from
        // the "load more" row collapsed it.
        reused.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertTrue(reused.findViewById(R.id.movimentorow_txtMovimentoTesto04).getMeasuredWidth() > 0);

        // The second filter switches to kind P and restarts from block 1, so the list is replaced
        // rather than extended: 2 rows, with amounts in euros and a comma decimal.
        mov.findViewById(R.id.movimento_btnFiltro2).performClick();
        waitForHost();
        assertEquals("P", HostServer.lastRequest("MOVLIST").v(1));
        assertEquals("1", HostServer.lastRequest("MOVLIST").param("nbloc"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("- 3,50 €", text(row(list, 0), R.id.movimentorow_txtMovimentoTesto04));
    }

    @Test
    public void filtersWithBlankCodeOrFromServiceType() {
        // the menu's codes end with a separator: the third button has a blank code, then the others still work
        HostServer.store().find("menuparam", "AD_codice", "MOVLIST").put("AD_param02", "Punti|Credito|Altro");
        HostServer.store().find("menuparam", "AD_codice", "MOVLIST").put("AD_param03", "01|02|");
        // The service type R is only used further down, when the screen is opened without the menu
        // parameters.
        HostServer.store().find("service", "idserv", "10001").put("tiposerv", "R");
        MovimentoActivity mov = openMovements();
        // Pressing the blank-code button first must not break the next press, which still sends
        // kind P.
        mov.findViewById(R.id.movimento_btnFiltro3).performClick();
        waitForHost();
        mov.findViewById(R.id.movimento_btnFiltro2).performClick();
        waitForHost();
        assertEquals("P", HostServer.lastRequest("MOVLIST").v(1));

        // opened without PARAM02/PARAM03: the service type (R, points) picks the list, with no filter bar
        MovimentoActivity plain = start(MovimentoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MovimentoActivity.class).putExtra("TITOLO", "Movimenti"));
        // With no filter parameters in the intent, the filter bar is hidden. The list kind falls
        // back to the service type R, giving the same 6 rows as the points filter.
        assertEquals(View.GONE, plain.findViewById(R.id.movimento_lytFiltri).getVisibility());
        assertEquals("R", HostServer.lastRequest("MOVLIST").v(1));
        assertEquals(6, ((ListView) plain.findViewById(R.id.lst_movimento)).getAdapter().getCount());
    }

    @Test
    public void emptyListShowsLabel() {
        // This customer has no movements, so the list is empty with no "load more" row (count 0)
        // and the empty label shows.
        MovimentoActivity mov = (MovimentoActivity) openMenu("luca.verdi", "Cannolo7", "MOVLIST");
        assertEquals("R", HostServer.lastRequest("MOVLIST").v(1));
        assertEquals(View.VISIBLE, mov.findViewById(R.id.movimento_lblEmpty).getVisibility());
        assertEquals(0, ((ListView) mov.findViewById(R.id.lst_movimento)).getAdapter().getCount());
    }

    /** Taps a movement, then the channel in the chooser, then OK in the confirmation. */
    private static void share(ListView list, int position, String channel) {
        // The tap opens a chooser whose items are matched by their text. After the click, the
        // latest dialog is the confirmation. The single idle lets the positive button's handler
        // run.
        shadowOf(list).performItemClick(position);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        for (int i = 0; i < chooser.getListView().getAdapter().getCount(); i++) {
            if (channel.equals(chooser.getListView().getAdapter().getItem(i))) {
                shadowOf(chooser).clickOnItem(i);
            }
        }
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void facebookShareRewardsAndUpdatesBalance() throws Exception {
        // A test profile with an id lets the Facebook sign-in succeed, and the post path is built
        // from that id as "/id/feed".
        LoginManager.setTestProfile(new JSONObject().put("id", "1000000000042").put("name", "Giulia Bianchi"));
        // This customer holds two cards, and the row at position 1 belongs to the second one.
        MovimentoActivity mov = (MovimentoActivity) openMenu("giulia.bianchi", "Torta88", "MOVLIST");
        // the movement of her second card, 000100033
        share((ListView) mov.findViewById(R.id.lst_movimento), 1, "Condividi su Facebook");
        // idle lets the Graph post come back; waitForHost then lets the MOVSHARE reply be handled.
        idle();
        waitForHost();

        assertEquals(1, GraphRequest.POSTS.size());
        assertEquals("/1000000000042/feed", GraphRequest.POSTS.get(0).getString("path"));
        assertEquals("Benvenuto in Sweet Kiss!", GraphRequest.POSTS.get(0).getString("message"));
        // MOVSHARE sends the movement id in field 1 and the channel code FB in field 2.
        assertEquals("3001", HostServer.lastRequest("MOVSHARE").v(1));
        assertEquals("FB", HostServer.lastRequest("MOVSHARE").v(2));
        // 5 points for the share: the second card's balance keys have them, the first card's stay
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mov);
        // The balance preference keys end with the card's index: 01 is the second card and
        // changes, 00 is the first and keeps its value.
        assertEquals("50", prefs.getString("pref_clientesaldor01", ""));
        assertEquals("120", prefs.getString("pref_clientesaldor00", ""));
        // After a rewarded share the screen finishes and starts itself again. next() returns the
        // new instance, whose reloaded list has the reward movement first.
        assertTrue(mov.isFinishing());
        MovimentoActivity again = (MovimentoActivity) next();
        ListView list = again.findViewById(R.id.lst_movimento);
        assertEquals("Condivisione su Facebook", text(row(list, 0), R.id.movimentorow_txtMovimentoTesto02));
        assertEquals("+ 5 punti", text(row(list, 0), R.id.movimentorow_txtMovimentoTesto04));
    }

    @Test
    public void shareRefusedOrCancelled() throws Exception {
        MovimentoActivity mov = openMovements();
        ListView list = mov.findViewById(R.id.lst_movimento);
        // nobody signs in to Facebook: nothing is posted nor sent
        share(list, 0, "Condividi su Facebook");
        idle();
        assertTrue(GraphRequest.POSTS.isEmpty());
        assertNull(HostServer.lastRequest("MOVSHARE"));

        // shared meanwhile from elsewhere: the host refuses, the balance stays
        LoginManager.setTestProfile(new JSONObject().put("id", "1000000000042"));
        // Marking movement 1009 as shared in the store makes the host refuse the request. The
        // refusal shows in a dialog, the screen stays open, and the card's stored saldor keeps
        // 340.
        HostServer.store().find("mov", "idmov", "1009").put("condiviso", "S");
        share(list, 0, "Condividi su Facebook");
        idle();
        waitForHost();
        assertEquals("1009", HostServer.lastRequest("MOVSHARE").v(1));
        assertEquals("Movimento già condiviso", dialogMessage());
        assertFalse(mov.isFinishing());
        assertEquals("340", HostServer.store().find("card", "idcard", "000100017").get("saldor"));

        // Twitter: the browser's tweet address
        share(list, 0, "Condividi su Twitter");
        Intent tweet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertTrue(tweet.getDataString().startsWith("https://twitter.com/intent/tweet?text=Ho%20guadagnato%2025%20punti"));
    }
}
