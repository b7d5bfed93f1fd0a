/*
 * Walks the order screens in Robolectric against the host stub. Product quantities come first,
 * then shipping way, time slot, payment and form. Each screen is opened by tapping a row in the
 * previous screen's RecyclerView and fetched with next(). The helpers chain these steps (add,
 * tapRow, toForm, confirm) so a test can jump straight to the form. Tests then check the
 * ORDERDATELIST, ORDERFORMLIST and ORDERREQUEST fields and the order rows the store keeps. One
 * test swaps in a WebView shadow that records postUrl, so an online payment's POST can be read
 * back. It then feeds the page's JavaScript bridge a reply to reach the result screen.
 */
package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import hoststub.HostServer;
import hoststub.Store;

import it.nbf.sweetkissfidelity.ordini.OrderDateListActivity;
import it.nbf.sweetkissfidelity.ordini.OrderFormActivity;
import it.nbf.sweetkissfidelity.ordini.OrderMenuActivity;
import it.nbf.sweetkissfidelity.ordini.OrderPaymentListActivity;
import it.nbf.sweetkissfidelity.ordini.OrderRequestEsitoActivity;
import it.nbf.sweetkissfidelity.ordini.OrderShippingActivity;
import it.nbf.sweetkissfidelity.webview.WebActivity;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The order flow (menu key ORDER): products -> shipping -> time -> payment -> form -> ORDERREQUEST -> result,
 * and the rules it rests on.
 */
public class OrderTest extends HostTestCase {

    /** ShadowWebView keeps no postUrl call: this one keeps the last address and data posted. */
    @Implements(WebView.class)
    public static class ShadowPostingWebView extends ShadowWebView {
        /**
         * Both stay null until postUrl is called.
         */
        String postedUrl;
        byte[] postedData;

        /**
         * The page is never actually loaded, so getLastLoadedUrl stays null; the payment test
         * relies on that to show the data went by POST.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    /** Adds quantities on the product screen (adapter positions: 0 Torte, 1 T01, 2 T02, 3 Pasticceria, 4 P01, 5 P02). */
    private static void add(OrderMenuActivity menu, int... positions) {
        // Each position is pressed once, and repeating a position adds one more of that product:
        // add(menu, 1, 4, 4) gives T01x1 and P01x2, quantity 3. Positions 0 and 3 are section
        // headers.
        RecyclerView products = menu.findViewById(R.id.ordermenu_productlist);
        for (int p : positions) {
            row(products, p).findViewById(R.id.orderrow_btnplus).performClick();
        }
    }

    /**
     * Clicks the given view inside the row and returns whatever activity that started. When
     * nothing starts, next() is null, which other tests check.
     */
    private Activity tapRow(Activity screen, int listId, int position, int clickId) {
        row((RecyclerView) screen.findViewById(listId), position).findViewById(clickId).performClick();
        return next();
    }

    /** From the product screen to the form: the shipping, time and payment rows at those positions. */
    private OrderFormActivity toForm(OrderMenuActivity menu, int shipping, int time, int payment) {
        // The three positions index, in turn, the shipping list, the time list and the payment
        // list.
        menu.findViewById(R.id.ordermenu_txtAvanti).performClick();
        Activity ways = next();
        Activity times = tapRow(ways, R.id.ordershipping_rv, shipping, R.id.rowtitledescriptioncheck_mainlayout);
        Activity pays = tapRow(times, R.id.orderdatelist_rv, time, R.id.simplerow_mainlayout);
        return (OrderFormActivity) tapRow(pays, R.id.orderpaymentlist_rv, payment, R.id.rowtitledescriptioncheck_mainlayout);
    }

    /** Presses Conferma and answers yes to the question. */
    private void confirm(OrderFormActivity form) {
        // The question dialog appears only after the looper runs. waitForHost lets the
        // ORDERREQUEST reply be handled before the caller asserts.
        form.findViewById(R.id.orderform_btnConferma).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForHost();
    }

