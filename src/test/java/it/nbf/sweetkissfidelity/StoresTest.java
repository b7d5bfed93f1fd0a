/*
 * Robolectric tests of the store screens, run against HostServer. Each test opens a menu entry
 * through the base class, clicks views and calls waitForHost where a host reply is expected. It
 * then checks both the views shown and the parameters of the last PDVLIST request the server
 * recorded. The list test walks through paging, a filter tab, the search, a store's detail and the
 * way back. The other tests cover a reconfigured tab set, an empty search, the nearby tab with and
 * without a location, the single-store page reached from the menu, and marker placement on the
 * map. next() is called right after the click that starts a screen, so the order of clicks and
 * next() calls matters.
 */
package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import hoststub.HostServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The stores (PDVLIST): the list from the menu with its blocks, a filter tab and the search, a store's
 * detail and back to the list as it was; the nearby tab; the detail page of the menu; the map.
 */
public class StoresTest extends HostTestCase {

    /**
     * Opens the menu entry PDVLIST with the test credentials; the cast holds because that entry
     * starts a PdvActivity.
     */
    private PdvActivity openStores() {
        return (PdvActivity) openMenu("mario.rossi", "Dolce2024", "PDVLIST");
    }

    @Test
    public void listFilterDetailAndBack() {
        PdvActivity pdv = openStores();
        ListView list = pdv.findViewById(R.id.lst_pdv);
        // first block of 5 + the "load more" row
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Sweet Kiss Milano Centro", text(row(list, 0), R.id.pdvrow_txtPdvTesto01));
        assertEquals("Laboratori", text(pdv, R.id.pdv_btnFiltro4));

        // Position 5 is the load-more row. The count going from 6 to 7, with nbloc "2" on the last
        // request, shows that the second block was asked for and appended.
        shadowOf(list).performItemClick(5);
        waitForHost();
        assertEquals(7, list.getAdapter().getCount());
        assertEquals("2", HostServer.lastRequest("PDVLIST").param("nbloc"));

        pdv.findViewById(R.id.pdv_btnFiltro2).performClick(); // Preferiti
        waitForHost();
        // After the Preferiti tab the list request carries "S" in v04, and the list narrows to two
        // rows.
        assertEquals("S", HostServer.lastRequest("PDVLIST").v(4));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Sweet Kiss Torino", text(row(list, 1), R.id.pdvrow_txtPdvTesto01));
        ((EditText) pdv.findViewById(R.id.pdv_txtSearchText)).setText("tori");
        // The search is sent on the button click. Its text travels as v02 together with the tab
        // still selected, which leaves one store.
        pdv.findViewById(R.id.pdv_btnSearch).performClick();
        waitForHost();
        assertEquals(1, list.getAdapter().getCount());

        // Opening a detail finishes the list activity, so the list's state can only come back
        // through the detail's back action.
        shadowOf(list).performItemClick(0);
        assertTrue(pdv.isFinishing());
        PdvDetailActivity detail = (PdvDetailActivity) next();
        assertEquals("Punto vendita", text(detail, R.id.intestazione_txtTitle));
        assertEquals("Sweet Kiss Torino", text(detail, R.id.pdvdett_txtRagSoc));
        // The address is built one item per line: street, then postal code with city and province,
        // then country.
        assertEquals("Via Po 15\n10123 Torino (TO)\nItalia", text(detail, R.id.pdvdett_txtIndirizzo));
        assertEquals("Preferito", text(detail, R.id.pdvdett_lblPref));

        // The call button starts an ACTION_DIAL intent with the store's phone as a tel: URI, read
        // from the application's queue of started activities.
        detail.findViewById(R.id.pdvdett_btnChiama).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:011 555666", dial.getData().toString());

        // Back starts a fresh PdvActivity rather than resuming the finished one. That activity
        // restores the search text and resends both the tab flag (v04) and the search (v02), so
        // the searched store is again the first row.
        detail.onBackPressed();
        PdvActivity back = (PdvActivity) next();
        ListView backList = back.findViewById(R.id.lst_pdv);
        assertEquals("tori", text(back, R.id.pdv_txtSearchText));
        assertEquals("S", HostServer.lastRequest("PDVLIST").v(4));
        assertEquals("tori", HostServer.lastRequest("PDVLIST").v(2));
        assertEquals("Sweet Kiss Torino", text(row(backList, 0), R.id.pdvrow_txtPdvTesto01));
    }

