/*
 * Shows the delivery time choices the host offers for the current order and passes the chosen one
 * on. onCreate reads the OrderParams carried by the intent, sets up the header, the optional
 * description and the list, then sends ORDERDATELIST when connected. The reply arrives in
 * onDocumentParsed, which fills the adapter and reveals the list body. Picking a row writes its
 * code into the shared OrderParams and opens OrderPaymentListActivity with the same params under
 * the ORDINI_PARAM extra.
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
import it.nbf.sweetkissfidelity.SimpleListAdapter;
import it.nbf.sweetkissfidelity.SingleChoiceAdapter;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.ItemList;
import it.nbf.sweetkissfidelity.applibrary.OrderDateList;
import it.nbf.sweetkissfidelity.applibrary.SectionItem;

import org.w3c.dom.Document;

public class OrderDateListActivity extends FidelityBaseActivity {
    SimpleListAdapter adapter;
    LinearLayout bodyLayout;
    /**
     * Order state received from the previous screen; this screen changes it and forwards it to the
     * next one.
     */
    OrderParams orderData;

    @Override
    public void onDocumentParsed(Boolean result, Document doc, String request_name, String text_err_msg) {
        // Any exception while parsing or updating the UI is logged under this activity's tag and
        // shown only as the generic error message.
        try {
            if (result) {
                // Replies to other requests, and a parsed list that reports no success, are
                // dropped silently, so the body stays invisible.
                if (request_name.equals("ORDERDATELIST")) {
                    OrderDateList orderDateList = new OrderDateList(doc, this);
                    if (orderDateList.isSuccess()) {
                        this.bodyLayout.setVisibility(View.VISIBLE);
                        this.adapter.setItems(orderDateList);
                        // Each tap starts a new payment list screen. Every tap changes the same
                        // orderData object, so a later tap overwrites the slot code from an
                        // earlier one.
                        this.adapter.setOnItemClickListener(new SingleChoiceAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(ItemList.ListItem listItem, int position) {
                                Intent intent = new Intent(OrderDateListActivity.this, OrderPaymentListActivity.class);
                                // The picked item's code is stored as the time slot, which the
                                // payment list and form screens send back to the host.
                                OrderDateListActivity.this.orderData.setTimeSlotCode(((SectionItem) listItem).getCode());
                                intent.putExtra("ORDINI_PARAM", OrderDateListActivity.this.orderData);
                                OrderDateListActivity.this.startActivity(intent);
                            }
                        });
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                return;
            }
            // Reached only when the host call itself failed; the error text it supplied is shown
            // as is.
            AppUtility.showMessage(this, text_err_msg);
        } catch (Exception e) {
            CrashLog.logCaughtException("SP_OrderDateListAct", "1-", e);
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
        setContentView(R.layout.orderdatelist_layout);
        RecyclerView rv = (RecyclerView) findViewById(R.id.orderdatelist_rv);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.orderdatelist_Layout);
        LinearLayout llDescr1 = (LinearLayout) findViewById(R.id.orderdatelist_llDescr1);
        TextView txtDescr1 = (TextView) findViewById(R.id.orderdatelist_txtDescr1);
        this.bodyLayout = (LinearLayout) findViewById(R.id.orderdatelist_bodyLayout);
        // Stays hidden until a successful ORDERDATELIST reply, so a failed or empty load never
        // shows a bare list.
        this.bodyLayout.setVisibility(View.INVISIBLE);
        this.orderData = OrderParams.fromIntent(this);
        setHeaderTitle(this.orderData.getTimeTitle(this));
        applyBackgroundColor(mainLayout);
        setupBackButton();
        txtDescr1.setTextColor(getFc02Color());
        // An empty time text hides the whole description row instead of leaving an empty label.
        if (this.orderData.getTimeText().equals("")) {
            llDescr1.setVisibility(View.GONE);
        } else {
            txtDescr1.setText(this.orderData.getTimeText());
        }
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new SimpleListAdapter();
        this.adapter.setHighlightColor(getFc02Color());
        this.adapter.setTextColor(getBc02Color());
        rv.setAdapter(this.adapter);
        // updateConnectionState refreshes connected, which decides between calling the host and
        // showing the offline alert. When offline, nothing is requested and the body stays hidden.
        updateConnectionState();
        if (this.connected) {
            // The request carries product codes, quantities and shipping id, in that order, as
            // already set by earlier screens.
            HostCaller.callHost(this, "ORDERDATELIST", new String[]{this.orderData.getProductCodes(), this.orderData.getQuantities(), this.orderData.getSelectedShippingId()}, "SP_OrderDateListAct");
        } else {
            AppUtility.showMessage(this, getString(R.string.msg_alert_offline_ko));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumes close the soft keyboard. Returning true marks the
        // event as handled.
        hideKeyboard();
        return true;
    }
}
