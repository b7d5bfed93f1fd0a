package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;
import android.os.Parcel;

import org.w3c.dom.Document;

/**
 * Reply to BOOKINGREQUEST, read like the contact form reply (MessageData): AD_messaggio01 the
 * outcome text, AD_messaggio02 the message, AD_messaggio03 the label of the "new booking" button.
 */
public class BookingRequestResponse extends MessageData {

    /**
     * Parcel support comes from MessageData; this creator only makes the parcelled object a
     * BookingRequestResponse again.
     */
    public static final Creator<BookingRequestResponse> CREATOR = new Creator<BookingRequestResponse>() {
        @Override
        public BookingRequestResponse createFromParcel(Parcel in) {
            return new BookingRequestResponse(in);
        }

        @Override
        public BookingRequestResponse[] newArray(int size) {
            return new BookingRequestResponse[size];
        }
    };

    protected BookingRequestResponse(Parcel in) {
        super(in);
    }

    /**
     * Adds no fields of its own, so parsing, the optional error box and the parcel layout are all
     * MessageData's.
     */
    public BookingRequestResponse(Document doc, Activity activity, boolean showErrorMessageBox) {
        super(doc, activity, showErrorMessageBox);
    }
}
