/*
 * Tests booking against the stub host. fill() opens the form, picks a slot in the picker by row
 * index and types the people count and the phone into form rows 2 and 3. The picker's rows include
 * a header for each day, so with the free slots listed in the first test, row 1 is the first day's
 * 10:00, row 2 its 16:00, row 3 the second day's header, and rows 4 and 5 that day's 10:00 and
 * 17:00.
 */
package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import hoststub.HostServer;
import hoststub.Store;

import java.util.Map;

import org.junit.Test;

/**
 * The booking form: BOOKINGFORMLIST's rows, the date chosen among BOOKINGDATELIST's free slots,
 * BOOKINGREQUEST recorded by the host and shown on BookingEsitoActivity; a slot taken meanwhile comes back
 * as the host's message.
 */
public class BookingTest extends HostTestCase {

    private BookingFormActivity fill(int slotRow, String people, String phone) {
        BookingFormActivity form = (BookingFormActivity) openMenu("mario.rossi", "Dolce2024", "BOOKING");
        RecyclerView rows = form.findViewById(R.id.bookingform_rvForm);
        // Form row 1 is the slot field; tapping its button opens the slot picker.
        row(rows, 1).findViewById(R.id.spform_select_btn).performClick();
        chooseInSelectActivity(form, slotRow);
        ((EditText) row(rows, 2).findViewById(R.id.spform_input_edt)).setText(people);
        ((EditText) row(rows, 3).findViewById(R.id.spform_input_edt)).setText(phone);
        return form;
    }

    @Test
    public void bookingTakesTheSlot() {
        // free slots: [15 marzo] 10:00, 16:00, [16 marzo] 10:00, 17:00 (11:00 is taken)
        BookingFormActivity form = fill(2, "4", "3331234567"); // 16:00
        // The slot button shows the slot's raw key, not a formatted date.
        assertEquals("20260315T1600", text(row((RecyclerView) form.findViewById(R.id.bookingform_rvForm), 1), R.id.spform_select_btn));
        form.findViewById(R.id.bookingform_btnConferma).performClick();
        waitForHost();

        // The host stores the booking under the slot key, with the member and the people count.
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
        row(rows, 1).findViewById(R.id.spform_select_btn).performClick();
        SelectActivity slots = chooseInSelectActivity(again, 3);
        // [15 marzo] 10:00, [16 marzo] 10:00, 17:00
        assertEquals(5, ((RecyclerView) slots.findViewById(R.id.select_rv)).getAdapter().getItemCount());
        // With the first day's 16:00 gone, row 3 is now the second day's 10:00.
        assertEquals("20260316T1000", text(row(rows, 1), R.id.spform_select_btn));

        // a row used for a day's last slot (15 marzo 10:00), then for one that is not (16 marzo 10:00)
        RecyclerView list = slots.findViewById(R.id.select_rv);
        // One holder is bound first to row 1, now the first day's last slot, and then to row 3,
        // which is not a day's last slot. The checks show that the second bind sets the row's
        // backgrounds again instead of keeping the ones from the first bind.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        list.getAdapter().bindViewHolder(holder, 3);
        assertTrue(holder.itemView.getBackground() instanceof ColorDrawable);
        assertTrue(holder.itemView.findViewById(R.id.simplerow_paddedlayout).getBackground() instanceof LayerDrawable);
    }

    @Test
    public void slotTakenMeanwhileIsRefusedByTheHost() {
        BookingFormActivity form = fill(1, "2", "3331234567"); // 15 marzo 10:00
        // Another member takes the same slot after the form is filled and before it is confirmed,
        // so the host refuses at confirm time.
        HostServer.store().insert("booking", Store.row("id", "9", "login", "giulia.bianchi", "dataora", "20260315T1000"));
        form.findViewById(R.id.bookingform_btnConferma).performClick();
        waitForHost();
        BookingEsitoActivity esito = (BookingEsitoActivity) next();
        assertEquals(esito.getString(R.string.lbl_erroreope), text(esito, R.id.bookingesito_txtDescrEsito));
        assertEquals("Domenica 15 marzo alle 10:00 non è più disponibile", text(esito, R.id.bookingesito_txtMessaggio));
        // After a refusal the new booking button is hidden.
        assertEquals(View.INVISIBLE, esito.findViewById(R.id.bookingesito_btnNuovo).getVisibility());
    }
}
