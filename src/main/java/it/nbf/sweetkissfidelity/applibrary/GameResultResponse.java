/*
 * Reads a game outcome, taking AD_esito into resultCode and AD_messaggio into message once both
 * the host and application statuses are "0".
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GameResultResponse extends BaseResponse {
	private String message;
	private String resultCode;
	
	public GameResultResponse(Document xmlResponse, Activity activity, boolean showMessage) {
		super(xmlResponse, activity, showMessage);
	}

	@Override
	public void initState(Activity activity) {
		// The reset makes the getters return "" rather than null when AD_stato reports an error.
		this.resultCode = "";
		this.message = "";
	}

	@Override
	protected void parseData(XmlReader xmlRead, Element appDataElm) {
		this.resultCode = xmlRead.getChildText(appDataElm, "AD_esito");
		this.message = xmlRead.getChildText(appDataElm, "AD_messaggio");
	}

	public String getResultCode() {
		return resultCode;
	}
	
	public String getMessage() {
		return message;
	}
}
