package it.nbf.sweetkissfidelity.applibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import it.nbf.sweetkissfidelity.R;

/**
 * The reply rules every parser rests on: the envelope (host error, application error), paged
 * blocks with the "load more" row, section headers, and XmlReader's "" for a missing tag.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

    private BaseActivity activity;
    private final XmlReader reader = new XmlReader();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    private Document xml(String text) {
        return reader.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
    }

    private Document ok(String applicationData) {
        return xml("<Response><HostData><HD_stato>0</HD_stato><HD_descr/></HostData>"
                + "<ApplicationData><AD_stato>0</AD_stato><AD_descr/>" + applicationData + "</ApplicationData></Response>");
    }

    private static String block(int total, int block, int inBlock) {
        return "<AD_numrecordtot>" + total + "</AD_numrecordtot><AD_numblocchitot>" + ((total + 1) / 2)
                + "</AD_numblocchitot><AD_numblocco>" + block + "</AD_numblocco><AD_numrecordblocco>" + inBlock
                + "</AD_numrecordblocco>";
    }

    private static String premio(String code) {
        return "<AD_item><AD_codice>" + code + "</AD_codice><AD_descr>Premio " + code + "</AD_descr>"
                + "<AD_punti>100</AD_punti><AD_flagnote>N</AD_flagnote><AD_azione>S</AD_azione></AD_item>";
    }

    @Test
    public void hostErrorGivesCodedMessageAndEmptyList() {
        List<CouponItem> coupons = new ArrayList<>();
        CouponListParser parser = new CouponListParser(
                xml("<Response><HostData><HD_stato>-12</HD_stato><HD_descr>Sessione scaduta</HD_descr></HostData></Response>"),
                activity, coupons);

        assertFalse(parser.isSuccess());
        assertEquals("-12", parser.getHostStatus());
        assertEquals("Sessione scaduta\n " + activity.getString(R.string.lbl_errhd) + "0012)", parser.getHostMessage());
        assertTrue(parser.getCoupons().isEmpty());
        assertEquals(Integer.valueOf(1), parser.getNextBlock());
    }

    @Test
    public void appErrorKeepsDescriptionOrFallsBackToDefault() {
        Document refused = xml("<Response><HostData><HD_stato>0</HD_stato></HostData>"
                + "<ApplicationData><AD_stato>1</AD_stato><AD_descr>Password errata</AD_descr></ApplicationData></Response>");
        ResponseParser response = new ResponseParser(refused, activity);
        assertFalse(response.isSuccess());
        assertEquals("0", response.getHostStatus());
        assertEquals("1", response.getAppStatus());
        assertEquals("Password errata", response.getAppMessage());

        // no description: the default text, also on a parcelled copy (which has no activity)
        BookingRequestResponse bare = new BookingRequestResponse(xml("<Response><HostData><HD_stato>0</HD_stato></HostData>"
                + "<ApplicationData><AD_stato>2</AD_stato></ApplicationData></Response>"), activity, false);
        Parcel parcel = Parcel.obtain();
        bare.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        BookingRequestResponse copy = BookingRequestResponse.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(activity.getString(R.string.lbl_erroreoperazione), bare.getAppMessage());
        assertEquals(activity.getString(R.string.lbl_erroreoperazione), copy.getAppMessage());
        assertFalse(copy.isSuccess());
    }

    @Test
    public void pagedBlocksAddLoadMoreRowUntilAllRecordsAreIn() {
        List<PremioItem> premi = new ArrayList<>();
        PremioParser first = new PremioParser(ok(block(3, 1, 2)
                + "<AD_ArrayOf_premiolist>" + premio("P1") + premio("P2") + "</AD_ArrayOf_premiolist>"), activity, premi);

        assertTrue(first.isSuccess());
        assertEquals(3, premi.size());
        assertEquals("S", premi.get(1).getType());
        assertEquals("N", premi.get(2).getType());
        assertEquals(Integer.valueOf(2), first.getPage());
        assertEquals(Integer.valueOf(2), first.getPageSize());

        // as the screen does: drop the "load more" row, then ask for the next block
        premi.remove(2);
        PremioParser second = new PremioParser(ok(block(3, 2, 1)
                + "<AD_ArrayOf_premiolist>" + premio("P3") + "<AD_item><AD_codice/></AD_item></AD_ArrayOf_premiolist>"),
                activity, premi);

        assertEquals(3, premi.size());
        assertEquals("P3", premi.get(2).getCode());
        assertEquals("S", premi.get(2).getType());
        assertEquals(Integer.valueOf(3), second.getPage());
    }

    @Test
    public void sectionHeadersPrecedeEachNewSection() {
        String row = "<AD_item><AD_sezcodice>%s</AD_sezcodice><AD_seztitolo>%s</AD_seztitolo><AD_codice>%s</AD_codice>"
                + "<AD_titolo>%s</AD_titolo><AD_param03>INPUT</AD_param03></AD_item>";
        BookingFormListResponse form = new BookingFormListResponse(ok(block(3, 1, 3) + "<AD_ArrayOf_bookingformlist>"
                + String.format(row, "01", "Dati", "TB.NOME", "Nome")
                + String.format(row, "01", "Dati", "TB.TEL", "Telefono")
                + String.format(row, "02", "Prenotazione", "TBPRENOTAZIONE.DATAORA", "Data")
                + "</AD_ArrayOf_bookingformlist>"), activity);

        assertEquals(5, form.size());
        assertTrue(form.get(0).isSelected());
        assertFalse(form.get(1).isSelected());
        assertFalse(form.get(2).isSelected());
        assertTrue(form.get(3).isSelected());
        assertEquals("TBPRENOTAZIONE.DATAORA", form.get(4).getValue());

        // the login list uses the reverse flags: header "N" (not a login row), item "S"
        String login = "<AD_item><AD_sezcodice>%s</AD_sezcodice><AD_seztitolo>%s</AD_seztitolo><AD_codice>%s</AD_codice>"
                + "<AD_titolo1>%s</AD_titolo1></AD_item>";
        StartupResponse startup = new StartupResponse(ok(block(2, 1, 2) + "<AD_ArrayOf_loginlist>"
                + String.format(login, "1", "Accedi", "01", "Entra")
                + String.format(login, "2", "", "06", "Sito")
                + "</AD_ArrayOf_loginlist>"), activity, false);

        List<LoginFormEntry> rows = startup.getItems();
        assertEquals(4, rows.size());
        assertFalse(rows.get(0).isTitleRow());
        assertEquals("Accedi", rows.get(0).getTitle());
        assertTrue(rows.get(1).isTitleRow());
        assertEquals("01", rows.get(1).getType());
        assertFalse(rows.get(2).isTitleRow());
        assertEquals("06", rows.get(3).getType());
    }

    @Test
    public void xmlReaderGivesEmptyTextForMissingTagAndNullForBadXml() {
        Document doc = xml("<Response><HostData><HD_stato>0</HD_stato><HD_descr/></HostData></Response>");
        Element hostData = (Element) doc.getElementsByTagName("HostData").item(0);

        assertEquals("0", reader.getValue(hostData, "HD_stato"));
        assertEquals("", reader.getValue(hostData, "HD_descr"));
        assertEquals("", reader.getValue(hostData, "HD_assente"));
        assertEquals("", reader.getChildText(hostData, "HD_assente"));
        assertEquals("", reader.c(hostData, "HD_assente"));
        assertNull(xml("<Response><HostData>"));
    }
}
