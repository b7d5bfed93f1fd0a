/*
 * A BaseResponse subclass built from an XML Document and an Activity; its parseData and initState
 * overrides are empty, so it adds nothing beyond BaseResponse's constructor.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlScreenBuilder extends BaseResponse {

    public XmlScreenBuilder(Document document, Activity activity) {
        super(document, activity);
    }

    @Override
    protected void parseData(XmlReader xmlReader, Element objectElement) {

    }

    @Override
    public void initState(Activity activity) {

    }

}
