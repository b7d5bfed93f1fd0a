/*
 * Checks the coupon list, coupon detail and info screens, and the presented-clients list against
 * the host stub's store. Tests prepare data by editing store rows before opening a screen, then
 * follow screens through next() and the requests the host recorded. They read the tab or client
 * code from a request's first value and the block number from its nbloc parameter. A count of 6 is
 * a block of five plus the trailing load-more row, which tapping replaces with the next block.
 * Error cases check that the host's message reaches a dialog and that the screen stays empty.
 */
package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import hoststub.HostServer;
import hoststub.Store;

import it.nbf.sweetkissfidelity.applibrary.CouponItem;
import it.nbf.sweetkissfidelity.applibrary.ReferenceItem;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The coupons (menu key COUPONLIST: COUPONLIST by tab and block, a coupon's detail with its QR code and
 * its COUPONGET info, back to the same tab) and the presented clients (REFERENZELIST).
 */
public class CouponTest extends HostTestCase {

    /**
     * Reads the title from the adapter's item rather than from a drawn row, so it works for any
     * position.
     */
    private static String couponTitle(ListView list, int position) {
        return ((CouponItem) list.getAdapter().getItem(position)).getTitle();
    }

    /**
     * Every coupon test except the empty-tab one uses this same user.
     */
    private CouponActivity openCoupons() {
        return (CouponActivity) openMenu("mario.rossi", "Dolce2024", "COUPONLIST");
    }

    @Test
    public void couponsByTabAndBlock() {
        CouponActivity coupons = openCoupons();
        ListView list = coupons.findViewById(R.id.lst_coupon);
        assertEquals("Da usare", text(coupons, R.id.coupon_btnFiltro1));
        // The first tab is requested with U; the second tab sends R.
        assertEquals("U", HostServer.lastRequest("COUPONLIST").v(1));
        // 6 coupons to use: a block of 5 and the "load more" row
        assertEquals(6, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Cornetto e cappuccino", text(first, R.id.couponrow_txtTitolo));
        assertEquals("€ 3,50", text(first, R.id.couponrow_txtDescr1));
        assertEquals(View.VISIBLE, first.findViewById(R.id.couponrow_txtDescr1).getVisibility());
        assertEquals("€ 2,50", text(first, R.id.couponrow_txtDescr2));
        assertEquals("Valido fino al 31/03/2026", text(first, R.id.couponrow_txtDescr3));

        // The load-more row at position 5 gives way to the sixth coupon, so the count stays 6 and
        // position 5 now holds a coupon.
        shadowOf(list).performItemClick(5);
        waitForHost();
        assertEquals("2", HostServer.lastRequest("COUPONLIST").param("nbloc"));
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Brioche al cioccolato", couponTitle(list, 5));

        coupons.findViewById(R.id.coupon_btnFiltro2).performClick();
        waitForHost();
        assertEquals("R", HostServer.lastRequest("COUPONLIST").v(1));
        // Switching tab restarts the list with the R coupons only.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Pasticcino omaggio", couponTitle(list, 0));
    }

    @Test
    public void reusedRowsShowTheirOwnCityAndDate() {
        // Blanking C002's city, province and validity date makes its row the empty-field case for
        // the reuse checks below.
        Map<String, String> c002 = HostServer.store().find("coupon", "codice", "C002");
        c002.put("citta", "");
        c002.put("prov", "");
        c002.put("validitautilizzoal", "");
        ListView list = openCoupons().findViewById(R.id.lst_coupon);
        View noCity = row(list, 1);
        assertEquals(View.INVISIBLE, noCity.findViewById(R.id.couponrow_txtCittaProv).getVisibility());
        // C002's row reused for C001 shows C001's city; C001's row reused for C002 shows no date of C001
        View reused = list.getAdapter().getView(0, noCity, list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.couponrow_txtCittaProv).getVisibility());
        assertEquals("Milano (MI)", text(reused, R.id.couponrow_txtCittaProv));
        // Here C001's row is redrawn for C002, whose blank date must clear the old text rather
        // than keep it.
        assertEquals("", text(list.getAdapter().getView(1, row(list, 0), list), R.id.couponrow_txtDescr3));
    }

    @Test
    public void couponDetailQrInfoAndBackToTab() {
        CouponActivity coupons = openCoupons();
        coupons.findViewById(R.id.coupon_btnFiltro2).performClick();
        waitForHost();
        // Opening a coupon closes the list, so the detail screen has to rebuild it on back.
        shadowOf((ListView) coupons.findViewById(R.id.lst_coupon)).performItemClick(0);
        assertTrue(coupons.isFinishing());

        CouponDetailActivity detail = (CouponDetailActivity) next();
        assertEquals("I miei coupon", text(detail, R.id.intestazione_txtTitle));
        assertEquals("Pasticcino omaggio", text(detail, R.id.coupondetail_txtTitolo));
        assertEquals("Un pasticcino in omaggio", text(detail, R.id.coupondetail_txtPrezzo));
        assertEquals("20144 Milano (MI)", text(detail, R.id.coupondetail_txtCittaProv));

        detail.findViewById(R.id.coupondetail_btnQRCode).performClick();
        Intent qr = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QRCodeActivity.class.getName(), qr.getComponent().getClassName());
        // The QR screen receives this code string, not the coupon code C003 that COUPONGET is sent
        // below.
        assertEquals("20000000000000000037", qr.getStringExtra("CODICE"));

