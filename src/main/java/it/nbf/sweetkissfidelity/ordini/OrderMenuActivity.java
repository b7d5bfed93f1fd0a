/*
 * Lists the host's products for ordering and keeps a running total before moving on to shipping.
 * onCreate builds OrderParams from a cached menu item or from the intent, styles the total bar,
 * and sends ORDERITEMLIST with no parameters when connected. onDocumentParsed stores the parsed
 * OrderListParser in cart, which updateTotals and onAvantiClick read later; each tap on a row
 * recomputes the totals. Going forward copies the cart's codes and quantities into OrderParams and
 * starts OrderShippingActivity with them under ORDINI_PARAM.
 */
package it.nbf.sweetkissfidelity.ordini;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.FidelityBaseActivity;
import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.SingleChoiceAdapter;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CacheItem;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;
import it.nbf.sweetkissfidelity.applibrary.ItemList;
import it.nbf.sweetkissfidelity.applibrary.OrderListParser;

import org.w3c.dom.Document;

public class OrderMenuActivity extends FidelityBaseActivity {
    OrderAdapter adapter;
    /**
     * Null until the first ORDERITEMLIST reply, then replaced by every later reply.
     */
    private OrderListParser cart;
    OrderParams orderData;
    private LinearLayout totalLayout;
    TextView totalPrice;
    TextView totalQuantity;

    @SuppressLint("SetTextI18n")
    private void updateTotals() {
        LinearLayout llquantity = (LinearLayout) findViewById(R.id.ordermenu_llquantity);
        LinearLayout llprice = (LinearLayout) findViewById(R.id.ordermenu_llprice);
        this.totalPrice.setText(this.cart.getTotalPrice());
        this.totalQuantity.setText(Integer.toString(this.cart.getTotalQuantity()));
        int visible = this.cart.getTotalQuantity() > 0 ? View.VISIBLE : View.INVISIBLE;
        llquantity.setVisibility(visible);
        llprice.setVisibility(visible);
    }

    @Override
    public void onDocumentParsed(Boolean result, Document doc, String request_name, String text_err_msg) {
        try {
            if (result) {
                if (request_name.equals("ORDERITEMLIST")) {
                    // cart is assigned before the success check, so a reply that reports failure
                    // still replaces the previous cart.
                    this.cart = new OrderListParser(doc, this);
                    if (this.cart.isSuccess()) {
                        updateTotals();
                        // The total bar is shown only after a successful parse, after updateTotals
                        // has filled it.
                        this.totalLayout.setVisibility(View.VISIBLE);
                        this.adapter.setItems(this.cart.getItems());
                        this.adapter.setOnItemClickListener(new SingleChoiceAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(ItemList.ListItem listItem, int position) {
                                // The totals are read again from cart after every tap on a row.
                                OrderMenuActivity.this.updateTotals();
                            }
                        });
                        this.adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                return;
            }
            AppUtility.showMessage(this, text_err_msg);
        } catch (Exception e) {
            CrashLog.logCaughtException("SP_OrderMenuAct", "1-", e);
            AppUtility.showMessage(this, getString(R.string.lbl_erroreope));
        }
    }

    /**
     * Does nothing on an empty cart, nor before ORDERITEMLIST returns (cart is still null).
     */
    public void onAvantiClick(View view) {
        if (this.cart != null && this.cart.getTotalQuantity() > 0) {
            Intent intent = new Intent(this, OrderShippingActivity.class);
            // Product codes and quantities are stored for the later screens, which send them to
            // the host.
            this.orderData.setProductCodes(this.cart.getCodes());
            this.orderData.setQuantities(this.cart.getQuantities());
            intent.putExtra("ORDINI_PARAM", this.orderData);
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordermenu_layout);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.ordermenu_Layout);
        RecyclerView rv = (RecyclerView) findViewById(R.id.ordermenu_productlist);
        TextView txtAvanti = (TextView) findViewById(R.id.ordermenu_txtAvanti);
        this.totalLayout = (LinearLayout) findViewById(R.id.ordermenu_lltotal);
        LinearLayout lltotalBackground = (LinearLayout) findViewById(R.id.ordermenu_lltotalBackground);
        this.totalQuantity = (TextView) findViewById(R.id.ordermenu_totquantity);
        this.totalPrice = (TextView) findViewById(R.id.ordermenu_totprice);
        TextView txtTotValuta = (TextView) findViewById(R.id.ordermenu_totvaluta);
        CacheItem cacheItem = getIntent().getParcelableExtra("PARCELLED_EXTRAPARAM_MENUITEM");
        // When the intent carries a cached menu item, new params are built from it. Otherwise the
        // params in the intent are reused after reset().
        if (cacheItem == null) {
            this.orderData = OrderParams.fromIntent(this);
            this.orderData.reset();
        } else {
            this.orderData = new OrderParams(cacheItem);
        }
        setHeaderTitle(this.orderData.getTitle(this));
        applyBackgroundColor(mainLayout);
        setupMenuButton();
        setRestartPending(Boolean.FALSE);
        // GONE until the product list loads; onDocumentParsed then makes it visible.
        this.totalLayout.setVisibility(View.GONE);
        lltotalBackground.setBackgroundColor(getHeaderColor());
        // The currency label comes from the pref_servimportovaluta preference and falls back to
        // the lbl_euro string.
        txtTotValuta.setText(getPreferences().getString("pref_servimportovaluta", getString(R.string.lbl_euro)));
        txtTotValuta.setTextColor(getHeaderTextColor());
        this.totalQuantity.setTextColor(getHeaderTextColor());
        this.totalPrice.setTextColor(getHeaderTextColor());
        txtAvanti.setTextColor(getBc01Color());
        // When present, the configured label replaces the default text of the forward button.
        if (!this.orderData.getForwardLabel().equals("")) {
            txtAvanti.setText(this.orderData.getForwardLabel());
        }
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new OrderAdapter();
        this.adapter.setHighlightColor(getFc02Color());
        this.adapter.setTextColor(getBc02Color());
        rv.setAdapter(this.adapter);
        updateConnectionState();
        if (this.connected) {
            // Sent with a null parameter array, unlike the later order requests, which carry the
            // accumulated choices.
            HostCaller.callHost(this, "ORDERITEMLIST", null, "SP_OrderMenuAct");
        } else {
            AppUtility.showMessage(this, getString(R.string.msg_alert_offline_ko));
        }
    }
}
