/*
 * Holds five string values from a server XML reply, among them a login and a password. parseData
 * copies each value from its own AD_ tag under destination, initState resets all five to empty
 * strings, and the getters return them as stored.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AutoLoginData extends BaseResponse {

	private String autoLogin;
	private String uteLogin;
	private String utePwd;
	private String extraValue10;
	private String extraValue11;

	/**
	 * Once this has run, every getter returns an empty string rather than null until parseData
	 * fills the fields.
	 */
	@Override
	public void initState(Activity activity) {
		autoLogin = "";
		uteLogin = "";
		utePwd = "";
		extraValue10 = "";
		extraValue11 = "";
	}
	
	public AutoLoginData(Document doc, Activity activity) {
		super(doc, activity);
	}
	
	@Override
	protected void parseData(XmlReader xmlReader, Element destination) {
		autoLogin = xmlReader.getValue(destination, "AD_autologin");
		extraValue10 = xmlReader.getValue(destination, "AD_t10");
		extraValue11 = xmlReader.getValue(destination, "AD_t11");
		uteLogin = xmlReader.getValue(destination, "AD_UTE_login");
		utePwd = xmlReader.getValue(destination, "AD_UTE_pwd");
		
	}

	public String getAutoLogin() {
		return autoLogin;
	}

	public String getUteLogin() {
		return uteLogin;
	}

	public String getUtePwd() {
		return utePwd;
	}

	public String getExtraValue10() {
		return extraValue10;
	}

	public String getExtraValue11() {
		return extraValue11;
	}

}
