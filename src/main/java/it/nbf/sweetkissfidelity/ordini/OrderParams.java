/*
 * Carries the state of one ordering flow between screens, as a Parcelable put in the intent extra
 * "ORDINI_PARAM". Display texts come from a CacheItem whose parameter string is split on '|' into
 * twelve positional fields. Each text getter that takes an Activity falls back to a string
 * resource when its configured text is empty. Setters fill in the per-order choices (products,
 * quantities, shipping, time slot, payment, form data) as the user moves through the screens.
 * applyCart stores the cart and picks the next screen, and handlePaymentResult parses the payment
 * outcome, saves balances to preferences and tells the activity what to do next.
 */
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

public class OrderParams implements Parcelable {
    /**
     * Each string field starts as "" rather than null, so the equals("") checks in the getters
     * work on an instance built with the no-argument constructor.
     */
    private String title = "";
    private String forwardLabel = "";
    private String productCodes = "";
    private String quantities = "";
    private String deliveryTitle = "";
    private String description = "";
    private String selectedShippingId = "";
    private String timeTitle = "";
    private String timeText = "";
    private String timeSlotCode = "";
    private String paymentListTitle = "";
    private String paymentText = "";
    private String paymentCode = "";
    private String summaryHeader = "";
    private String confirmTitle = "";
    private String confirmMessage = "";
    private String formKeys = "";
    private String formValues = "";

    private String paymentPageUrl = "";
    private String resultTitle = "";

    /**
     * Null until handlePaymentResult parses a result or a parcel brings one; the customer getters
     * check it for null before reading it.
     */
    OrderResult paymentResult;
    /**
     * Null until applyCart or a parcel supplies it; getCartInfo and the customer getters read it
     * without a null check, so a cart has to be set first.
     */
    CartInfo cart;

    public OrderParams() { }

    public OrderParams(CacheItem ci) {
        title = ci.getTitle();

        // The "\\|" pattern is the regex form of a literal bar. The fields are read by position,
        // from index 0 (forward label) to index 11 (result title), so the configuration string
        // must list them in this order. The per-order fields are not part of it and stay empty.
        String[] sp = AppUtility.splitPadded(ci.getParameters(), "\\|", 12);

        forwardLabel = sp[0];
        deliveryTitle = sp[1];
        description = sp[2];
        timeTitle = sp[3];
        timeText = sp[4];
        paymentListTitle = sp[5];
        paymentText = sp[6];
        summaryHeader = sp[7];
        confirmTitle = sp[8];
        confirmMessage =  sp[9];
        paymentPageUrl = sp[10];
        resultTitle = sp[11];
    }

    public static OrderParams fromIntent(Activity activity) {
        OrderParams returnValue;
        // When the extra is missing, a blank instance is returned, and its getters give the
        // resource defaults or empty strings.
        returnValue = activity.getIntent().getParcelableExtra("ORDINI_PARAM");

        if (returnValue == null)
            returnValue = new OrderParams();

        return returnValue;
    }

    public static final Creator<OrderParams> CREATOR = new Creator<OrderParams>() {
        @Override
        public OrderParams createFromParcel(Parcel in) {
            // Goes through the protected Parcel constructor, so the read order there defines the
            // parcel layout.
            return new OrderParams(in);
        }

        @Override
        public OrderParams[] newArray(int size) {
            return new OrderParams[size];
        }
    };

    public String getTitle(Activity activity) {
        // A configured title wins; an empty one falls back to R.string.title_ordini.
        if (!title.equals(""))
            return title;
        else
            return activity.getResources().getString(R.string.title_ordini);
    }

    public String getCartInfo() {
        return cart.getPaymentInfo();
    }

    public void applyCart(OrderFormActivity activity, CartInfo cartinfo) {
        cart = cartinfo;

        // An empty payment info string means there is no payment step, so the activity goes
        // straight to the request result; any other value opens the payment screen.
        if (cart.getPaymentInfo().equals("")) {
            activity.openRequestResult();
        } else {
            activity.openPayment();
        }
    }

    public void handlePaymentResult(OrderFormActivity activity, String orderResult) {
        // Gson maps the JSON string onto OrderResult. Each balance and last-date value is then
        // saved under its own preference key only when non-empty, so an empty field leaves the
        // earlier stored value in place.
        paymentResult = new Gson().fromJson(orderResult, OrderResult.class);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        if (!paymentResult.getBalanceP().equals(""))
            editor.putString("pref_clientesaldop00", paymentResult.getBalanceP());
        if (!paymentResult.getLastDateP().equals(""))
            editor.putString("pref_clientedatalastp00", paymentResult.getLastDateP());

        if (!paymentResult.getBalanceR().equals(""))
            editor.putString("pref_clientesaldor00", paymentResult.getBalanceR());
        if (!paymentResult.getLastDateR().equals(""))
            editor.putString("pref_clientedatalastr00", paymentResult.getLastDateR());
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();

        String action = paymentResult.getAction();

        // PROCESS and ERROR both lead to the result screen. CANCEL re-enables the confirm button.
        // Any other action also re-enables it and is logged.
        switch (action) {
            case "PROCESS":
            case "ERROR":
                activity.openRequestResult();

                break;
            case "CANCEL":
                activity.enableConfirm();

                break;
            default:
                activity.enableConfirm();
                CrashLog.logInfo("SP_OrderParamClass", "pagamento Esito Action ");

                break;
        }
    }

    /**
     * Clears only the per-order choices; configuration texts, payment result and cart survive for a new
     * attempt.
     */
    public void reset() {

        productCodes = "";
        quantities = "";

        selectedShippingId = "";
        timeSlotCode = "";
        paymentCode = "";
        formKeys = "";
        formValues = "";


    }

