/*
 * Plays contest codes, typed and scanned, through the game screen and checks which ones reach the
 * host. A code is sent only when it has 10 characters. The host records who played it and refuses
 * it a second time, showing its message and error code on the game screen without opening the
 * outcome. A short code after a refused one must still be stopped before sending, so each test
 * compares the last CONCORSOGIOCA request before and after.
 */
package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import hoststub.HostServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The contest game (menu key GAME): a typed or scanned code checked by the menu's rules, CONCORSOGIOCA, its
 * outcome.
 */
public class GameTest extends HostTestCase {

    /**
     * One attempt: sets the text, taps Avanti, then waits so the host's reply is on screen before
     * the caller asserts.
     */
    private void play(GameActivity game, String code) {
        ((EditText) game.findViewById(R.id.game_txtCodiceGiocata)).setText(code);
        game.findViewById(R.id.game_btnAvanti).performClick();
        waitForHost();
    }

    @Test
    public void codeIsPlayedOnceAndItsOutcomeShown() {
        GameActivity game = (GameActivity) openMenu("mario.rossi", "Dolce2024", "GAME");
        // The rule text shown matches the 10-character check used below.
        assertEquals("Trovi il codice di 10 caratteri sullo scontrino.", text(game, R.id.game_txtDescr1));
        play(game, "SK2026A1B2");
        EsitoGameActivity outcome = (EsitoGameActivity) next();
        assertTrue(game.isFinishing());
        assertEquals("Hai vinto un cannolo! Ritiralo in negozio.", text(outcome, R.id.esitogame_txtDescrEsito2));
        // The store records the logged-in user as the player of the code.
        assertEquals("mario.rossi", HostServer.store().find("giocata", "codice", "SK2026A1B2").get("giocatoda"));

        // "Prosegui" opens the game again, where the same code is refused
        outcome.findViewById(R.id.esitogame_btnProsegui).performClick();
        GameActivity again = (GameActivity) next();
        play(again, "SK2026A1B2");
        assertEquals("Codice già giocato\n(Codice errore 0001)", text(again, R.id.game_txtErrors));
        // A refused code opens no outcome screen.
        assertNull(next());
    }

    @Test
    public void codeOfTheWrongLengthIsNotSent() {
        GameActivity game = (GameActivity) openMenu("mario.rossi", "Dolce2024", "GAME");
        // A six-character code fails on the device, so no CONCORSOGIOCA request is recorded at
        // all.
        play(game, "SK2026");
        assertEquals("Il codice della giocata ha 10 caratteri", text(game, R.id.game_txtErrors));
        assertNull(HostServer.lastRequest("CONCORSOGIOCA"));

        // after a code of the right length (already played: the host refuses it) the next one is checked too
        play(game, "SK2026G7H8");
        assertEquals("SK2026G7H8", HostServer.lastRequest("CONCORSOGIOCA").v(1));
        play(game, "SK2026");
        assertEquals("Il codice della giocata ha 10 caratteri", text(game, R.id.game_txtErrors));
        // The last request is still the earlier one, so the short code did not reach the host
        // after the host's refusal.
        assertEquals("SK2026G7H8", HostServer.lastRequest("CONCORSOGIOCA").v(1));
    }

    @Test
    public void scannedCodeIsPlayed() {
        // Camera autofocus and the camera permission are granted up front so that tapping Rileva
        // starts the scanner.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GameActivity game = (GameActivity) openMenu("mario.rossi", "Dolce2024", "GAME");
        game.findViewById(R.id.game_btnRileva).performClick();
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BarcodeScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("QR_CODE,CODE_128", scan.getStringExtra("SCAN_FORMATS"));

        // a scanned code already played (refused by the host), then one of the wrong length: not sent
        shadowOf(game).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SK2026G7H8"));
        waitForHost();
        // Each scan comes back as the scanner's activity result and goes through the same length
        // check as a typed code; this short one is not sent.
        shadowOf(game).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SK2026"));
        waitForHost();
        assertEquals("Il codice della giocata ha 10 caratteri", text(game, R.id.game_txtErrors));
        assertEquals("SK2026G7H8", HostServer.lastRequest("CONCORSOGIOCA").v(1));

        // A new 10-character code is accepted and opens the outcome.
        shadowOf(game).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SK2026C3D4"));
        waitForHost();
        EsitoGameActivity outcome = (EsitoGameActivity) next();
        assertEquals("Non hai vinto, ritenta con il prossimo scontrino.", text(outcome, R.id.esitogame_txtDescrEsito2));
    }
}
