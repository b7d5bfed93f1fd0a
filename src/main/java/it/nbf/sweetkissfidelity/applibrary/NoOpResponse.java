/*
 * A response that keeps no state and reads nothing from the reply's data element, so only
 * BaseResponse's handling applies.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NoOpResponse extends BaseResponse {
    public NoOpResponse(Document doc, Activity activity) {
        super(doc, activity);
    }

    @Override
    public void initState(Activity activity) {

    }

    @Override
    protected void parseData(XmlReader xmlReader, Element element) {
    }
}
