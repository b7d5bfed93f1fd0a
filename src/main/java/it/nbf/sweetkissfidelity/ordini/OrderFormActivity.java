/*
 * Shows the order form the host supplies and submits the finished order. onCreate loads the fields
 * with ORDERFORMLIST, sending every choice made on the earlier screens. onDocumentParsed fills the
 * FormAdapter; for ORDERREQUEST replies it either hands the response to OrderParams.applyCart or
 * shows the most specific error. The confirm button first asks in a dialog, validates the form and
 * sends ORDERREQUEST with the form keys and values. Once enableConfirm has set confirmed, the
 * button opens the payment web page instead, whose result returns through onActivityResult under
 * request code 257.
 */
package it.nbf.sweetkissfidelity.ordini;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.AlertDialogBuilder;
import it.nbf.sweetkissfidelity.FidelityBaseActivity;
import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.OrderFormList;
import it.nbf.sweetkissfidelity.applibrary.OrderRequestResponse;
import it.nbf.sweetkissfidelity.form.FormAdapter;
import it.nbf.sweetkissfidelity.webview.WebActivity;
import it.nbf.sweetkissfidelity.webview.WebParam;

import org.w3c.dom.Document;

public class OrderFormActivity extends FidelityBaseActivity {
    private FormAdapter adapter;
    private LinearLayout bodyLayout;
    /**
     * Starts false. enableConfirm sets it, which switches the confirm button from the
     * dialog-and-request path to openPayment.
     */
    private boolean confirmed = false;
    OrderParams orderData;

    @Override
    public void onDocumentParsed(Boolean result, Document doc, String request_name, String text_err_msg) {
        String txtMsg;
        try {
            if (result) {
                // A form list without success leaves the body invisible and shows no message.
                if (request_name.equals("ORDERFORMLIST")) {
                    OrderFormList orderFormList = new OrderFormList(doc, this);
                    if (orderFormList.isSuccess()) {
                        this.adapter.setItems(orderFormList);
                        this.adapter.notifyDataSetChanged();
                        this.bodyLayout.setVisibility(View.VISIBLE);
                    }
                } else if (request_name.equals("ORDERREQUEST")) {
                    OrderRequestResponse orderRequestResponse = new OrderRequestResponse(doc, this, false);
                    // On success the parsed response goes to orderData.applyCart and nothing else
                    // happens here.
                    if (orderRequestResponse.isSuccess()) {
                        this.orderData.applyCart(this, orderRequestResponse);
                        return;
                    }
                    // The error text is picked by priority: a host status other than "0" wins,
                    // then an app status other than "0", else the generic message with a debug
                    // log. For example, host "0" and app "2" shows the app message.
                    if (!orderRequestResponse.getHostStatus().equals("0")) {
                        txtMsg = orderRequestResponse.getHostMessage();
                    } else if (!orderRequestResponse.getAppStatus().equals("0")) {
                        txtMsg = orderRequestResponse.getAppMessage();
                    } else {
                        CrashLog.logDebug("SP_OrderFormAct", "400");
                        txtMsg = getString(R.string.lbl_erroreope);
                    }
                    AppUtility.showMessage(this, txtMsg);
                }
            } else {
                // A failed host call shows the error text it supplied, for either request.
                AppUtility.showMessage(this, text_err_msg);
            }
        } catch (Exception e) {
            CrashLog.logCaughtException("SP_OrderFormAct", "1-", e);
            AppUtility.showMessage(this, getString(R.string.lbl_erroreope));
        }
    }

    /**
     * Puts the screen into payment mode: it hides the back buttons, makes the fields read-only and
     * redraws them, and the next confirm press calls openPayment.
     */
    public void enableConfirm() {
        this.confirmed = true;
        hideBackButtons();
        this.adapter.setReadOnly(Boolean.TRUE);
        this.adapter.refresh();
    }

