package it.nbf.sweetkissfidelity.applibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import it.nbf.sweetkissfidelity.R;

/**
 * The reply rule every parser rests on that no screen reaches (the host stand-in always describes its
 * errors): an application error without a description gives the default message.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserRulesTest {

    @Test
    public void appErrorWithoutDescriptionGivesDefaultMessage() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        String reply = "<Response><HostData><HD_stato>0</HD_stato></HostData>"
                + "<ApplicationData><AD_stato>2</AD_stato></ApplicationData></Response>";
        ResponseParser response = new ResponseParser(
                new XmlReader().parse(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8))), activity);

        assertFalse(response.isSuccess());
        assertEquals("2", response.getAppStatus());
        assertEquals(activity.getString(R.string.lbl_erroreoperazione), response.getAppMessage());
    }
}