    @Test
    public void sixTabsAndNoTextColour() {
        // six tabs for five buttons; the host sends no text colour (the rows' arrow takes the default)
        HostServer.store().find("menuparam", "AD_codice", "PDVLIST").put("AD_param02", "00|01|02|03|04|05");
        HostServer.store().find("menuparam", "AD_codice", "PDVLIST").put("AD_param03", "Tutti|Preferiti|Vicini|Laboratori|Bar|Gelaterie");
        HostServer.store().first("look").put("AD_GRAF_fc02", "");
        PdvActivity pdv = openStores();
        // The fifth button takes the fifth label. The first block, its load-more row and the
        // favourites flag behave as in the default setup.
        assertEquals("Bar", text(pdv, R.id.pdv_btnFiltro5));
        ListView list = pdv.findViewById(R.id.lst_pdv);
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Sweet Kiss Milano Centro", text(row(list, 0), R.id.pdvrow_txtPdvTesto01));
        pdv.findViewById(R.id.pdv_btnFiltro2).performClick();
        waitForHost();
        assertEquals("S", HostServer.lastRequest("PDVLIST").v(4));
    }

    @Test
    public void searchWithoutResultShowsEmptyLabel() {
        PdvActivity pdv = openStores();
        ((EditText) pdv.findViewById(R.id.pdv_txtSearchText)).setText("Venezia");
        pdv.findViewById(R.id.pdv_btnSearch).performClick();
        waitForHost();
        // The text goes to the host as v02. An unknown city gives zero adapter rows, so no
        // load-more row either, and the empty label becomes visible.
        assertEquals("Venezia", HostServer.lastRequest("PDVLIST").v(2));
        assertEquals(0, ((ListView) pdv.findViewById(R.id.lst_pdv)).getAdapter().getCount());
        assertEquals(View.VISIBLE, pdv.findViewById(R.id.pdv_lblEmpty).getVisibility());
    }