    /**
     * CLEAR_TASK together with NEW_TASK removes the order screens from the back stack, so back
     * from the outcome screen cannot return to this form.
     */
    public void openRequestResult() {
        Intent intent = new Intent(this, OrderRequestEsitoActivity.class);
        intent.putExtra("ORDINI_PARAM", this.orderData);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void openPayment() {
        Intent intent = new Intent(this, WebActivity.class);
        WebParam webParam = new WebParam();
        // The payment page address comes from getPaymentPageUrl and the cart info is sent as post
        // data.
        webParam.setUrl(this.orderData.getPaymentPageUrl(this));
        webParam.setPostData(this.orderData.getCartInfo());
        intent.putExtra("WEBACTIVITY_PARAM", webParam);
        // 257 is the request code that onActivityResult checks; results with any other code are
        // ignored there.
        startActivityForResult(intent, 257);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String txtMsg;
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter receives every result, whatever its request code, before the payment check
        // below.
        this.adapter.onActivityResult(requestCode, resultCode, data);
        // only the payment page result is handled here
        if (requestCode != 257) {
            return;
        }
        CrashLog.logDebug("SP_OrderFormAct", "onActivityResult-WEBACTIVITY_ONRESULT_CODE");
        // Possible outcomes: missing data or a missing WebParam logs the cause and shows the
        // generic error. RESULT_CANCELED shows the back payload if it is non-empty and then
        // returns quietly. RESULT_OK passes the JS payload to handlePaymentResult. Any other
        // result code with a WebParam returns with no message.
        if (data == null) {
            txtMsg = "data null";
        } else {
            WebParam webParam = data.getParcelableExtra("WEBACTIVITY_PARAM");
            if (webParam != null) {
                // The cancel check does not return, so control falls through to the RESULT_OK
                // test, which cannot match, and then returns without an error.
                if (resultCode == RESULT_CANCELED && !webParam.getBackPayload().equals("")) {
                    AppUtility.showMessage(this, webParam.getBackPayload());
                }
                if (resultCode == RESULT_OK) {
                    CrashLog.logInfo("SP_OrderFormAct", "RISPOSTA PAGAMENTO: " + webParam.getJsPayload());
                    this.orderData.handlePaymentResult(this, webParam.getJsPayload());
                    return;
                }
                return;
            }
            txtMsg = "webParam null";
        }
        CrashLog.logError("SP_OrderFormAct", txtMsg);
        AppUtility.showMessage(this, getString(R.string.lbl_erroreope));
    }

    @Override
    public void onBackHeaderButtonClick(View view) {
        super.onBackHeaderButtonClick(view);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderform_layout);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.orderform_Layout);
        this.bodyLayout = (LinearLayout) findViewById(R.id.orderform_bodyLayout);
        // Stays invisible until ORDERFORMLIST succeeds.
        this.bodyLayout.setVisibility(View.INVISIBLE);
        Button btnConferma = (Button) findViewById(R.id.orderform_btnConferma);
        Button btnAnnulla = (Button) findViewById(R.id.orderform_btnAnnulla);
        this.orderData = OrderParams.fromIntent(this);
        setHeaderTitle(this.orderData.getSummaryHeader(this));
        applyBackgroundColor(mainLayout);
        setupBackButton();
        AppUtility.tintButton(btnConferma, getBc02Color());
        AppUtility.tintButton(btnAnnulla, getBc02Color());
        this.adapter = new FormAdapter(this);
        this.adapter.setTextColor(getFc02Color());
        this.adapter.setHintColor(getBc02Color());
        this.adapter.setFieldWeight(5);
        this.adapter.setLabelWeight(50);
        RecyclerView rv = (RecyclerView) findViewById(R.id.orderform_rvForm);
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(this.adapter);
        updateConnectionState();
        if (this.connected) {
            // Five parameters in a fixed order: product codes, quantities, shipping id, time slot,
            // payment code.
            HostCaller.callHost(this, "ORDERFORMLIST", new String[]{this.orderData.getProductCodes(), this.orderData.getQuantities(), this.orderData.getSelectedShippingId(), this.orderData.getTimeSlotCode(), this.orderData.getPaymentCode()}, "SP_OrderFormAct");
        } else {
            AppUtility.showMessage(this, getString(R.string.msg_alert_offline_ko));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();
        return true;
    }

    /**
     * Cancel leaves the order flow by opening the saved menu item through the base activity.
     */
    public void orderform_onAnnullaClick(View view) {
        super.openSavedMenuItem();
    }

    public void orderform_onConfermaClick(View view) {
        // The first press goes through the dialog; after enableConfirm, a press opens payment
        // directly with no new request.
        if (this.confirmed) {
            openPayment();
        } else {
            AlertDialogBuilder alert = new AlertDialogBuilder(this);
            alert.setMessage(this.orderData.getConfirmMessage(this));
            alert.setTitle(this.orderData.getConfirmTitle(this));
            alert.setPositiveEnabled(true);
            alert.setNegativeEnabled(true);
            alert.setPositiveListener(new AlertDialogBuilder.PositiveListener() {
                @Override
                public void onPositiveClick() {
                    OrderFormActivity.this.hideKeyboard();
                    // An empty string from validate means every field passed; any other string is
                    // the error text shown below.
                    if (OrderFormActivity.this.adapter.validate().equals("")) {
                        // Keys and values are stored first because the request reads them back
                        // from orderData as its sixth and seventh parameters, after the same five
                        // sent for ORDERFORMLIST.
                        OrderFormActivity.this.orderData.setFormKeys(OrderFormActivity.this.adapter.joinKeys());
                        OrderFormActivity.this.orderData.setFormValues(OrderFormActivity.this.adapter.joinValues());
                        HostCaller.callHost(OrderFormActivity.this, "ORDERREQUEST", new String[]{OrderFormActivity.this.orderData.getProductCodes(), OrderFormActivity.this.orderData.getQuantities(), OrderFormActivity.this.orderData.getSelectedShippingId(), OrderFormActivity.this.orderData.getTimeSlotCode(), OrderFormActivity.this.orderData.getPaymentCode(), OrderFormActivity.this.orderData.getFormKeys(), OrderFormActivity.this.orderData.getFormValues()}, "SP_OrderFormAct");
                        return;
                    }
                    // validate runs again here to get the message. No request is sent, so the user
                    // can correct the fields and confirm again.
                    AppUtility.showMessageWithTitle(OrderFormActivity.this, OrderFormActivity.this.adapter.validate(), OrderFormActivity.this.getString(R.string.lbl_erroreoperazione));
                }
            });
            alert.show();
        }
    }
}
