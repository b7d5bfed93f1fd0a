/*
 * Turns a server XML reply into a host-level and an application-level status and message, and lets
 * subclasses fill in their own fields. The constructor reads the single HostData element. Only
 * when its HD_stato is "0" does it look for a single ApplicationData element, call initState, read
 * AD_stato, and call parseData when that is also "0". A status other than "0" stores the matching
 * description and can show it in a message box. The Parcel constructor and writeToParcel carry
 * only the four status and message strings; the activity is not carried.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;
import android.os.Parcel;

import it.nbf.sweetkissfidelity.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class BaseResponse {
	protected String hostStatus;
	protected String hostMessage;
	protected String appStatus;
	protected String appMessage;
	protected Activity activity;
    
    /**
     * Reads the four strings in the same order that writeToParcel writes them. The empty-string
     * defaults are replaced at once, and activity is left unset.
     */
    protected BaseResponse(Parcel in) {
		hostStatus = "";
		hostMessage = "";
		appStatus = "";
		appMessage = "";
		
		hostStatus = in.readString();
		hostMessage = in.readString();
		appStatus = in.readString();
		appMessage = in.readString();
    }

	public BaseResponse(Document xmlResponse, Activity activity) {
		// Shows failures in a message box by default.
		this(xmlResponse, activity, true);
	}
	
	public BaseResponse(Document xmlResponse, Activity activity, boolean showErrorMessageBox) {
		hostStatus = "";
		hostMessage = "";
		appStatus = "";
		appMessage = "";
		this.activity = activity;
		
		String currentMessage;
		
		XmlReader xmlRead = new XmlReader();
        
		NodeList hostDataElms, appDataElms;

		// cerca elemento HostData
        hostDataElms = xmlResponse.getElementsByTagName("HostData");
        // If HostData is missing or appears more than once, every status and message stays "", so
        // isSuccess returns false and no message box is shown.
        if (hostDataElms.getLength() == 1) {
            Element hostDataElm = (Element)hostDataElms.item(0);
            
            this.hostStatus = xmlRead.getChildText(hostDataElm, "HD_stato");
            if (hostStatus.equals("0"))
            {
            	// se host response ok parsa dati applicativi
            	appDataElms = xmlResponse.getElementsByTagName("ApplicationData");
            	XmlReader xmlApp = new XmlReader();	
            	if (appDataElms.getLength() == 1) {
            		// initState runs before AD_stato is checked, so subclass fields are reset even
            		// when the application reports an error. If ApplicationData is missing,
            		// initState never runs and subclass fields keep their Java defaults.
            		initState(activity);
            		
            		Element appDataElm = (Element)appDataElms.item(0);
            		
					appStatus = xmlApp.getChildText(appDataElm, "AD_stato");
        			if (appStatus.equals("0"))
        			{
        				parseData(xmlApp, appDataElm);
        			}
        			else
        			{
        				// se status diverso da 0, memorizza errore e li mostra
                        currentMessage = xmlApp.getChildText(appDataElm, "AD_descr");
                        appMessage = currentMessage;
                        if (showErrorMessageBox) AppUtility.showMessage(activity, currentMessage);
        			}	            		
            	}
            }
            else
            {
            	// se status diverso da 0, memorizza errore e li mostra
            	String d;
            	try
            	{
            		// aggiungi codice errore
            		int rid;
            		
            		rid = activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName());
            		// Builds a four-digit error code from the absolute value. For example,
            		// HD_stato "-12" gives abs 12, then "%4s" gives "  12", then the spaces are
            		// replaced to give "0012". Non-numeric text throws and the catch below uses
            		// "0000" instead.
            		d =  String.format("%4s", Math.abs(Integer.parseInt(xmlRead.getChildText(hostDataElm, "HD_stato")))).replace(' ', '0');
            		
            		// The suffix is a newline, the lbl_errhd label, the padded code and a closing
            		// parenthesis.
            		d = "\n " + activity.getString(rid) + "" + d + ")";
            	}
            	catch (Exception ex)
            	{
            		int rid;
            		
            		rid = activity.getApplicationContext().getResources().getIdentifier("lbl_errhd", "string", activity.getApplicationContext().getPackageName());
            		d = "\n " + activity.getString(rid) + "0000)";
            	}
            	
            	// The host description comes first, followed by the coded suffix.
            	currentMessage = xmlRead.getChildText(hostDataElm, "HD_descr") + d;
            	
                hostMessage = currentMessage;
                if (showErrorMessageBox) AppUtility.showMessage(activity, currentMessage);
            }
        }
	}
	
	public abstract void initState(Activity activity);
	
	protected abstract void parseData(XmlReader xmlRead, Element appDataElm);
	
	public String getAppMessage() {
		// An empty status is not "0", so a missing or failed status with no description falls back
		// to the generic error label. That fallback needs activity to be set.
		if (!getAppStatus().equals("0") && appMessage.equals("")) {
			return activity.getString(R.string.lbl_erroreoperazione);
		} else {
			return appMessage;
		}
	}
	
	public String getAppStatus() {
		return appStatus;
	}
	
	protected Activity getActivity() {
		return activity;
	}
	
	public String getHostMessage() {
		if (!getHostStatus().equals("0") && hostMessage.equals("")) {
			return activity.getString(R.string.lbl_erroreoperazione);
		} else {
			return hostMessage;
		}
	}
	
	public String getHostStatus() {
		return hostStatus;
	}
	
	public Boolean isSuccess() {
		// Both statuses must be exactly "0". The empty defaults left by missing elements count as
		// failure.
		return hostStatus.equals("0") && appStatus.equals("0");
	}
	
    /**
     * The write order must match the Parcel constructor's read order.
     */
    public void writeToParcel(Parcel out, int flags) {
    	out.writeString(hostStatus);
    	out.writeString(hostMessage);
    	out.writeString(appStatus);
    	out.writeString(appMessage);
    }
}
