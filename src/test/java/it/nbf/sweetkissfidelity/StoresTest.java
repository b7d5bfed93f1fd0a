package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hoststub.HostServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The stores list (PDVLIST): from the menu, its blocks, a filter tab, a store's detail and back to the
 * list with its tab restored.
 */
public class StoresTest extends StoresTestCase {

    private static String rowText(ListView list, int position) {
        TextView t = (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.pdvrow_txtPdvTesto01);
        return t.getText().toString();
    }

    private PdvActivity openStores() {
        return (PdvActivity) openMenu("PDVLIST");
    }

    @Test
    public void listFilterDetailAndBack() {
        PdvActivity pdv = openStores();
        ListView list = pdv.findViewById(R.id.lst_pdv);
        // first block of 5 + the "load more" row
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Sweet Kiss Milano Centro", rowText(list, 0));
        assertEquals("Laboratori", ((Button) pdv.findViewById(R.id.pdv_btnFiltro4)).getText().toString());

        shadowOf(list).performItemClick(5);
        waitForHost();
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("2", HostServer.lastRequest("PDVLIST").param("nbloc"));

        pdv.findViewById(R.id.pdv_btnFiltro2).performClick(); // Preferiti
        waitForHost();
        assertEquals("S", HostServer.lastRequest("PDVLIST").v(4));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Sweet Kiss Torino", rowText(list, 1));

        shadowOf(list).performItemClick(1);
        assertTrue(pdv.isFinishing());
        PdvDetailActivity detail = (PdvDetailActivity) next();
        assertEquals("Punto vendita", ((TextView) detail.findViewById(R.id.intestazione_txtTitle)).getText().toString());
        assertEquals("Sweet Kiss Torino", ((TextView) detail.findViewById(R.id.pdvdett_txtRagSoc)).getText().toString());
        assertEquals("Via Po 15\n10123 Torino (TO)\nItalia", ((TextView) detail.findViewById(R.id.pdvdett_txtIndirizzo)).getText().toString());
        assertEquals("Preferito", ((TextView) detail.findViewById(R.id.pdvdett_lblPref)).getText().toString());

        detail.findViewById(R.id.pdvdett_btnChiama).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:011 555666", dial.getData().toString());

        detail.onBackPressed();
        PdvActivity back = (PdvActivity) next();
        ListView list2 = back.findViewById(R.id.lst_pdv);
        assertEquals("S", HostServer.lastRequest("PDVLIST").v(4));
        assertEquals(2, list2.getAdapter().getCount());
    }
}
