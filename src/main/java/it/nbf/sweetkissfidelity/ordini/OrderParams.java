package it.nbf.sweetkissfidelity.ordini;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CacheItem;
import it.nbf.sweetkissfidelity.applibrary.CartInfo;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.OrderResult;

/**
 * Parcelable carrier for the order flow, passed between screens as the "ORDINI_PARAM" intent
 * extra.
 */
public class OrderParams implements Parcelable {
    private String title = "";
    private String orderId = "";
    private String amount = "";
    private String orderDate = "";
    private String deliveryTitle = "";
    private String description = "";
    private String selectedShippingId = "";
    private String timeTitle = "";
    private String time = "";
    private String action = "";
    private String paymentListTitle = "";
    private String payment = "";
    private String paymentCode = "";
    private String summaryHeader = "";
    private String confirmTitle = "";
    private String confirmMessage = "";
    private String paymentStatus = "";
    private String paymentDetail = "";

    private String summaryTitle = "";
    private String resultTitle = "";

    OrderResult customer;
    CartInfo cart;

    public OrderParams() { }

    public OrderParams(CacheItem ci) {
        title = ci.getTitle();

        String s=ci.getParameters();

        // The configuration string is pipe separated; padding to 12 fields keeps indexes 0..11
        // valid when the string is shorter.
        String[] sp = AppUtility.splitPadded(s, "\\|", 12);

        orderId = sp[0];
        deliveryTitle = sp[1];
        description = sp[2];
        timeTitle = sp[3];
        time = sp[4];
        paymentListTitle = sp[5];
        payment = sp[6];
        summaryHeader = sp[7];
        confirmTitle = sp[8];
        confirmMessage =  sp[9];
        summaryTitle = sp[10];
        resultTitle = sp[11];
    }

    public static OrderParams fromIntent(Activity a) {
        OrderParams returnValue;
        returnValue = a.getIntent().getParcelableExtra("ORDINI_PARAM");

        if (returnValue == null)
            returnValue = new OrderParams();

        return returnValue;
    }

    public static final Creator<OrderParams> CREATOR = new Creator<OrderParams>() {
        @Override
        public OrderParams createFromParcel(Parcel in) {
            return new OrderParams(in);
        }

        @Override
        public OrderParams[] newArray(int size) {
            return new OrderParams[size];
        }
    };

    /**
     * Display getters fall back to a localized resource string when the configured value is empty.
     */
    public String getTitle(Activity a) {
        if (!title.equals(""))
            return title;
        else
            return a.getResources().getString(R.string.title_ordini);
    }

    /**
     * Requires applyCart to have run first; cart is null until then.
     */
    public String getCartInfo() {
        return cart.getPaymentInfo();
    }

    public void applyCart(OrderFormActivity a, CartInfo cartinfo) {
        cart = cartinfo;

        // An empty payment info means no online payment step, so the flow goes straight to the
        // result screen.
        if (cart.getPaymentInfo().equals("")) {
            a.openRequestResult();
        } else {
            a.openPayment();
        }
    }

    public void handlePaymentResult(OrderFormActivity a, String orderResult) {
        customer = new Gson().fromJson(orderResult, OrderResult.class);

        SharedPreferences.Editor sp = PreferenceManager.getDefaultSharedPreferences(a).edit();
        // Only non-empty values overwrite the stored balances and dates, so a partial reply keeps
        // the last known figures.
        if (!customer.getBalanceP().equals(""))
            sp.putString("pref_clientesaldop00", customer.getBalanceP());
        if (!customer.getLastDateP().equals(""))
            sp.putString("pref_clientedatalastp00", customer.getLastDateP());

        if (!customer.getBalanceR().equals(""))
            sp.putString("pref_clientesaldor00", customer.getBalanceR());
        if (!customer.getLastDateR().equals(""))
            sp.putString("pref_clientedatalastr00", customer.getLastDateR());
        sp.apply();

        String action = customer.getAction();

        // "PROCESS" and "ERROR" both end on the result screen; "CANCEL" and unknown actions
        // re-enable confirmation so the user can retry, and unknown ones are logged too.
        switch (action) {
            case "PROCESS":
            case "ERROR":
                a.openRequestResult();

                break;
            case "CANCEL":
                a.enableConfirm();

                break;
            default:
                a.enableConfirm();
                CrashLog.logInfo("SP_OrderParamClass", "pagamento Esito Action ");

                break;
        }
    }

