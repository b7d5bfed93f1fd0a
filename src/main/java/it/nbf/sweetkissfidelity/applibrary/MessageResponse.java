/*
 * Reads a titled message, taking AD_messaggio and AD_titolo, through BaseResponse. Errors are
 * always shown in a message box.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageResponse extends BaseResponse {
	private String message;
	private String title;
	
	public MessageResponse(Document xmlResponse, Activity activity) {
		super(xmlResponse, activity);
	}

	public String getTitle() {
		return title;
	}
	
	@Override
	public void initState(Activity activity) {
		// Resets both fields before AD_stato is checked, so an error reply leaves them "" rather
		// than null.
		this.message = "";
		this.title = "";
	}

	@Override
	protected void parseData(XmlReader xmlRead, Element appDataElm) {
		this.message = xmlRead.getChildText(appDataElm, "AD_messaggio");
		this.title = xmlRead.getChildText(appDataElm, "AD_titolo");
	}

	public String getMessage() {
		return message;
	}
}