    @Test
    public void orderGoesFromProductsToTheResult() {
        OrderMenuActivity menu = (OrderMenuActivity) openMenu("mario.rossi", "Dolce2024", "ORDER");
        RecyclerView products = menu.findViewById(R.id.ordermenu_productlist);
        assertEquals("Torta della nonna", text(row(products, 1), R.id.orderrow_name));
        add(menu, 1, 4, 4);
        assertEquals("3", text(menu, R.id.ordermenu_totquantity));

        menu.findViewById(R.id.ordermenu_txtAvanti).performClick();
        OrderShippingActivity ways = (OrderShippingActivity) next();
        assertEquals("Consegna", text(ways, R.id.intestazione_txtTitle));
        View delivery = row((RecyclerView) ways.findViewById(R.id.ordershipping_rv), 1);
        // The delivery row shows the cart total, 39,50 €, which the store later keeps as 3950.
        assertEquals("Totale ordine 39,50 €", text(delivery, R.id.rowtitledescriptioncheck_txtRiga2));
        OrderDateListActivity times = (OrderDateListActivity) tapRow(ways, R.id.ordershipping_rv, 1, R.id.rowtitledescriptioncheck_mainlayout);
        // Product codes and their quantities go as parallel pipe-separated lists: T01 with 1 and
        // P01 with 2.
        assertEquals("T01|P01", HostServer.lastRequest("ORDERDATELIST").v(1));
        assertEquals("1|2", HostServer.lastRequest("ORDERDATELIST").v(2));
        // Position 0 is the date title, so position 1 is the first slot under it.
        assertEquals("19:00 - 20:00", text(row((RecyclerView) times.findViewById(R.id.orderdatelist_rv), 1), R.id.simplerow_txt));
        OrderPaymentListActivity pays = (OrderPaymentListActivity) tapRow(times, R.id.orderdatelist_rv, 1, R.id.simplerow_mainlayout);
        OrderFormActivity form = (OrderFormActivity) tapRow(pays, R.id.orderpaymentlist_rv, 0, R.id.rowtitledescriptioncheck_mainlayout);
        // The payment at position 0 sends the code CON in field 5; the result message names it as
        // payment on delivery.
        assertEquals("CON", HostServer.lastRequest("ORDERFORMLIST").v(5));

        confirm(form);
        OrderRequestEsitoActivity result = (OrderRequestEsitoActivity) next();
        assertEquals("Ordine n. 1 registrato", text(result, R.id.orderrequestesito_txtDescrEsito));
        assertEquals("Consegna a domicilio: Martedì 15 dicembre, 19:00 - 20:00. Totale 39,50 € (Pagamento alla consegna).",
                text(result, R.id.orderrequestesito_txtMessaggio));
        assertEquals("Nuovo ordine", text(result, R.id.orderrequestesito_btnNuovo));
        Map<String, String> order = HostServer.store().find("order", "id", "1");
        // The store keeps the articles as comma-separated "code x quantity" pairs and the total in
        // cents. Form data is kept as semicolon-separated ORD#FIELD=value pairs, where an empty
        // note still appears with an empty value.
        assertEquals("T01x1,P01x2", order.get("articoli"));
        assertEquals("3950", order.get("totale"));
        assertEquals("ORD#NOME=Mario;ORD#CELL=3331234567;ORD#INDIRIZZO=Via Roma 1;ORD#NOTE=", order.get("dati"));
    }

    @Test
    @Config(shadows = ShadowPostingWebView.class)
    public void onlinePaymentPostsThePageAndShowsItsOutcome() {
        OrderMenuActivity menu = (OrderMenuActivity) openMenu("mario.rossi", "Dolce2024", "ORDER");
        add(menu, 2);
        // One T02, shipping 0, time 1 and payment 1, the payment that goes through a web page.
        OrderFormActivity form = toForm(menu, 0, 1, 1);
        confirm(form);
        WebActivity web = (WebActivity) next();
        WebView view = web.findViewById(R.id.web_wv);
        ShadowPostingWebView page = Shadow.extract(view);
        assertEquals("https://app.loyalty-host.example:9443/pagamento", page.postedUrl);
        // The POST body carries the order number and the amount in cents, like the stored total.
        // Until the page answers, the order stays DA_PAGARE.
        assertEquals("ordine=1&importo=2200", new String(page.postedData, StandardCharsets.UTF_8));
        assertNull(page.getLastLoadedUrl());
        assertEquals("DA_PAGARE", HostServer.store().find("order", "id", "1").get("stato"));

        // the page answers through its JavaScript bridge
        ((WebActivity.JsBridge) page.getJavascriptInterface("JSBridge"))
                .showMessageInNative("{\"action\":\"PROCESS\",\"customerName\":\"Pagamento riuscito\",\"balanceR\":\"362\"}");
        assertTrue(web.isFinishing());
        shadowOf(form).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        OrderRequestEsitoActivity result = (OrderRequestEsitoActivity) next();
        assertEquals("Pagamento riuscito", text(result, R.id.orderrequestesito_txtDescrEsito));
        // The balanceR value from the page's reply is saved under the first card's balance
        // preference key.
        assertEquals("362", result.getPreferences().getString("pref_clientesaldor00", ""));
    }

