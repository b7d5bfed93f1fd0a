package it.nbf.sweetkissfidelity.applibrary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The outcome the payment page returns as JSON (read with Gson), e.g.
 * {"action":"PROCESS","balanceP":"1200","lastDateP":"12/03/2024","balanceR":"3","lastDateR":"",
 * "customerName":"Ordine registrato","customerAddress":"Grazie","customerCity":"Nuovo ordine"}.
 * action is "PROCESS", "ERROR" or "CANCEL"; the balances and dates update the card preferences
 * when not empty; the three customer texts are shown on the result screen.
 * A field missing from the JSON reads as "".
 */
public class OrderResult implements Parcelable {

    private String action = "";
    private String balanceP = "";
    private String lastDateP = "";
    private String balanceR = "";
    private String lastDateR = "";
    private String customerName = "";
    private String customerAddress = "";
    private String customerCity = "";

    // Gson uses this constructor, so the defaults above apply to fields the JSON lacks
    public OrderResult() {
    }

    /**
     * Reads the eight strings in the order writeToParcel writes them. Changing one order without
     * the other shifts every field.
     */
    protected OrderResult(Parcel in) {
        action = in.readString();
        balanceP = in.readString();
        lastDateP = in.readString();
        balanceR = in.readString();
        lastDateR = in.readString();
        customerName = in.readString();
        customerAddress = in.readString();
        customerCity = in.readString();
    }

    public static final Parcelable.Creator<OrderResult> CREATOR = new Parcelable.Creator<OrderResult>() {
        @Override
        public OrderResult createFromParcel(Parcel in) {
            return new OrderResult(in);
        }

        @Override
        public OrderResult[] newArray(int size) {
            return new OrderResult[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match the parcel constructor.
        out.writeString(action);
        out.writeString(balanceP);
        out.writeString(lastDateP);
        out.writeString(balanceR);
        out.writeString(lastDateR);
        out.writeString(customerName);
        out.writeString(customerAddress);
        out.writeString(customerCity);
    }

    /**
     * Turns null into "", so every getter returns a non-null value even when a field holds null.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getAction() {
        return text(action);
    }

    public String getBalanceP() {
        return text(balanceP);
    }

    public String getLastDateP() {
        return text(lastDateP);
    }

    public String getBalanceR() {
        return text(balanceR);
    }

    public String getLastDateR() {
        return text(lastDateR);
    }

    public String getCustomerName() {
        return text(customerName);
    }

    public String getCustomerAddress() {
        return text(customerAddress);
    }

    public String getCustomerCity() {
        return text(customerCity);
    }
}