    public void setTimeSlotCode(String timeSlotCode) {
        this.timeSlotCode = timeSlotCode;
    }

    public void setFormKeys(String formKeys) {
        this.formKeys = formKeys;
    }

    public void setFormValues(String formValues) {
        this.formValues = formValues;
    }

    public String getTimeSlotCode() {
        return timeSlotCode;
    }

    public String getFormKeys() {
        return formKeys;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order must match the Parcel constructor exactly, including the two parcelables
        // placed before paymentPageUrl and resultTitle.
        dest.writeString(title);
        dest.writeString(forwardLabel);
        dest.writeString(productCodes);
        dest.writeString(quantities);
        dest.writeString(deliveryTitle);
        dest.writeString(description);
        dest.writeString(selectedShippingId);
        dest.writeString(timeTitle);
        dest.writeString(timeText);
        dest.writeString(timeSlotCode);
        dest.writeString(paymentListTitle);
        dest.writeString(paymentText);
        dest.writeString(paymentCode);
        dest.writeString(summaryHeader);
        dest.writeString(confirmTitle);
        dest.writeString(confirmMessage);
        dest.writeString(formKeys);
        dest.writeString(formValues);

        dest.writeParcelable(paymentResult, flags);
        dest.writeParcelable(cart, flags);

        dest.writeString(paymentPageUrl);
        dest.writeString(resultTitle);
    }

    protected OrderParams(Parcel in) {
        title = in.readString();
        forwardLabel = in.readString();
        productCodes = in.readString();
        quantities = in.readString();
        deliveryTitle = in.readString();
        description = in.readString();
        selectedShippingId = in.readString();
        timeTitle = in.readString();
        timeText = in.readString();
        timeSlotCode = in.readString();
        paymentListTitle = in.readString();
        paymentText = in.readString();
        paymentCode = in.readString();
        summaryHeader = in.readString();
        confirmTitle = in.readString();
        confirmMessage = in.readString();
        formKeys = in.readString();
        formValues = in.readString();

        // Each nested object is read with its own class's loader so the framework can find its
        // CREATOR.
        paymentResult = in.readParcelable(OrderResult.class.getClassLoader());
        cart = in.readParcelable(CartInfo.class.getClassLoader());

        paymentPageUrl = in.readString();
        resultTitle = in.readString();
    }

    public void setProductCodes(String codes) {
        productCodes=codes;
    }

    public void setQuantities(String cartQuantities) {
        quantities=cartQuantities;
    }

    public String getFormValues() {
        return formValues;
    }

    public String getProductCodes() {
        return productCodes;
    }

    public String getQuantities() {
        return quantities;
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

    public String getCustomerName() {
        // Each customer detail takes the payment result's value when that result exists and the
        // value is non-empty, and the cart's otherwise. For example, a result with an empty name
        // but a set city gives the cart's name and the result's city.
        if (paymentResult != null && !paymentResult.getCustomerName().equals(""))
            return paymentResult.getCustomerName();
        else
            return cart.getCustomerName();
    }

    public String getCustomerAddress() {
        if (paymentResult != null && !paymentResult.getCustomerAddress().equals(""))
            return paymentResult.getCustomerAddress();
        else
            return cart.getCustomerAddress();
    }

    public String getCustomerCity() {
        if (paymentResult != null && !paymentResult.getCustomerCity().equals(""))
            return paymentResult.getCustomerCity();
        else
            return cart.getCustomerCity();
    }

    public String getTimeText() {
        return timeText;
    }

    public String getTimeTitle(Activity activity) {
        if (!timeTitle.equals(""))
            return timeTitle;
        else
            return activity.getResources().getString(R.string.title_orario);
    }

    public String getResultTitle(Activity activity) {
        if (!resultTitle.equals(""))
            return resultTitle;
        else
            return activity.getResources().getString(R.string.title_esito);
    }

    public String getPaymentPageUrl(Activity activity) {
        // An empty configured value falls back to the R.string.title_riepilogo_ordine resource,
        // the same one getSummaryHeader uses.
        if (!paymentPageUrl.equals(""))
            return paymentPageUrl;
        else
            return activity.getResources().getString(R.string.title_riepilogo_ordine);
    }

    public String getConfirmMessage(Activity activity) {
        // If either the confirm title or the message is configured, the configured message is
        // returned even when it is empty. Only when both are empty is the default confirm text
        // used, with "?" appended.
        if (!confirmTitle.equals("") || !confirmMessage.equals(""))
            return confirmMessage;
        else
            return activity.getResources().getString(R.string.msg_alert_confermi) + "?";
    }

    public String getConfirmTitle(Activity activity) {
        // Unlike the other title getters, this one has no resource fallback, so an empty
        // configured title is returned as it is.
        return confirmTitle;
    }

    public String getSummaryHeader(Activity activity) {
        if (!summaryHeader.equals(""))
            return summaryHeader;
        else
            return activity.getResources().getString(R.string.title_riepilogo_ordine);
    }

    public String getForwardLabel() {
        return forwardLabel;
    }

    public String getPaymentText() {
        return paymentText;
    }

    public String getPaymentListTitle(Activity activity) {
        if (!paymentListTitle.equals(""))
            return paymentListTitle;
        else
            return activity.getResources().getString(R.string.title_paymentlist);
    }

    public String getDescription() {
        return description;
    }

    public String getDeliveryTitle(Activity activity) {
        // An empty delivery title falls back to R.string.title_consegna; OrderShippingActivity
        // uses the result as its header.
        if (!deliveryTitle.equals(""))
            return deliveryTitle;
        else
            return activity.getResources().getString(R.string.title_consegna);
    }
}
