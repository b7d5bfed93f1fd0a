/*
 * Tests the invite screen in both of its modes. In the seeded mode each invitation goes to the
 * host, which stores one invito row per invite, and the screen shows the host's reply. In mode 01,
 * set by rewriting the menu's AD_param01 before the screen opens, the screen only builds intents
 * for the mail and SMS apps and contacts the host for no invitation. send() is the shared step for
 * the host path: type, tap, answer yes to the question, then wait.
 */
package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import hoststub.HostServer;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Invite a friend (menu key INVITEFRIEND): in mode 02 (the seed's) the host records the invitation
 * (PRESENTAUNAMICO); in mode 01 the phone's mail and SMS apps are handed the invitation.
 */
public class AmicoTest extends HostTestCase {

    /** Types into a field, taps the button and answers "Sì" to the question. */
    private void send(AmicoActivity screen, int field, String value, int button) {
        ((EditText) screen.findViewById(field)).setText(value);
        screen.findViewById(button).performClick();
        // Idling the main looper shows the question dialog, so it can be fetched as the latest
        // alert dialog.
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button is the "Sì" answer, and it is what sends the invitation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForHost();
    }

    @Test
    public void invitationIsSentByEmailAndBySms() {
        AmicoActivity screen = (AmicoActivity) openMenu("mario.rossi", "Dolce2024", "INVITEFRIEND");
        send(screen, R.id.amico_txtEmail, "anna.neri@example.com", R.id.amico_btnEmail);
        assertEquals("Operazione eseguita correttamente.", dialogMessage());
        Map<String, String> invite = HostServer.store().find("invito", "login", "mario.rossi");
        assertEquals("EMAIL", invite.get("tipo"));
        assertEquals("anna.neri@example.com", invite.get("indirizzo"));

        send(screen, R.id.amico_txtCellulare, "340 111 2233", R.id.amico_btnSms);
        assertEquals("Operazione eseguita correttamente.", dialogMessage());
        // The SMS invite is the member's second invito row, at index 1, and the spaces typed into
        // the number are gone from the stored value: "340 111 2233" is kept as "3401112233".
        assertEquals("3401112233", HostServer.store().where("invito", "login", "mario.rossi").get(1).get("indirizzo"));
    }

    @Test
    public void emptyAddressAndAMemberAreRefused() {
        AmicoActivity screen = (AmicoActivity) openMenu("mario.rossi", "Dolce2024", "INVITEFRIEND");
        // With no address the screen refuses right away, without asking the question, so send()
        // isn't used here.
        screen.findViewById(R.id.amico_btnEmail).performClick();
        assertEquals("Inserisci il nome e un indirizzo e-mail valido del tuo amico.", dialogMessage());

        send(screen, R.id.amico_txtEmail, "giulia.bianchi@example.com", R.id.amico_btnEmail);
        // The host refuses an address that belongs to an existing member, and no invito row is
        // written.
        assertEquals("Il tuo amico è già iscritto", dialogMessage());
        assertNull(HostServer.store().find("invito", "login", "mario.rossi"));
    }

    @Test
    public void mode01HandsTheInvitationToTheMailAndSmsApps() {
        // The stored menu parameter is changed before the screen opens, so the screen loads mode
        // 01.
        HostServer.store().find("menuparam", "AD_codice", "INVITEFRIEND").put("AD_param01", "01|SSN");
        AmicoActivity screen = (AmicoActivity) openMenu("mario.rossi", "Dolce2024", "INVITEFRIEND");
        ((EditText) screen.findViewById(R.id.amico_txtEmail)).setText("anna.neri@example.com");
        screen.findViewById(R.id.amico_btnEmail).performClick();
        // The mail goes out through a chooser, so the actual ACTION_SEND intent is the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("anna.neri@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Ti presento Sweet Kiss", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        ((EditText) screen.findViewById(R.id.amico_txtCellulare)).setText("3401112233");
        screen.findViewById(R.id.amico_btnSms).performClick();
        Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The SMS intent addresses the number through an smsto: URI and carries the text in the
        // sms_body extra.
        assertEquals("smsto:3401112233", sms.getDataString());
        assertEquals("Scarica l'app Sweet Kiss e accumula punti!", sms.getStringExtra("sms_body"));
        // No invitation request reached the host in this mode.
        assertNull(HostServer.lastRequest("PRESENTAUNAMICO"));
    }
}
