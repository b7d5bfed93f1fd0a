/*
 * Robolectric tests of reply parsing on hand-written XML. Each test builds a BaseActivity, parses
 * a Response string with XmlReader into a DOM Document and hands that to the parsers. One test
 * checks that application status 2 without a description fails and falls back to the
 * lbl_erroreoperazione string. The other checks that every list parser reports zero items when
 * ApplicationData has its block counters but no array element.
 */
package it.nbf.sweetkissfidelity.applibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import it.nbf.sweetkissfidelity.R;

/**
 * The reply rules every parser rests on that no screen reaches (the host stand-in always describes its
 * errors and always sends a list's array element): an application error without a description gives
 * the default message; a list reply without its array element gives an empty list.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

    @Test
    public void appErrorWithoutDescriptionGivesDefaultMessage() {
        // The parsers take the activity as a context; here it supplies the default message string.
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        String reply = "<Response><HostData><HD_stato>0</HD_stato></HostData>"
                + "<ApplicationData><AD_stato>2</AD_stato></ApplicationData></Response>";
        // The host status is 0 but the application status is 2, and no description element is
        // present.
        ResponseParser response = new ResponseParser(
                new XmlReader().parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8))), activity);

        assertFalse(response.isSuccess());
        assertEquals("2", response.getAppStatus());
        // The expected text is read from the same resources the parser uses, so the test does not
        // depend on its wording.
        assertEquals(activity.getString(R.string.lbl_erroreoperazione), response.getAppMessage());
    }

    @Test
    public void listWithoutArrayElementGivesEmptyList() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The block counters are present and zero, with block number 1, so only the missing array
        // element is under test.
        String reply = "<Response><HostData><HD_stato>0</HD_stato></HostData><ApplicationData><AD_stato>0</AD_stato>"
                + "<AD_numrecordtot>0</AD_numrecordtot><AD_numblocchitot>0</AD_numblocchitot>"
                + "<AD_numblocco>1</AD_numblocco><AD_numrecordblocco>0</AD_numrecordblocco></ApplicationData></Response>";
        // The same parsed Document feeds each of the eight parsers below.
        Document doc = new XmlReader().parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)));

        assertEquals(0, new ClientListResponse(doc, activity).size());
        assertEquals(0, new ContactFormList(doc, activity).size());
        assertEquals(0, new NewsParser(doc, activity, new ArrayList<NewsItem>()).getNewsList().size());
        assertEquals(0, new ReferenceListResponse(doc, activity, new ArrayList<ReferenceItem>()).getReferences().size());
        assertEquals(0, new StartupResponse(doc, activity, false).getItems().size());
        assertEquals(0, new MovementListResponse(doc, activity, new ArrayList<MovementItem>()).getMovements().size());
        assertEquals(0, new OrderDateList(doc, activity).size());
        assertEquals(0, new SignupParser(doc, activity).size());
    }
}