    /**
     * Clears only the per-order choices; configuration texts, customer and cart survive for a new
     * attempt.
     */
    public void reset() {

        amount = "";
        orderDate = "";

        selectedShippingId = "";
        action = "";
        paymentCode = "";
        paymentStatus = "";
        paymentDetail = "";


    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public void setPaymentDetail(String paymentDetail) {
        this.paymentDetail = paymentDetail;
    }

    public String getAction() {
        return action;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor exactly, including the two parcelables
        // placed before summaryTitle and resultTitle.
        dest.writeString(title);
        dest.writeString(orderId);
        dest.writeString(amount);
        dest.writeString(orderDate);
        dest.writeString(deliveryTitle);
        dest.writeString(description);
        dest.writeString(selectedShippingId);
        dest.writeString(timeTitle);
        dest.writeString(time);
        dest.writeString(action);
        dest.writeString(paymentListTitle);
        dest.writeString(payment);
        dest.writeString(paymentCode);
        dest.writeString(summaryHeader);
        dest.writeString(confirmTitle);
        dest.writeString(confirmMessage);
        dest.writeString(paymentStatus);
        dest.writeString(paymentDetail);

        dest.writeParcelable(customer, flags);
        dest.writeParcelable(cart, flags);

        dest.writeString(summaryTitle);
        dest.writeString(resultTitle);
    }

    protected OrderParams(Parcel in) {
        title = in.readString();
        orderId = in.readString();
        amount = in.readString();
        orderDate = in.readString();
        deliveryTitle = in.readString();
        description = in.readString();
        selectedShippingId = in.readString();
        timeTitle = in.readString();
        time = in.readString();
        action = in.readString();
        paymentListTitle = in.readString();
        payment = in.readString();
        paymentCode = in.readString();
        summaryHeader = in.readString();
        confirmTitle = in.readString();
        confirmMessage = in.readString();
        paymentStatus = in.readString();
        paymentDetail = in.readString();

        customer = in.readParcelable(OrderResult.class.getClassLoader());
        cart = in.readParcelable(CartInfo.class.getClassLoader());

        summaryTitle = in.readString();
        resultTitle = in.readString();
    }

    public void setAmount(String param) {
        amount=param;
    }

    public void setOrderDate(String selectedHour) {
        orderDate=selectedHour;
    }

    public String getPaymentDetail() {
        return paymentDetail;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setPaymentCode(String code) {
        paymentCode=code;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setSelectedShippingId(String shippingId) {
        selectedShippingId=shippingId;
    }

    public String getSelectedShippingId()
    {
        return selectedShippingId;
    }

    /**
     * Customer data from the payment result takes priority; the cart is used when it is missing or
     * empty, which requires the cart to be set.
     */
    public String getCustomerName() {
        if (customer != null && !customer.getCustomerName().equals(""))
            return customer.getCustomerName();
        else
            return cart.getCustomerName();
    }

    public String getCustomerAddress() {
        if (customer != null && !customer.getCustomerAddress().equals(""))
            return customer.getCustomerAddress();
        else
            return cart.getCustomerAddress();
    }

    public String getCustomerCity() {
        if (customer != null && !customer.getCustomerCity().equals(""))
            return customer.getCustomerCity();
        else
            return cart.getCustomerCity();
    }

    public String getTime() {
        return time;
    }

    public String getTimeTitle(Activity a) {
        if (!timeTitle.equals(""))
            return timeTitle;
        else
            return a.getResources().getString(R.string.title_orario);
    }

    public String getResultTitle(Activity a) {
        if (!resultTitle.equals(""))
            return resultTitle;
        else
            return a.getResources().getString(R.string.title_esito);
    }

    public String getSummaryTitle(Activity a) {
        if (!summaryTitle.equals(""))
            return summaryTitle;
        else
            return a.getResources().getString(R.string.title_riepilogo_ordine);
    }

    public String getConfirmMessage(Activity a) {
        // Once any confirm text is configured, the configured message is used even if empty; the
        // default question appears only when both are empty.
        if (!confirmTitle.equals("") || !confirmMessage.equals(""))
            return confirmMessage;
        else
            return a.getResources().getString(R.string.msg_alert_confermi) + "?";
    }

    public String getConfirmTitle(Activity a) {
        return confirmTitle;
    }

    public String getSummaryHeader(Activity a) {
        if (!summaryHeader.equals(""))
            return summaryHeader;
        else
            return a.getResources().getString(R.string.title_riepilogo_ordine);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayment() {
        return payment;
    }

    public String getPaymentListTitle(Activity a) {
        if (!paymentListTitle.equals(""))
            return paymentListTitle;
        else
            return a.getResources().getString(R.string.title_paymentlist);
    }

    public String getDescription() {
        return description;
    }

    public String getDeliveryTitle(Activity a) {
        if (!deliveryTitle.equals(""))
            return deliveryTitle;
        else
            return a.getResources().getString(R.string.title_consegna);
    }
}
