/*
 * Shows the payment methods the host allows for the order so far and forwards the chosen one.
 * onCreate reads OrderParams from the intent, fills the header and the optional description, and
 * sends ORDERPAYMENTLIST when connected. onDocumentParsed loads the reply into the
 * PaymentListAdapter and reveals the body. Tapping a row stores its code as the payment code and
 * opens OrderFormActivity with the updated params.
 */
package it.nbf.sweetkissfidelity.ordini;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.FidelityBaseActivity;
import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.SingleChoiceAdapter;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.ItemList;
import it.nbf.sweetkissfidelity.applibrary.OrderPaymentList;
import it.nbf.sweetkissfidelity.applibrary.OrderShippingItem;

import org.w3c.dom.Document;

public class OrderPaymentListActivity extends FidelityBaseActivity {
    PaymentListAdapter adapter;
    LinearLayout bodyLayout;
    /**
     * Order state from the date list screen; here it gains the payment code before it is passed
     * on.
     */
    OrderParams orderData;

    @Override
    public void onDocumentParsed(Boolean result, Document doc, String request_name, String text_err_msg) {
        // Any exception is logged under this activity's tag and shown only as the generic error
        // message.
        try {
            if (result) {
                // Unrelated replies, and lists that report no success, return silently and leave
                // the body hidden.
                if (request_name.equals("ORDERPAYMENTLIST")) {
                    OrderPaymentList orderPaymentList = new OrderPaymentList(doc, this);
                    if (orderPaymentList.isSuccess()) {
                        this.bodyLayout.setVisibility(View.VISIBLE);
                        this.adapter.setPaymentItems(orderPaymentList);
                        this.adapter.setOnItemClickListener(new SingleChoiceAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(ItemList.ListItem listItem, int position) {
                                Intent intent = new Intent(OrderPaymentListActivity.this, OrderFormActivity.class);
                                // Rows are cast to OrderShippingItem. Each tap overwrites the
                                // payment code on the shared orderData before it is sent on.
                                OrderPaymentListActivity.this.orderData.setPaymentCode(((OrderShippingItem) listItem).getCode());
                                intent.putExtra("ORDINI_PARAM", OrderPaymentListActivity.this.orderData);
                                OrderPaymentListActivity.this.startActivity(intent);
                            }
                        });
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                return;
            }
            // Reached only when the host call failed; its own error text is shown.
            AppUtility.showMessage(this, text_err_msg);
        } catch (Exception e) {
            CrashLog.logCaughtException("SP_OrderPaymentListAct", "1-", e);
            AppUtility.showMessage(this, getString(R.string.lbl_erroreope));
        }
    }

    @Override
    public void onBackHeaderButtonClick(View view) {
        super.onBackHeaderButtonClick(view);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderpaymentlist_layout);
        RecyclerView rv = (RecyclerView) findViewById(R.id.orderpaymentlist_rv);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.orderpaymentlist_Layout);
        LinearLayout llDescr1 = (LinearLayout) findViewById(R.id.orderpaymentlist_llDescr1);
        TextView txtDescr1 = (TextView) findViewById(R.id.orderpaymentlist_txtDescr1);
        this.bodyLayout = (LinearLayout) findViewById(R.id.orderpaymentlist_bodyLayout);
        // Invisible until a successful ORDERPAYMENTLIST reply.
        this.bodyLayout.setVisibility(View.INVISIBLE);
        this.orderData = OrderParams.fromIntent(this);
        setHeaderTitle(this.orderData.getPaymentListTitle(this));
        applyBackgroundColor(mainLayout);
        setupBackButton();
        txtDescr1.setTextColor(getFc02Color());
        // An empty payment text hides the whole description row.
        if (this.orderData.getPaymentText().equals("")) {
            llDescr1.setVisibility(View.GONE);
        } else {
            txtDescr1.setText(this.orderData.getPaymentText());
        }
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new PaymentListAdapter();
        this.adapter.setRowTextColor(getFc02Color());
        this.adapter.setCheckIconColor(getBc02Color());
        rv.setAdapter(this.adapter);
        updateConnectionState();
        // Offline, no request is made and the list stays hidden behind the offline alert.
        if (this.connected) {
            // Four parameters: product codes, quantities, shipping id and the time slot chosen on the
            // date list.
            HostCaller.callHost(this, "ORDERPAYMENTLIST", new String[]{this.orderData.getProductCodes(), this.orderData.getQuantities(), this.orderData.getSelectedShippingId(), this.orderData.getTimeSlotCode()}, "SP_OrderPaymentListAct");
        } else {
            AppUtility.showMessage(this, getString(R.string.msg_alert_offline_ko));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes close the soft keyboard; returning true marks them
        // as handled.
        hideKeyboard();
        return true;
    }
}
