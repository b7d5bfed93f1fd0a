/*
 * Drives the contact form against the host stub: a user opens it, sends it empty, then with a
 * malformed e-mail, then filled in correctly. Each refused attempt is checked both by the dialog
 * text and by the absence of any CONTACTFORMSEND request, so the checks must run before anything
 * is sent. The accepted send is checked through the store's contactmessage table and the outcome
 * screen that replaces the form.
 */
package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import hoststub.HostServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The contact form: CONTACTFORMLIST's rows, the required fields and the e-mail checked before sending,
 * CONTACTFORMSEND recorded by the host and its outcome on ContactFormEsitoActivity.
 */
public class ContactFormTest extends HostTestCase {

    @Test
    public void emptyFieldsAndAMalformedEmailAreRefusedThenTheMessageIsSent() {
        ContactFormActivity form = (ContactFormActivity) openMenu("mario.rossi", "Dolce2024", "CONTACTFORM");
        RecyclerView rows = form.findViewById(R.id.contactform_rvForm);
        assertEquals(5, rows.getAdapter().getItemCount()); // header, text, topic, e-mail, message

        form.findViewById(R.id.contactform_btnConferma).performClick();
        // Only the three required fields get a message, one per line, each ending in a newline;
        // the header and text rows raise none.
        assertEquals("Il campo Argomento è obbligatorio.\nIl campo Email è obbligatorio.\nIl campo Messaggio è obbligatorio.\n",
                dialogMessage());
        assertNull(HostServer.lastRequest("CONTACTFORMSEND"));

        // Rows are addressed by adapter position: 2 is the topic picker, 3 the e-mail input and 4
        // the message area, matching the count of 5 above.
        row(rows, 2).findViewById(R.id.spform_select_btn).performClick();
        chooseInSelectActivity(form, 1); // Ordini
        ((EditText) row(rows, 3).findViewById(R.id.spform_input_edt)).setText("mario.example.com");
        ((EditText) row(rows, 4).findViewById(R.id.spform_textarea_edt)).setText("Vorrei ordinare una torta.");
        form.findViewById(R.id.contactform_btnConferma).performClick();
        // With the other fields filled, only the e-mail format error remains, and it still blocks
        // the request.
        assertEquals("Il campo Email deve contenere un indirizzo e-mail valido.\n", dialogMessage());
        assertNull(HostServer.lastRequest("CONTACTFORMSEND"));

        ((EditText) row(rows, 3).findViewById(R.id.spform_input_edt)).setText("mario@example.com");
        form.findViewById(R.id.contactform_btnConferma).performClick();
        waitForHost();

        List<Map<String, String>> messages = HostServer.store().table("contactmessage");
        assertEquals(1, messages.size());
        assertEquals("Ordini", messages.get(0).get("TBMESSAGGIO.ARGOMENTO"));
        assertEquals("Vorrei ordinare una torta.", messages.get(0).get("TBMESSAGGIO.TESTO"));
        assertTrue(form.isFinishing());
        // The outcome echoes the message number and the e-mail typed in the form.
        ContactFormEsitoActivity esito = (ContactFormEsitoActivity) next();
        assertEquals("Messaggio n. 1 inviato", text(esito, R.id.contactformesito_txtDescrEsito));
        assertEquals("Grazie Mario, ti risponderemo all'indirizzo mario@example.com.",
                text(esito, R.id.contactformesito_txtMessaggio));
        assertEquals("Nuovo messaggio", text(esito, R.id.contactformesito_btnNuovo));

        // Nuovo messaggio starts a fresh form screen.
        esito.findViewById(R.id.contactformesito_btnNuovo).performClick();
        assertTrue(next() instanceof ContactFormActivity);
    }
}
