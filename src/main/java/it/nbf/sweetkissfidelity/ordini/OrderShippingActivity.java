/*
 * Shows the shipping options for the current order and moves on to the date list once one is
 * tapped. onCreate reads the OrderParams from the intent and sets up the header, the description
 * block and the RecyclerView. It then sends the ORDERSHIPPINGLIST request with the chosen product
 * codes and quantities. The parsed reply comes back through onDocumentParsed, which fills the
 * ShippingListAdapter and shows the body. onCreate and the tap handler share the same orderParams
 * instance, and the handler stores the chosen shipping code in it before passing it on.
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
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.OrderShippingItem;
import it.nbf.sweetkissfidelity.applibrary.OrderShippingResponse;

import org.w3c.dom.Document;

public class OrderShippingActivity extends FidelityBaseActivity {

    ShippingListAdapter shippingAdapter;

    /**
     * Loaded once in onCreate; the tap handler adds the selected shipping code to this same
     * object.
     */
    OrderParams orderParams;

    /**
     * Stays hidden until a successful shipping list arrives, so a failed request leaves the body
     * hidden.
     */
    LinearLayout bodyLayout;
    @Override
    public void onDocumentParsed(Boolean success, Document doc, String currentRequest, String msgError) {
        try {
            if (success) {
                // Only the ORDERSHIPPINGLIST reply is handled; a reply whose isSuccess is false
                // leaves the body hidden and shows no message.
                if(currentRequest.equals("ORDERSHIPPINGLIST")){
                    OrderShippingResponse shippingList = new OrderShippingResponse(doc, this);
                    if (shippingList.isSuccess()) {
                        bodyLayout.setVisibility(View.VISIBLE);

                        shippingAdapter.setShippingItems(shippingList);
                        // The listener is attached before notifyDataSetChanged, so every row bound
                        // from this data already has it.
                        shippingAdapter.setOnItemClickListener((item, position) ->
                        {
                            Intent intent = new Intent(this, OrderDateListActivity.class);
                            // The selected shipping code is written into the shared orderParams
                            // before it is parceled, so the next screen receives it together with
                            // the product codes and quantities.
                            orderParams.setSelectedShippingId(((OrderShippingItem)item).getCode());
                            intent.putExtra("ORDINI_PARAM", orderParams);
                            startActivity(intent);
                        });
                        shippingAdapter.notifyDataSetChanged();

                    }
                }
            } else {
                AppUtility.showMessage(this, msgError);
            }
        } catch (Exception ex) {
            // Any exception while handling the reply is logged, and the user sees a generic error
            // message.
            CrashLog.logCaughtException("SP_OrderShippingAct", "1-", ex);
            AppUtility.showMessage(this, getString(R.string.lbl_erroreope));
        }

    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no view handles hide the keyboard; returning true marks the event as
        // consumed.
        hideKeyboard();
        return true;
    }

    @Override
    public void onBackHeaderButtonClick(View view) {
        super.onBackHeaderButtonClick(view);
        // finish() runs after the base handling and closes this screen, returning to the previous
        // one on the back stack.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordershipping_layout);
        RecyclerView shipping_recycler_view = findViewById(R.id.ordershipping_rv);
        LinearLayout shipping_main_layout = findViewById(R.id.ordershipping_Layout);
        LinearLayout shipping_llDescr1=findViewById(R.id.ordershipping_llDescr1);
        TextView shipping_txtDescr1=findViewById(R.id.ordershipping_txtDescr1);
        bodyLayout = findViewById(R.id.ordershipping_bodyLayout);
        // INVISIBLE rather than GONE keeps the body's space reserved while the request runs.
        bodyLayout.setVisibility(View.INVISIBLE);
        ShippingListAdapter shAdapter;

        orderParams =OrderParams.fromIntent(this);

        setHeaderTitle(orderParams.getDeliveryTitle(this));

        applyBackgroundColor(shipping_main_layout);
        setupBackButton();

        shipping_txtDescr1.setTextColor(getFc02Color());
        // An empty configured description removes its whole block with GONE; otherwise the text is
        // shown in the fc02 colour set just above.
        if(orderParams.getDescription().equals(""))
            shipping_llDescr1.setVisibility(View.GONE);
        else
            shipping_txtDescr1.setText(orderParams.getDescription());

        shipping_recycler_view.setHasFixedSize(true);
        shipping_recycler_view.setLayoutManager(new LinearLayoutManager(this));
        shAdapter = new ShippingListAdapter();
        // Row text takes the fc02 colour and the check icon the bc02 colour, through the adapter's
        // own setters.
        shAdapter.setRowTextColor(getFc02Color());
        shAdapter.setCheckIconColor(getBc02Color());
        shippingAdapter = shAdapter;
        shipping_recycler_view.setAdapter(shAdapter);

        // Refreshes the inherited connected flag that the check below reads.
        updateConnectionState();
        // The request is sent only when online; the product codes and quantities chosen earlier are
        // its two parameters.
        if (connected) {
            HostCaller.callHost(this, "ORDERSHIPPINGLIST", new String[]{orderParams.getProductCodes(), orderParams.getQuantities()}, "SP_OrderShippingAct");
        } else {
            AppUtility.showMessage(this, getString(R.string.msg_alert_offline_ko));
        }



    }

}
