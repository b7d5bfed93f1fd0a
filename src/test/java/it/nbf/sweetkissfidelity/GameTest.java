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
public class GameTest extends OrdersTestCase {

    private void play(GameActivity game, String code) {
        ((EditText) game.findViewById(R.id.game_txtCodiceGiocata)).setText(code);
        game.findViewById(R.id.game_btnAvanti).performClick();
        waitForHost();
    }

    @Test
    public void codeIsPlayedOnceAndItsOutcomeShown() {
        GameActivity game = (GameActivity) openFromMenu("Gioca e vinci");
        assertShown("Trovi il codice di 10 caratteri sullo scontrino.", game, R.id.game_txtDescr1);
        play(game, "SK2026A1B2");
        EsitoGameActivity outcome = (EsitoGameActivity) next();
        assertTrue(game.isFinishing());
        assertShown("Hai vinto un cannolo! Ritiralo in negozio.", outcome, R.id.esitogame_txtDescrEsito2);
        assertEquals("mario.rossi", HostServer.store().find("giocata", "codice", "SK2026A1B2").get("giocatoda"));

        // "Prosegui" opens the game again, where the same code is refused
        outcome.findViewById(R.id.esitogame_btnProsegui).performClick();
        GameActivity again = (GameActivity) next();
        play(again, "SK2026A1B2");
        assertShown("Codice già giocato\n(Codice errore 0001)", again, R.id.game_txtErrors);
        assertNull(next());
    }

    @Test
    public void codeOfTheWrongLengthIsNotSentAndAnUnknownOneIsRefused() {
        GameActivity game = (GameActivity) openFromMenu("Gioca e vinci");
        play(game, "SK2026");
        assertShown("Il codice della giocata ha 10 caratteri", game, R.id.game_txtErrors);
        assertNull(HostServer.lastRequest("CONCORSOGIOCA"));

        play(game, "XX2026ZZ99");
        assertShown("Codice giocata non valido\n(Codice errore 0001)", game, R.id.game_txtErrors);
    }

    @Test
    public void scannedCodeIsPlayed() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GameActivity game = (GameActivity) openFromMenu("Gioca e vinci");
        game.findViewById(R.id.game_btnRileva).performClick();
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BarcodeScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("QR_CODE,CODE_128", scan.getStringExtra("SCAN_FORMATS"));

        shadowOf(game).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "SK2026C3D4"));
        waitForHost();
        EsitoGameActivity outcome = (EsitoGameActivity) next();
        assertShown("Non hai vinto, ritenta con il prossimo scontrino.", outcome, R.id.esitogame_txtDescrEsito2);
    }
}
