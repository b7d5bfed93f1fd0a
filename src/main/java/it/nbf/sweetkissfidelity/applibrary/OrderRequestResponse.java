package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;
import android.os.Parcel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reply to ORDERREQUEST: the three result texts AD_messaggio01..03 (outcome, message, "new order"
 * button label) read as in MessageData, plus AD_urlpagamento, the data that OrderFormActivity posts
 * to the payment page ("" when the order needs no online payment).
 */
public class OrderRequestResponse extends MessageData implements CartInfo {

    // no initializer: the base constructor sets it through parseData
    private String paymentInfo;

    public static final Creator<OrderRequestResponse> CREATOR = new Creator<OrderRequestResponse>() {
        @Override
        public OrderRequestResponse createFromParcel(Parcel in) {
            return new OrderRequestResponse(in);
        }

        @Override
        public OrderRequestResponse[] newArray(int size) {
            return new OrderRequestResponse[size];
        }
    };

    /**
     * Reads in writeToParcel's order: the base fields first, then paymentInfo.
     */
    protected OrderRequestResponse(Parcel in) {
        super(in);
        paymentInfo = in.readString();
    }

    public OrderRequestResponse(Document doc, Activity activity, boolean showErrorMessageBox) {
        super(doc, activity, showErrorMessageBox);
    }

    @Override
    protected void parseData(XmlReader xmlReader, Element destination) {
        super.parseData(xmlReader, destination);
        paymentInfo = xmlReader.getValue(destination, "AD_urlpagamento");
    }

    @Override
    public String getPaymentInfo() {
        // Never returns null. "" means no online payment.
        return paymentInfo == null ? "" : paymentInfo;
    }

    @Override
    public String getCustomerName() {
        // The CartInfo customer texts carry the three result texts: name is the outcome (message
        // 1), address is the message (2), and city is the button label (3).
        return getMessage1() == null ? "" : getMessage1();
    }

    @Override
    public String getCustomerAddress() {
        return getMessage2() == null ? "" : getMessage2();
    }

    @Override
    public String getCustomerCity() {
        return getMessage3() == null ? "" : getMessage3();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, matching the parcel constructor.
        dest.writeString(paymentInfo);
    }
}