    @Test
    public void fullTimesAndUnreachedMinimumCannotBeChosen() {
        // another customer's order has taken the only place at 17:00 on the 14th
        HostServer.store().insert("order", Store.row("id", "1", "login", "giulia.bianchi", "orario", "RIT-20261214-17"));
        OrderMenuActivity menu = (OrderMenuActivity) openMenu("mario.rossi", "Dolce2024", "ORDER");
        add(menu, 4);
        menu.findViewById(R.id.ordermenu_txtAvanti).performClick();
        OrderShippingActivity ways = (OrderShippingActivity) next();
        RecyclerView rows = ways.findViewById(R.id.ordershipping_rv);
        // A single P01 stays under the delivery minimum: the row shows the minimum, and tapping it
        // starts nothing.
        assertEquals("Ordine minimo 20,00 €", text(row(rows, 1), R.id.rowtitledescriptioncheck_txtRiga2));
        row(rows, 1).findViewById(R.id.rowtitledescriptioncheck_mainlayout).performClick();
        assertNull(next());

        OrderDateListActivity times = (OrderDateListActivity) tapRow(ways, R.id.ordershipping_rv, 0, R.id.rowtitledescriptioncheck_mainlayout);
        RecyclerView slots = times.findViewById(R.id.orderdatelist_rv);
        // Lunedì: 10:00 only; Martedì: 10:00
        assertEquals(4, slots.getAdapter().getItemCount());
        assertEquals("10:00 - 11:00", text(row(slots, 1), R.id.simplerow_txt));
        assertEquals("Martedì 15 dicembre", text(row(slots, 2), R.id.simpletitlerow_txt));
    }

    @Test
    public void emptyRequiredFieldAndTakenTimeAreRefused() {
        OrderMenuActivity menu = (OrderMenuActivity) openMenu("mario.rossi", "Dolce2024", "ORDER");
        add(menu, 1);
        // Pickup, the time at position 4 and the payment at position 0 lead to the form.
        OrderFormActivity form = toForm(menu, 0, 4, 0);
        RecyclerView fields = form.findViewById(R.id.orderform_rvForm);
        ((EditText) row(fields, 1).findViewById(R.id.spform_input_edt)).setText("");
        confirm(form);
        assertEquals("Il campo Nome è obbligatorio.\n", dialogMessage());
        assertNull(HostServer.lastRequest("ORDERREQUEST"));

        // meanwhile the last place of that time goes to someone else: the host refuses the order
        ((EditText) row(fields, 1).findViewById(R.id.spform_input_edt)).setText("Mario");
        // Two orders now hold the chosen time, so the host refuses the order with its own message
        // and no result screen opens.
        HostServer.store().insert("order", Store.row("id", "1", "login", "giulia.bianchi", "orario", "RIT-20261215-10"));
        HostServer.store().insert("order", Store.row("id", "2", "login", "luca.verdi", "orario", "RIT-20261215-10"));
        confirm(form);
        assertEquals("L'orario scelto non è più disponibile", dialogMessage());
        assertNull(next());
    }

    @Test
    public void emptyProductListShowsNoTotals() {
        // With the product table emptied, the list has no rows and the quantity bar is made
        // INVISIBLE rather than GONE.
        HostServer.store().table("orderitem").clear();
        OrderMenuActivity menu = (OrderMenuActivity) openMenu("mario.rossi", "Dolce2024", "ORDER");
        assertEquals(0, ((RecyclerView) menu.findViewById(R.id.ordermenu_productlist)).getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.ordermenu_llquantity).getVisibility());
        // Avanti with an empty cart stays here
        menu.findViewById(R.id.ordermenu_txtAvanti).performClick();
        assertNull(next());
    }

    @Test
    public void avantiBeforeTheProductsArriveStaysHere() {
        ((FidelityBaseActivity) loginAs("mario.rossi", "Dolce2024")).openMenuItemByCode("ORDER");
        Intent order = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // the ORDERITEMLIST reply has not been handled yet
        OrderMenuActivity menu = Robolectric.buildActivity(OrderMenuActivity.class, order).setup().get();
        // Avanti is pressed before any products exist, so nothing opens. Once waitForHost has
        // handled the reply, a product can be added and Avanti reaches the shipping screen.
        menu.findViewById(R.id.ordermenu_txtAvanti).performClick();
        waitForHost();
        assertNull(next());
        add(menu, 1);
        menu.findViewById(R.id.ordermenu_txtAvanti).performClick();
        assertTrue(next() instanceof OrderShippingActivity);
    }
}
