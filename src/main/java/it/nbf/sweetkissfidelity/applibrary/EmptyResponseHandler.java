/*
 * Response handler whose overridden initState and parseData are both empty, so it sets no fields
 * and reads no values from the reply.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class EmptyResponseHandler extends BaseResponse {
    public EmptyResponseHandler(Document xml, Activity activity) {
        super(xml, activity);
    }

    @Override
    public void initState(Activity activity) {

    }

    @Override
    protected void parseData(XmlReader responseParser, Element node) {

    }
}