    @Test
    public void nearbyTabUsesThePosition() {
        // Both location permissions are granted before the screen opens, so the nearby tab can
        // read a position.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        PdvActivity pdv = openStores();

        // no position known: the host's application error is shown
        pdv.findViewById(R.id.pdv_btnFiltro3).performClick(); // Vicini
        waitForHost();
        assertEquals("Posizione non disponibile: attiva la localizzazione", dialogMessage());

        // A network fix at 45.4600, 9.1850 is set as the last known location. The request's lat
        // comes out as "45.46", without the trailing zeros.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(45.4600);
        here.setLongitude(9.1850);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        pdv.findViewById(R.id.pdv_btnFiltro3).performClick();
        waitForHost();
        assertEquals("45.46", HostServer.lastRequest("PDVLIST").param("lat"));
        ListView list = pdv.findViewById(R.id.lst_pdv);
        assertEquals(3, list.getAdapter().getCount()); // Milano Centro, Navigli, Monza
        assertEquals("Sweet Kiss Milano Centro", text(row(list, 0), R.id.pdvrow_txtPdvTesto01));
        // The third row's distance uses a comma as decimal separator with one decimal digit.
        assertEquals("a 15,5 km", text(row(list, 2), R.id.pdvrow_txtPdvTesto03));

        // the position asked of each provider (gps, then network) ends with its next fix
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        shadowOf(lm).simulateLocation(gps);
        shadowOf(lm).simulateLocation(here);
        // Running the main looper delivers the simulated fixes; an empty listener list shows that
        // both provider requests were removed.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void detailFromTheMenuAsksForItsStore() {
        // The PDV entry opens a single store's detail directly. PDVLIST v01 carries the store code
        // from the entry's AD_param01, "1" by default.
        PdvDetailActivity detail = (PdvDetailActivity) openMenu("mario.rossi", "Dolce2024", "PDV");
        assertEquals("1", HostServer.lastRequest("PDVLIST").v(1));
        assertEquals("Il nostro negozio", text(detail, R.id.intestazione_txtTitle));
        assertEquals("Sweet Kiss Milano Centro", text(detail, R.id.pdvdett_txtRagSoc));
        // Phone, fax, email and VAT number are joined one per line, with their prefixes.
        assertEquals("Tel. 02 1234567\nFax 02 1234568\nmilano@sweetkiss.example\nP.IVA 01234567890",
                text(detail, R.id.pdvdett_txtContatti));
        // The route button opens a geo: URI that uses the store's coordinates both as the centre
        // and as the query.
        detail.findViewById(R.id.pdvdett_btnPercorso).performClick();
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("geo:45.4642,9.1900?q=45.4642,9.1900", route.getData().toString());
        // This store sends no handle for the first social button, so that button is hidden. The
        // messaging button opens an https link built from the store's number.
        assertEquals(View.GONE, detail.findViewById(R.id.pdvdett_btnTwitter).getVisibility());
        detail.findViewById(R.id.pdvdett_btnWhatsapp).performClick();
        assertEquals("https://wa.me/393331112222", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // a store the host doesn't know: the page shows none, not the one stored before
        HostServer.store().find("menuparam", "AD_codice", "PDV").put("AD_param01", "99");
        PdvDetailActivity unknown = (PdvDetailActivity) openMenu("mario.rossi", "Dolce2024", "PDV");
        // v01 follows the changed AD_param01.
        assertEquals("99", HostServer.lastRequest("PDVLIST").v(1));
        assertEquals(View.GONE, unknown.findViewById(R.id.pdvdett_txtRagSoc).getVisibility());
    }

    @Test
    public void mapPlacesEveryStoreAndOpensItsDetail() {
        // The area is measured and laid out at 1000 by 1000 px by hand, so the markers have a real
        // size to be placed in before their positions are read.
        MappaActivity map = (MappaActivity) openMenu("mario.rossi", "Dolce2024", "MAP");
        FrameLayout area = map.findViewById(R.id.mappa_area);
        area.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        area.layout(0, 0, 1000, 1000);
        assertEquals(7, area.getChildCount()); // both blocks of PDVLIST
        assertEquals("2", HostServer.lastRequest("PDVLIST").param("nbloc")); // no request past the last block
        View milano = marker(area, "Sweet Kiss Milano Centro");
        View torino = marker(area, "Sweet Kiss Torino");
        View catania = marker(area, "Sweet Kiss Catania");
        // x grows eastward and y grows southward: the western store lies left of the central one,
        // and the south-eastern store lies right of and below it.
        assertTrue(torino.getX() < milano.getX());
        assertTrue(catania.getX() > milano.getX());
        assertTrue(catania.getY() > milano.getY());
        // The southernmost marker's top sits at 1000 minus its height, within 0.5 px, so the
        // lowest latitude reaches the bottom edge.
        assertEquals(1000f - catania.getHeight(), catania.getY(), 0.5f); // the southernmost store is at the bottom

        catania.performClick();
        PdvDetailActivity detail = (PdvDetailActivity) next();
        assertEquals("Sweet Kiss Catania", text(detail, R.id.pdvdett_txtRagSoc));
        // For a detail opened from the map, the test only checks that back finishes the detail.
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    /**
     * Returns the first child whose text equals the name. Every child is cast to TextView, and an
     * AssertionError is thrown when none matches.
     */
    private static View marker(FrameLayout area, String name) {
        for (int i = 0; i < area.getChildCount(); i++) {
            if (((TextView) area.getChildAt(i)).getText().toString().equals(name)) {
                return area.getChildAt(i);
            }
        }
        throw new AssertionError("no marker " + name);
    }
}
