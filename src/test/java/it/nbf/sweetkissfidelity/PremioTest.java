/*
 * Exercises the prize catalogue in Robolectric against the host stub. The path runs from the
 * paged, filtered list through a prize's detail, a note chosen from a list or typed in, and the
 * summary, to the RICHIEDIPREMIO outcome. Which screen follows the detail's Avanti depends on the
 * prize: position 1 leads to the note list, 2 to the typed note, 3 straight to the summary. Checks
 * compare the screens' texts with the card balance kept in the store. The last test counts live
 * threads to check that the detail's picture timer ends with the screen.
 */
package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import hoststub.HostServer;

import it.nbf.sweetkissfidelity.applibrary.PremioItem;
import it.nbf.sweetkissfidelity.premi.PremioActivity;
import it.nbf.sweetkissfidelity.premi.PremioDettaglioActivity;
import it.nbf.sweetkissfidelity.premi.PremioEsitoActivity;
import it.nbf.sweetkissfidelity.premi.PremioNotaActivity;
import it.nbf.sweetkissfidelity.premi.PremioNoteListActivity;
import it.nbf.sweetkissfidelity.premi.PremioRiepilogoActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The prize catalogue (menu key PREMIOLIST, kind 03: each prize opens its detail): paged list under filters,
 * detail with pictures, notes, summary, RICHIEDIPREMIO and its outcome, with the points taken from the card
 * (mario.rossi has 340).
 */
public class PremioTest extends HostTestCase {

    private static ListView list(PremioActivity catalogue) {
        return catalogue.findViewById(R.id.lst_premi);
    }

    /**
     * Reads the PremioItem behind a row, so the check does not depend on how the row is drawn.
     */
    private static String code(ListView list, int position) {
        return ((PremioItem) list.getAdapter().getItem(position)).getCode();
    }

    /** Taps a prize of the catalogue, then Avanti on its detail; returns the screen that opens. */
    private Activity choose(PremioActivity catalogue, int position) {
        // The two next() calls return, in turn, the detail and whatever screen the detail's Avanti
        // opens for that prize.
        shadowOf(list(catalogue)).performItemClick(position);
        PremioDettaglioActivity detail = (PremioDettaglioActivity) next();
        detail.findViewById(R.id.premiodettaglio_btnAvanti).performClick();
        return next();
    }

