/*
 * Carries three message strings, taken from the tags AD_messaggio01 to AD_messaggio03 of a server
 * XML reply, and can travel through a Parcel. parseData fills the fields and the getters return
 * them. writeToParcel and the Parcel constructor keep the same order: superclass state first, then
 * message1, message2 and message3.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MessageData extends BaseResponse implements Parcelable {

	private String message1;
	private String message2;
	private String message3;

	public static final Creator<MessageData> CREATOR = new Creator<MessageData>() {
		@Override
		public MessageData createFromParcel(Parcel in) {
			return new MessageData(in);
		}

		@Override
		public MessageData[] newArray(int size) {
			return new MessageData[size];
		}
	};

	@Override
	public void initState(Activity activity) {
		message1 = "";
		message2 = "";
		message3 = "";
	}

	/**
	 * Read order must match writeToParcel; swapping two reads would put one message into another's
	 * field.
	 */
	protected MessageData(Parcel in) {
		super(in);
		message1 = in.readString();
		message2 = in.readString();
		message3 = in.readString();
	}

	/**
	 * Passes showErrorMessageBox on to BaseResponse; this class does not read the flag itself.
	 */
	public MessageData(Document doc, Activity activity,
			boolean showErrorMessageBox) {
		super(doc, activity, showErrorMessageBox);
	}

	@Override
	protected void parseData(XmlReader xmlReader, Element destination) {
		
		message1 = xmlReader.getValue(destination, "AD_messaggio01");
		message2 = xmlReader.getValue(destination, "AD_messaggio02");
		message3 = xmlReader.getValue(destination, "AD_messaggio03");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getMessage1() {
		return message1;
	}

	public String getMessage2() {
		return message2;
	}

	public String getMessage3() {
		return message3;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		
		dest.writeString(message1);
		dest.writeString(message2);
		dest.writeString(message3);
	}
}