        detail.findViewById(R.id.coupondetail_btnInfo).performClick();
        CouponInfoActivity info = (CouponInfoActivity) next();
        // The info screen asks the host for the coupon by its code.
        assertEquals("C003", HostServer.lastRequest("COUPONGET").v(1));
        assertEquals("Pasticcino omaggio", text(info, R.id.couponinfo_txtTitle));
        assertEquals("Un pasticcino in omaggio con una spesa di almeno 10 euro", text(info, R.id.couponinfo_txtDescr));
        // still to pick up (N): the pick-up range shows, the usage range does not
        assertEquals("dal 15/02/2026 al 15/03/2026", text(info, R.id.couponinfo_txtValiditaRitiro).toLowerCase());
        assertEquals(View.GONE, info.findViewById(R.id.couponinfo_txtValiditaUtilizzo).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.couponinfo_txtLblCondizioni).getVisibility());
        assertTrue(text(info, R.id.couponinfo_txtContatti).startsWith("Sweet Kiss Navigli\n"));

        // Going back from the detail reopens the list on the tab the coupon came from (R), not on
        // the first tab.
        detail.onBackPressed();
        CouponActivity back = (CouponActivity) next();
        assertEquals("I miei coupon", text(back, R.id.intestazione_txtTitle));
        assertEquals("R", HostServer.lastRequest("COUPONLIST").v(1));
        assertEquals("Pasticcino omaggio", couponTitle((ListView) back.findViewById(R.id.lst_coupon), 0));
    }

    @Test
    public void couponErrorsAndEmptyTab() {
        // This user has no coupons, so the empty label shows.
        CouponActivity empty = (CouponActivity) openMenu("giulia.bianchi", "Torta88", "COUPONLIST");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.coupon_lblEmpty).getVisibility());

        // a coupon that is not this user's: the host's application error is shown
        Intent info = new Intent(RuntimeEnvironment.getApplication(), CouponInfoActivity.class)
                .putExtra("TITOLO", "Cornetto e cappuccino").putExtra("CODICE", "C001");
        // Started directly with a coupon code of another user: the screen still opens, but its
        // description stays blank.
        CouponInfoActivity refused = start(CouponInfoActivity.class, info);
        assertEquals("Coupon non trovato", dialogMessage());
        assertEquals("", text(refused, R.id.couponinfo_txtDescr));
    }

    private ReferenzeActivity openReferences() {
        return (ReferenzeActivity) openMenu("mario.rossi", "Dolce2024", "REFERENZELIST");
    }

    @Test
    public void referencesInBlocksAndSubList() {
        ReferenzeActivity refs = openReferences();
        ListView list = refs.findViewById(R.id.lst_referenze);
        // The list is requested by the presenter's code, the same value the store's referenza rows
        // carry in presentatore.
        assertEquals("000100017", HostServer.lastRequest("REFERENZELIST").v(1));
        assertEquals(6, list.getAdapter().getCount());
        View first = row(list, 0);
        assertEquals("Giulia Bianchi", text(first, R.id.referenzerow_txtClienteDescr));
        assertEquals("3479876543 - giulia.bianchi@example.com", text(first, R.id.referenzerow_txtCellEmail));
        // The arrow marks a client who presented others in turn; tapping such a row opens a
        // sub-list.
        assertEquals(View.VISIBLE, first.findViewById(R.id.referenzerow_listItemArrow).getVisibility());

        shadowOf(list).performItemClick(5);
        waitForHost();
        assertEquals("2", HostServer.lastRequest("REFERENZELIST").param("nbloc"));
        // As with coupons, block 2 replaces the load-more row, and the count stays 6.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Marco Viola", ((ReferenceItem) list.getAdapter().getItem(5)).getDescription());

        // Giulia presented a client in turn: her row opens her list
        shadowOf(list).performItemClick(0);
        // The sub-list is titled with the client's name, and its request carries that client's
        // code.
        ReferenzeActivity sub = (ReferenzeActivity) next();
        assertEquals("Giulia Bianchi", text(sub, R.id.intestazione_txtTitle));
        assertEquals("000100025", HostServer.lastRequest("REFERENZELIST").v(1));
        ListView subList = sub.findViewById(R.id.lst_referenze);
        assertEquals(1, subList.getAdapter().getCount());
        assertEquals("Elena Rosa", ((ReferenceItem) subList.getAdapter().getItem(0)).getDescription());
    }

    @Test
    public void referencesHostError() {
        // a row the host cannot read: the host's own error reaches the screen with its code
        HostServer.store().table("referenza").add(0, Store.row("presentatore", "000100017", "clientedescr", "Senza carta"));
        // With the bad row first in the table, the very first block request fails.
        ReferenzeActivity refs = openReferences();
        String message = dialogMessage();
        assertTrue(message, message.startsWith("Errore interno del server"));
        assertTrue(message, message.contains("0099"));
        // After the error the list never gets an adapter.
        assertEquals(null, ((ListView) refs.findViewById(R.id.lst_referenze)).getAdapter());
    }
}
