package it.nbf.sweetkissfidelity.applibrary;

import android.os.Parcelable;

/**
 * The outcome of an order request (ORDERREQUEST) as the order flow uses it: the data posted to the
 * payment page ("" = no online payment) and the three texts of the result screen (outcome, message and
 * the "new order" button label).
 */
public interface CartInfo extends Parcelable {

    /**
     * An implementation must also provide the CREATOR that Parcelable requires to be rebuilt from
     * a Parcel.
     */
    public String getPaymentInfo();

    public String getCustomerName();

    public String getCustomerAddress();

    public String getCustomerCity();
}
