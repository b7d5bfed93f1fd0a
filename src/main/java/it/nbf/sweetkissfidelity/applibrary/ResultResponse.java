/*
 * A response built with the error-message flag passed to BaseResponse. It keeps no state of its
 * own, and its parseData stores nothing.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ResultResponse extends BaseResponse {

    public ResultResponse(Document doc, Activity activity, boolean showErrorMessageBox) {
        super(doc, activity, showErrorMessageBox);
    }

    @Override
    public void initState(Activity activity) {

    }

    @Override
    protected void parseData(XmlReader xmlReader, Element element) {
        xmlReader.getChildText(element, "AD_esito");
        xmlReader.getChildText(element, "AD_messaggio");
    }
}
