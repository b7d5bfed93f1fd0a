/*
 * Tests the card screen with Robolectric's native graphics, so bitmaps hold real pixels. Balances
 * are checked by comparing the shown image with renderDigitsBitmap output for the expected text,
 * and the QR code is read back with ZXing. Adding a card runs from the card screen's chooser
 * dialog to CardAddActivity, RiepilogoCardAddActivity and EsitoCardAddActivity. Between steps the
 * tests change the stub store to stand for a purchase at the till, a refused PIN or a dropped
 * connection. A camera frame set through CameraFrames feeds the scanner, and clearCamera clears it
 * after each test.
 */
package it.nbf.sweetkissfidelity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;

import devicestub.CameraFrames;

import hoststub.HostServer;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The card screen (menu key CARD): balances from the login reply and CARDSALDO, the offline card, adding a
 * card (CardAddActivity, RiepilogoCardAddActivity, EsitoCardAddActivity, CLIENTECARDADD) and the QR code
 * screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardTest extends HostTestCase {

    /**
     * Clears the frame after every test, so a frame set by one test never reaches another test's
     * scanner.
     */
    @After
    public void clearCamera() {
        CameraFrames.setFrame(null);
    }

    private CardActivity openCard() {
        return (CardActivity) openMenu("mario.rossi", "Dolce2024", "CARD");
    }

    /**
     * Expects the ImageView to hold a BitmapDrawable; any other drawable throws
     * ClassCastException.
     */
    private static Bitmap image(Activity screen, int id) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
    }

    /**
     * Copies the bitmap's ARGB pixels into an int array, with a row stride equal to the width, and
     * lets MultiFormatReader try every format it supports. When no code is found the reader throws
     * and the test fails.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void cardShowsBalancesAndRefreshes() throws Exception {
        CardActivity card = openCard();
        assertEquals("La mia carta", text(card, R.id.intestazione_txtTitle));
        assertEquals("Saldo punti", text(card, R.id.carddetail_lblSaldo1));
        assertEquals("Ultimo movimento 28/02/2026", text(card, R.id.carddetail_lblDescrSaldo1));
        assertEquals("Credito", text(card, R.id.carddetail_lblSaldo2));
        // balances drawn with the digit images: 340 points, € 12,50 credit
        assertTrue(image(card, R.id.carddetail_imgSaldo1).sameAs(card.renderDigitsBitmap("340", true, "")));
        // sameAs compares pixel by pixel; the third argument is "" for points and "CUR" for the
        // currency balance.
        assertTrue(image(card, R.id.carddetail_imgSaldo2).sameAs(card.renderDigitsBitmap("€ 12,50", true, "CUR")));
        // one card only: no arrows; the back of the card carries its barcode
        assertEquals(View.GONE, card.findViewById(R.id.carddetail_bottomLayout).getVisibility());
        // The back of the card has an image, the card's barcode.
        assertNotNull(((ImageView) card.findViewById(R.id.cardretro_imgCardRetro)).getDrawable());

        // a purchase at the till changes the card on the host; the refresh button asks CARDSALDO
        Map<String, String> row = HostServer.store().find("card", "idcard", "000100017");
        // Changing the store row directly stands for a purchase made away from the app.
        row.put("saldor", "415");
        row.put("datalastr", "02/03/2026");
        // The refresh handler is called directly, with no view, in place of a tap on the header
        // button.
        card.onRefreshHeaderButtonClick(null);
        waitForHost();
        // The redrawn image shows the new balance, not the one from sign-in.
        assertTrue(image(card, R.id.carddetail_imgSaldo1).sameAs(card.renderDigitsBitmap("415", true, "")));
        assertEquals("Ultimo movimento 02/03/2026", text(card, R.id.carddetail_lblDescrSaldo1));
    }

    @Test
    public void balanceRowsFromParamsOrServiceDefault() {
        // a first balance row without a value: the rows after it are still drawn
        HostServer.store().find("menuparam", "AD_codice", "CARD").put("AD_param04",
                "S|2|*Saldo punti**|[SALDOP]*Credito*Ultimo movimento [DATALASTP]*CUR");
        CardActivity card = openCard();
        // The second label and image are still drawn, even though the first balance row was given
        // no value.
        assertEquals("Credito", text(card, R.id.carddetail_lblSaldo2));
        assertTrue(image(card, R.id.carddetail_imgSaldo2).sameAs(card.renderDigitsBitmap("€ 12,50", true, "CUR")));

        // the screen opened without PARAM04 after a two-card PARAM04 was stored: the service's default rows
        HostServer.store().find("service", "idserv", "10001").put("tiposerv", "R");
        // A two-card PARAM04 is stored first, so the plain screen opened below could pick it up if
        // it fell back to it.
        HostServer.store().find("menuparam", "AD_codice", "CARD").put("AD_param04",
                "S|2|[SALDOR]*Saldo punti**|[SALDOP]*Credito**CUR#S|1|[SALDOR]*Punti carta 2**");
        CardActivity menuCard = (CardActivity) openMenu("giulia.bianchi", "Torta88", "CARD");
        // The card screen is started with only the TITOLO extra, so it has no PARAM04 of its own
        // and uses the service's default rows: one balance, with the second label GONE.
        CardActivity plain = start(CardActivity.class, new Intent(RuntimeEnvironment.getApplication(), CardActivity.class)
                .putExtra("TITOLO", menuCard.getIntent().getStringExtra("TITOLO")));
        assertEquals("Saldo punti", text(plain, R.id.carddetail_lblSaldo1));
        // The expected date is read from the store rather than written out, so it follows the
        // seed.
        assertEquals("Ultimo movimento " + HostServer.store().find("card", "idcard", "000100025").get("datalastr"),
                text(plain, R.id.carddetail_lblDescrSaldo1));
        assertEquals(View.GONE, plain.findViewById(R.id.carddetail_lblSaldo2).getVisibility());
    }

    @Test
    public void offlineCardFromSavedCopy() {
        CardActivity online = openCard();
        // The menu intent is kept so the same screen can be opened again while offline.
        Intent sameMenuIntent = online.getIntent();
        online.finish();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app sees that it is offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        int served = HostServer.served();
        CardActivity offline = start(CardActivity.class, sameMenuIntent);

        // An unchanged served count shows that no request reached the host while offline.
        assertEquals(served, HostServer.served());
        // While offline, both the refresh and the add buttons are hidden.
        assertEquals(View.GONE, offline.findViewById(R.id.intestazione_refreshButton).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.intestazione_addButton).getVisibility());
        assertEquals("Saldo punti", text(offline, R.id.carddetail_lblSaldo1));
        // The balance drawn offline, from the saved copy, matches the one shown online.
        assertTrue(image(offline, R.id.carddetail_imgSaldo1).sameAs(offline.renderDigitsBitmap("340", true, "")));
    }

    /** From the card screen's "+" to the add screen for that kind ("Aggiungi la tua carta" = plastic). */
    private CardAddActivity openCardAdd(String option) {
        CardActivity card = openCard();
        assertEquals(View.VISIBLE, card.findViewById(R.id.intestazione_addButton).getVisibility());
        card.onAddHeaderButtonClick(null);
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // If no chooser item matches the option, which stays -1; when several match, the last one
        // wins.
        int which = -1;
        for (int i = 0; i < chooser.getListView().getAdapter().getCount(); i++) {
            if (option.equals(chooser.getListView().getAdapter().getItem(i))) {
                which = i;
            }
        }
        shadowOf(chooser).clickOnItem(which);
        // The card screen finishes as the add screen opens.
        assertTrue(card.isFinishing());
        return (CardAddActivity) next();
    }

    private EsitoCardAddActivity confirm(RiepilogoCardAddActivity summary) {
        // Taps confirm, waits for the host's reply and returns the result screen that follows.
        summary.findViewById(R.id.riepilogocardadd_btnAvanti).performClick();
        waitForHost();
        return (EsitoCardAddActivity) next();
    }

    @Test
    public void addPlasticCardWithPin() {
        // the service asks for the card's PIN
        CardAddActivity add = openCardAdd("Aggiungi la tua carta");
        EditText code = add.findViewById(R.id.cardadd_txtCodice);
        EditText pin = add.findViewById(R.id.cardadd_txtPin);
        // The PIN field shows because this service asks for the card's PIN.
        assertEquals(View.VISIBLE, pin.getVisibility());

        // empty code: the service's message, no request
        add.findViewById(R.id.cardadd_btnAvanti).performClick();
        // An empty code gives the service's message in the error line, and no next screen opens.
        assertEquals("Inquadra il codice", text(add, R.id.cardadd_txtErrors));
        // code without PIN
        code.setText("000100058");
        add.findViewById(R.id.cardadd_btnAvanti).performClick();
        assertEquals("Inserisci il PIN della card", text(add, R.id.cardadd_txtErrors));

        pin.setText("1111");
        add.findViewById(R.id.cardadd_btnAvanti).performClick();
        RiepilogoCardAddActivity summary = (RiepilogoCardAddActivity) next();
        // The summary shows the code without its first two digits.
        assertEquals("Codice card: 0100058", text(summary, R.id.riepilogocardadd_txtDescrCard));
        assertEquals("Inquadra o digita il codice della carta", text(summary, R.id.riepilogocardadd_txtDescr));
        // The first PIN is wrong: CLIENTECARDADD is sent, the host answers "PIN errato", and the
        // card stays unassigned, with an empty login.
        EsitoCardAddActivity wrong = confirm(summary);
        assertEquals("P", HostServer.lastRequest("CLIENTECARDADD").v(1));
        assertEquals(add.getString(R.string.lbl_openonregistrata), text(wrong, R.id.esitocardadd_txtErrors));
        assertEquals("PIN errato", text(wrong, R.id.esitocardadd_txtDescrEsito1));
        assertEquals("", HostServer.store().find("card", "idcard", "000100058").get("login"));

        // The retry builds a new summary intent from the old extras with only PINCARD replaced,
        // instead of going back through the form.
        Intent retry = new Intent(RuntimeEnvironment.getApplication(), RiepilogoCardAddActivity.class)
                .putExtras(summary.getIntent()).putExtra("PINCARD", "5555");
        EsitoCardAddActivity ok = confirm(start(RiepilogoCardAddActivity.class, retry));
        assertEquals(add.getString(R.string.lbl_operazioneregistrata), text(ok, R.id.esitocardadd_txtErrors));
        assertEquals("mario.rossi", HostServer.store().find("card", "idcard", "000100058").get("login"));

        // "Prosegui" starts the app again: the login now brings both cards and the arrows show
        ok.findViewById(R.id.esitocardadd_btnProsegui).performClick();
        // "Prosegui" starts the app again; when MainActivity comes first, the next screen is taken
        // as home.
        FidelityBaseActivity home = (FidelityBaseActivity) next();
        home = home instanceof MainActivity ? (FidelityBaseActivity) next() : home;
        home.openMenuItemByCode("CARD");
        CardActivity card = (CardActivity) next();
        // With two cards on the account the arrows are visible.
        assertEquals(View.VISIBLE, card.findViewById(R.id.carddetail_bottomLayout).getVisibility());
        // the second card has no title of its own: the header names it by its own number
        card.findViewById(R.id.carddetail_btnAvanti).performClick();
        // A card with no title of its own gets a header made of the lbl_card string and its
        // number.
        assertEquals(card.getString(R.string.lbl_card) + " 000100058", text(card, R.id.intestazione_txtTitle));
    }

    @Test
    public void scannedCodeAddsTheCard() throws Exception {
        CardAddActivity add = openCardAdd("Aggiungi la tua carta");
        // the camera sees the barcode on the back of card 000100066
        BitMatrix matrix = new MultiFormatWriter().encode("000100066", BarcodeFormat.CODE_128, 400, 120);
        // The 400×120 CODE_128 code is drawn onto a 440×160 white picture, each set cell (x, y) at
        // (x+20, y+20). That leaves a 20 px white margin on every side: the code covers 20..419
        // across and 20..139 down.
        Bitmap picture = Bitmap.createBitmap(440, 160, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 120; y++) {
                if (matrix.get(x, y)) {
                    picture.setPixel(x + 20, y + 20, Color.BLACK);
                }
            }
        }
        CameraFrames.setFrame(picture);
        add.findViewById(R.id.cardadd_btnRileva).performClick();
        // The scanner is started for a result, so the test starts it itself from the recorded
        // intent.
        Intent scanIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        BarcodeScanActivity scan = start(BarcodeScanActivity.class, scanIntent);
        // Idling the main looper lets the scanner read the frame and finish with the code.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
        // The scanner's result is handed back by hand, just as the picker's is in the account
        // tests.
        shadowOf(add).receiveResult(scanIntent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        // the scanned code is in the field; the PIN is typed
        assertEquals("000100066", ((EditText) add.findViewById(R.id.cardadd_txtCodice)).getText().toString());
        ((EditText) add.findViewById(R.id.cardadd_txtPin)).setText("6666");
        add.findViewById(R.id.cardadd_btnAvanti).performClick();
        // The next started activity is the summary, opened by the same confirm tap as in the typed
        // path.
        Intent toSummary = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RiepilogoCardAddActivity.class.getName(), toSummary.getComponent().getClassName());
        RiepilogoCardAddActivity summary = start(RiepilogoCardAddActivity.class, toSummary);
        // (the scanner's own intent, recorded again by the result hand-back, is not needed)
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // The body does nothing; each pass of the condition takes one recorded intent off the
            // queue until it is empty.
            continue;
        }
        assertEquals("Codice card: 0100066", text(summary, R.id.riepilogocardadd_txtDescrCard));
        assertEquals(add.getString(R.string.lbl_operazioneregistrata), text(confirm(summary), R.id.esitocardadd_txtErrors));
        assertEquals("mario.rossi", HostServer.store().find("card", "idcard", "000100066").get("login"));
    }

    @Test
    public void virtualCardRequest() {
        CardAddActivity add = openCardAdd("Aggiungi una carta virtuale");
        // For a virtual card the code and PIN area is hidden, and confirm goes on without a code.
        assertEquals(View.GONE, add.findViewById(R.id.cardadd_lytCodice).getVisibility());
        add.findViewById(R.id.cardadd_btnAvanti).performClick();
        RiepilogoCardAddActivity summary = (RiepilogoCardAddActivity) next();
        assertEquals("La carta sarà subito disponibile", text(summary, R.id.riepilogocardadd_txtDescr));
        // the connection drops on the first confirm: the error shows and confirm works again
        HostServer.dropNext();
        // The dropped first request leaves the summary open with the connection message, and a
        // second confirm then succeeds.
        summary.findViewById(R.id.riepilogocardadd_btnAvanti).performClick();
        waitForHost();
        assertEquals(add.getString(R.string.str_dialog_connessione), text(summary, R.id.riepilogocardadd_txtErrors));
        assertEquals(add.getString(R.string.lbl_operazioneregistrata), text(confirm(summary), R.id.esitocardadd_txtErrors));
        assertEquals("V", HostServer.lastRequest("CLIENTECARDADD").v(1));
        // The member now has two cards in the store: the seeded one and the new virtual one.
        assertEquals(2, HostServer.store().where("card", "login", "mario.rossi").size());
    }

    @Test
    public void qrCodeDrawnFromCode() throws Exception {
        // The QR screen is opened directly, with just a title and a code in the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class)
                .putExtra("TITOLO", "Cornetto e cappuccino").putExtra("CODICE", "20000000000000000011");
        QRCodeActivity qr = start(QRCodeActivity.class, intent);
        // The QR image is drawn off the main thread, so the test polls up to 500 times at 10 ms,
        // about 5 s, idling the main looper each time so that the posted result reaches the view.
        for (int i = 0; i < 500 && ((ImageView) qr.findViewById(R.id.qrcodecoupon_imgQRCode)).getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Cornetto e cappuccino", text(qr, R.id.qrcodecoupon_txtTitle));
        // The code is shown in groups of four digits: 20 digits make five groups.
        assertEquals("2000 0000 0000 0000 0011", text(qr, R.id.barcodecoupon_txtQRCode));
        // Decoding the drawn bitmap gives back the full 20-digit code.
        assertEquals("20000000000000000011", decode(image(qr, R.id.qrcodecoupon_imgQRCode)));
    }
}
