/*
 * A BaseResponse subclass whose initState and parseData do nothing, so it keeps no state of its
 * own and reads no fields.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PlainXmlParser extends BaseResponse {

    public PlainXmlParser(Document doc, Activity activity) {
        super(doc, activity);
    }

    @Override
    public void initState(Activity activity) {

    }

    @Override
    protected void parseData(XmlReader xmlReader, Element item) {

    }
}