    @Test
    public void prizeWithANoteIsRequestedAndItsPointsTaken() {
        PremioActivity catalogue = (PremioActivity) openMenu("mario.rossi", "Dolce2024", "PREMIOLIST");
        ListView list = list(catalogue);
        // first block of 4 + "load more"
        assertEquals(5, list.getAdapter().getCount());
        // The fifth entry is the "load more" row, and it is itself an item of type N.
        assertEquals("N", ((PremioItem) list.getAdapter().getItem(4)).getType());
        // Tapping it asks for block 2. The count becomes 6 with PR06 last, so the remaining prizes
        // took the "load more" row's place.
        shadowOf(list).performItemClick(4);
        waitForHost();
        assertEquals("2", HostServer.lastRequest("PREMIOLIST").param("nbloc"));
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("PR06", code(list, 5));

        shadowOf(list).performItemClick(1);
        PremioDettaglioActivity detail = (PremioDettaglioActivity) next();
        assertEquals("Pasticcini", text(detail, R.id.premiodettaglio_txtDescrPremio));
        assertEquals("Punti richiesti: 250", text(detail, R.id.premiodettaglio_txtPunti));
        // The detail's pager holds 3 pictures, and with more than one the page indicator is shown.
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.premiodettaglio_viewPager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.premiodettaglio_indicator).getVisibility());
        detail.findViewById(R.id.premiodettaglio_btnAvanti).performClick();
        PremioNoteListActivity notes = (PremioNoteListActivity) next();
        assertEquals("Punti richiesti: 250", text(notes, R.id.premionotelist_txtPunti));
        ListView choices = notes.findViewById(R.id.lst_notelist);
        assertEquals(3, choices.getAdapter().getCount());
        // Picks the third preset note. The summary prints it after "Nota:" with two spaces, and
        // RICHIEDIPREMIO sends it in field 2.
        shadowOf(choices).performItemClick(2);
        PremioRiepilogoActivity summary = (PremioRiepilogoActivity) next();
        assertEquals("Vassoio di pasticcini", text(summary, R.id.premioriepilogo_txtDescrPremio));
        assertEquals("Nota:  Misti", text(summary, R.id.premioriepilogo_txtNote));

        summary.findViewById(R.id.premioriepilogo_btnAvanti).performClick();
        waitForHost();
        assertEquals("Misti", HostServer.lastRequest("RICHIEDIPREMIO").v(2));
        PremioEsitoActivity outcome = (PremioEsitoActivity) next();
        assertEquals("Richiesta registrata correttamente.", text(outcome, R.id.premioesito_txtDescrEsito));
        // The prize costs 250, so the balance goes from 340 to 90, both on the screen and on the
        // stored card.
        assertEquals("Nuovo saldo: 90", text(outcome, R.id.premioesito_txtSaldo));
        assertEquals("90", HostServer.store().find("card", "idcard", "000100017").get("saldor"));

        // back to the catalogue: "Per te" lists what the new balance reaches (nothing for 90 points)
        outcome.findViewById(R.id.premioesito_btnAvanti).performClick();
        PremioActivity again = (PremioActivity) next();
        // The second filter sends S in field 4. With 90 points no prize is within reach, so the
        // list is empty (no "load more" row) and the empty label shows.
        again.findViewById(R.id.premi_btnFiltro2).performClick();
        waitForHost();
        assertEquals("S", HostServer.lastRequest("PREMIOLIST").v(4));
        assertEquals(0, list(again).getAdapter().getCount());
        assertEquals(View.VISIBLE, again.findViewById(R.id.premi_lblEmpty).getVisibility());
    }

    @Test
    public void tooFewPointsAreRefused() {
        PremioActivity catalogue = (PremioActivity) openMenu("mario.rossi", "Dolce2024", "PREMIOLIST");
        assertEquals("PR04", code(list(catalogue), 3));
        // PR04 needs 600 points against a balance of 340. The host refuses, the outcome hides the
        // balance line, and the stored balance is unchanged.
        PremioRiepilogoActivity summary = (PremioRiepilogoActivity) choose(catalogue, 3);
        summary.findViewById(R.id.premioriepilogo_btnAvanti).performClick();
        waitForHost();
        PremioEsitoActivity outcome = (PremioEsitoActivity) next();
        assertEquals("Punti insufficienti: il premio richiede 600 punti, il saldo è 340", text(outcome, R.id.premioesito_txtDescrPremio));
        assertEquals(View.GONE, outcome.findViewById(R.id.premioesito_txtSaldo).getVisibility());
        assertEquals("340", HostServer.store().find("card", "idcard", "000100017").get("saldor"));
    }

    @Test
    public void typedNoteIsCheckedAndABlockedCardIsAHostError() {
        PremioActivity catalogue = (PremioActivity) openMenu("mario.rossi", "Dolce2024", "PREMIOLIST");
        PremioNotaActivity note = (PremioNotaActivity) choose(catalogue, 2);
        EditText input = note.findViewById(R.id.premionota_txtInputValue);
        // This note is 28 characters against a limit of 16. The error shows on the same screen and
        // no other screen opens, while "Auguri Anna" (11) passes.
        input.setText("Tanti auguri alla nonna Anna");
        note.findViewById(R.id.premionota_btnAvanti).performClick();
        assertEquals("Le note possono contenere al massimo 16 caratteri.", text(note, R.id.premionota_txtErrors));

        input.setText("Auguri Anna");
        note.findViewById(R.id.premionota_btnAvanti).performClick();
        PremioRiepilogoActivity summary = (PremioRiepilogoActivity) next();
        assertEquals("Nota:  Auguri Anna", text(summary, R.id.premioriepilogo_txtNote));

        // A card flagged in the store's blacklist makes the host answer with an error. The summary
        // shows it with its code instead of opening the outcome.
        HostServer.store().find("card", "idcard", "000100017").put("blacklist", "S");
        summary.findViewById(R.id.premioriepilogo_btnAvanti).performClick();
        waitForHost();
        assertEquals("Carta bloccata\n (Codice errore 0021)", text(summary, R.id.premioriepilogo_txtErrors));
    }

    @Test
    public void closedDetailStopsItsCarousel() throws InterruptedException {
        PremioActivity catalogue = (PremioActivity) openMenu("mario.rossi", "Dolce2024", "PREMIOLIST");
        shadowOf(list(catalogue)).performItemClick(1);
        Intent pasticcini = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Threads are snapshotted before the detail is built, so only timers the detail starts are
        // counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // The detail is built from the captured intent with a controller so its lifecycle can be
        // driven down to destroy.
        ActivityController<PremioDettaglioActivity> detail = Robolectric.buildActivity(PremioDettaglioActivity.class, pasticcini).setup();
        // its 3 pictures slide on a timer of their own
        List<Thread> timers = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number by default, which is how
            // the picture timer is found.
            if (t.getName().startsWith("Timer-") && !before.contains(t)) {
                timers.add(t);
            }
        }
        assertEquals(1, timers.size());
        // After destroy the timer thread has up to 2 seconds to end before the check.
        detail.pause().stop().destroy();
        timers.get(0).join(2000);
        assertFalse("the closed screen's timer still runs", timers.get(0).isAlive());
    }
}
