package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hoststub.HostServer;

import java.util.Map;

import org.junit.Test;

/**
 * The booking form: BOOKINGFORMLIST's rows, the date chosen among BOOKINGDATELIST's free slots,
 * BOOKINGREQUEST recorded by the host and shown on BookingEsitoActivity; a taken slot and a field the
 * host requires come back as the host's message.
 */
public class BookingTest extends StoresTestCase {

    private BookingFormActivity fill(int slotRow, String people, String phone) {
        BookingFormActivity form = (BookingFormActivity) openMenu("BOOKING");
        RecyclerView rows = form.findViewById(R.id.bookingform_rvForm);
        holder(rows, 1).itemView.findViewById(R.id.spform_select_btn).performClick();
        choose(form, slotRow);
        ((EditText) holder(rows, 2).itemView.findViewById(R.id.spform_input_edt)).setText(people);
        ((EditText) holder(rows, 3).itemView.findViewById(R.id.spform_input_edt)).setText(phone);
        return form;
    }

    private static String text(BookingEsitoActivity esito, int id) {
        return ((TextView) esito.findViewById(id)).getText().toString();
    }

    @Test
    public void bookingTakesTheSlot() {
        // free slots: [15 marzo] 10:00, 16:00, [16 marzo] 10:00, 17:00 (11:00 is taken)
        BookingFormActivity form = fill(2, "4", "3331234567"); // 16:00
        assertEquals("20260315T1600", ((Button) holder((RecyclerView) form.findViewById(R.id.bookingform_rvForm), 1)
                .itemView.findViewById(R.id.spform_select_btn)).getText().toString());
        form.findViewById(R.id.bookingform_btnConferma).performClick();
        waitForHost();

        Map<String, String> booking = HostServer.store().find("booking", "dataora", "20260315T1600");
        assertEquals("mario.rossi", booking.get("login"));
        assertEquals("4", booking.get("persone"));
        BookingEsitoActivity esito = (BookingEsitoActivity) next();
        assertEquals("Prenotazione n. 2 confermata", text(esito, R.id.bookingesito_txtDescrEsito));
        assertEquals("Ti aspettiamo Domenica 15 marzo alle 16:00, 4 persone.", text(esito, R.id.bookingesito_txtMessaggio));

        // a new booking no longer offers 16:00
        esito.findViewById(R.id.bookingesito_btnNuovo).performClick();
        BookingFormActivity again = (BookingFormActivity) next();
        RecyclerView rows = again.findViewById(R.id.bookingform_rvForm);
        holder(rows, 1).itemView.findViewById(R.id.spform_select_btn).performClick();
        SelectActivity slots = choose(again, 3);
        // [15 marzo] 10:00, [16 marzo] 10:00, 17:00
        assertEquals(5, ((RecyclerView) slots.findViewById(R.id.select_rv)).getAdapter().getItemCount());
        assertEquals("20260316T1000", ((Button) holder(rows, 1).itemView.findViewById(R.id.spform_select_btn)).getText().toString());
    }

    @Test
    public void slotTakenMeanwhileIsRefusedByTheHost() {
        BookingFormActivity form = fill(1, "2", "3331234567"); // 15 marzo 10:00
        HostServer.store().insert("booking", hoststub.Store.row("id", "9", "login", "giulia.bianchi", "dataora", "20260315T1000"));
        form.findViewById(R.id.bookingform_btnConferma).performClick();
        waitForHost();
        BookingEsitoActivity esito = (BookingEsitoActivity) next();
        assertEquals(esito.getString(R.string.lbl_erroreope), text(esito, R.id.bookingesito_txtDescrEsito));
        assertEquals("Domenica 15 marzo alle 10:00 non è più disponibile", text(esito, R.id.bookingesito_txtMessaggio));
        assertEquals(View.INVISIBLE, esito.findViewById(R.id.bookingesito_btnNuovo).getVisibility());
    }

    @Test
    public void fieldTheHostRequiresIsRefused() {
        BookingFormActivity form = fill(1, "2", "3331234567");
        HostServer.store().find("bookingformfield", "AD_codice", "TBPRENOTAZIONE.NOTE").put("AD_param01", "S");
        form.findViewById(R.id.bookingform_btnConferma).performClick();
        waitForHost();
        BookingEsitoActivity esito = (BookingEsitoActivity) next();
        assertEquals("Campo obbligatorio mancante: Note", text(esito, R.id.bookingesito_txtMessaggio));
        assertTrue(HostServer.store().where("booking", "login", "mario.rossi").isEmpty());
    }
}
