package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hoststub.HostServer;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The contact form: CONTACTFORMLIST's rows, the required fields checked before sending, CONTACTFORMSEND
 * recorded by the host and its outcome on ContactFormEsitoActivity.
 */
public class ContactFormTest extends StoresTestCase {

    @Test
    public void emptyFieldsAreRefusedThenTheMessageIsSent() {
        ContactFormActivity form = (ContactFormActivity) openMenu("CONTACTFORM");
        RecyclerView rows = form.findViewById(R.id.contactform_rvForm);
        assertEquals(5, rows.getAdapter().getItemCount()); // header, text, topic, e-mail, message

        form.findViewById(R.id.contactform_btnConferma).performClick();
        assertEquals("Il campo Argomento è obbligatorio.\nIl campo Email è obbligatorio.\nIl campo Messaggio è obbligatorio.\n",
                dialogMessage());
        assertNull(HostServer.lastRequest("CONTACTFORMSEND"));

        holder(rows, 2).itemView.findViewById(R.id.spform_select_btn).performClick();
        choose(form, 1); // Ordini
        ((EditText) holder(rows, 3).itemView.findViewById(R.id.spform_input_edt)).setText("mario@example.com");
        ((EditText) holder(rows, 4).itemView.findViewById(R.id.spform_textarea_edt)).setText("Vorrei ordinare una torta.");
        form.findViewById(R.id.contactform_btnConferma).performClick();
        waitForHost();

        List<Map<String, String>> messages = HostServer.store().table("contactmessage");
        assertEquals(1, messages.size());
        assertEquals("Ordini", messages.get(0).get("TBMESSAGGIO.ARGOMENTO"));
        assertEquals("Vorrei ordinare una torta.", messages.get(0).get("TBMESSAGGIO.TESTO"));
        assertTrue(form.isFinishing());
        ContactFormEsitoActivity esito = (ContactFormEsitoActivity) next();
        assertEquals("Messaggio n. 1 inviato", ((TextView) esito.findViewById(R.id.contactformesito_txtDescrEsito)).getText().toString());
        assertEquals("Grazie Mario, ti risponderemo all'indirizzo mario@example.com.",
                ((TextView) esito.findViewById(R.id.contactformesito_txtMessaggio)).getText().toString());
        assertEquals("Nuovo messaggio", ((TextView) esito.findViewById(R.id.contactformesito_btnNuovo)).getText().toString());

        esito.findViewById(R.id.contactformesito_btnNuovo).performClick();
        assertTrue(next() instanceof ContactFormActivity);
    }

    @Test
    public void malformedEmailIsRefused() {
        ContactFormActivity form = (ContactFormActivity) openMenu("CONTACTFORM");
        RecyclerView rows = form.findViewById(R.id.contactform_rvForm);
        holder(rows, 2).itemView.findViewById(R.id.spform_select_btn).performClick();
        choose(form, 0);
        ((EditText) holder(rows, 3).itemView.findViewById(R.id.spform_input_edt)).setText("mario.example.com");
        ((EditText) holder(rows, 4).itemView.findViewById(R.id.spform_textarea_edt)).setText("Ciao!");
        form.findViewById(R.id.contactform_btnConferma).performClick();
        assertEquals("Il campo Email deve contenere un indirizzo e-mail valido.\n", dialogMessage());
        assertNull(HostServer.lastRequest("CONTACTFORMSEND"));
    }
}
