/*
 * Checks the screens the app fills from the menu data that LOGIN returns: contacts, credits and
 * catalogue. Each test signs in as a seed user through openMenu and then reads the texts and views
 * on the screen that opened. Changes to HostServer.store() must be made before openMenu, because
 * the screens are built from the LOGIN reply. The web page test starts WebActivity directly, with
 * a WebParam extra, and drives its JavaScript bridge by hand.
 */
package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import hoststub.HostServer;

import it.nbf.sweetkissfidelity.webview.WebActivity;
import it.nbf.sweetkissfidelity.webview.WebParam;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The pages built from what LOGIN stored for the menu (contacts, info, catalogue) and the web page screen
 * loading an address.
 */
public class InfoPagesTest extends HostTestCase {

    @Test
    public void contactsShowTheCompanyWithLinks() {
        // openMenu signs in, taps the CONTACTS item and starts the screen that item opened; the
        // cast fails if any other screen came up.
        ContattiActivity contacts = (ContattiActivity) openMenu("mario.rossi", "Dolce2024", "CONTACTS");
        assertEquals("Contatti", text(contacts, R.id.intestazione_txtTitle));
        assertEquals("Sweet Kiss Pasticceria", text(contacts, R.id.contatti_lblRiga1));
        assertEquals("Via Roma 1, 20121 Milano", text(contacts, R.id.contatti_lblRiga2));
        TextView mail = contacts.findViewById(R.id.contatti_lblRiga4);
        assertEquals("info@sweetkiss.example", mail.getText().toString());
        // links[0] throws if the mail text carries no URLSpan, so this line also checks that a
        // link was attached at all.
        URLSpan[] links = ((Spanned) mail.getText()).getSpans(0, mail.length(), URLSpan.class);
        assertEquals("mailto:info@sweetkiss.example", links[0].getURL());
    }

    @Test
    public void contactsAddressWithoutAProvince() {
        HostServer.store().find("menu", "AD_codice", "CONTACTS").put("AD_param03", ""); // the address built from the company
        // The province is emptied on the company row the address is built from; setUpHost's reset
        // restores the seed before the next test.
        HostServer.store().find("company", "AD_AZI_anag", "S").put("AD_AZI_prov", "");
        ContattiActivity contacts = (ContattiActivity) openMenu("mario.rossi", "Dolce2024", "CONTACTS");
        // The expected text joins address, city, country and phone with newlines, and the phone
        // label comes from resources. There is a space after the number, and no line or gap is
        // left for the empty province.
        assertEquals("Via Roma 1\n20121 Milano\nIT\n" + contacts.getString(R.string.lbl_telcontatti) + " 02-1234567 \ninfo@sweetkiss.example",
                text(contacts, R.id.contatti_lblRiga2));
    }

    @Test
    public void infoShowsTheCreditsTexts() {
        InfoActivity info = (InfoActivity) openMenu("mario.rossi", "Dolce2024", "CREDITS");
        assertEquals("Informazioni", text(info, R.id.intestazione_txtTitle));
        assertEquals("Sweet Kiss Fidelity", text(info, R.id.info_lblRiga1));
        assertEquals("Versione 1.0", text(info, R.id.info_lblRiga2));
        assertEquals("© Sweet Kiss Pasticceria", text(info, R.id.info_lblRiga3));
    }

    @Test
    public void catalogueShowsItsImagesWithTheIndicator() {
        CatalogoActivity catalogue = (CatalogoActivity) openMenu("mario.rossi", "Dolce2024", "CATALOG");
        assertEquals("Catalogo dolci", text(catalogue, R.id.intestazione_txtTitle));
        ViewPager pager = catalogue.findViewById(R.id.catalogo_viewPager);
        // The pager's adapter holds one page for each catalogue image in the seed: three here.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, catalogue.findViewById(R.id.catalogo_indicator).getVisibility());
    }

    @Test
    public void webPageLoadsItsUrlAndReturnsThePageMessage() {
        // a page given without post data is loaded by its address
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        // WebParam's setters return the param itself, so the title and address chain straight into
        // the extra.
        intent.putExtra("WEBACTIVITY_PARAM", new WebParam().setTitle("Pagamento online").setUrl("https://pay.example.com/cart/42"));
        WebActivity web = start(WebActivity.class, intent);
        assertEquals("Pagamento online", text(web, R.id.intestazione_txtTitle));
        WebView view = web.findViewById(R.id.web_wv);
        // A param without post data must reach the WebView as a plain loadUrl of the address,
        // which the shadow records.
        assertEquals("https://pay.example.com/cart/42", shadowOf(view).getLastLoadedUrl());

        // the page calls window.JSBridge.showMessageInNative(...)
        ((WebActivity.JsBridge) shadowOf(view).getJavascriptInterface("JSBridge")).showMessageInNative("{\"action\":\"PROCESS\"}");
        // No looper run comes between the bridge call and this check, so the call must finish the
        // activity on its own.
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        WebParam back = shadowOf(web).getResultIntent().getParcelableExtra("WEBACTIVITY_PARAM");
        // The payload the page passed comes back unchanged in the result's WebParam.
        assertEquals("{\"action\":\"PROCESS\"}", back.getJsPayload());
    }
}
