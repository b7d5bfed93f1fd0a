/*
 * Outcome screen started by OrderFormActivity.openRequestResult in a fresh task. It shows two
 * texts taken from the forwarded OrderParams and, when a third text exists, a button that leads
 * back to the saved menu item.
 */
package it.nbf.sweetkissfidelity.ordini;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.FidelityBaseActivity;
import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;

public class OrderRequestEsitoActivity extends FidelityBaseActivity {
    OrderParams orderData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orderrequestesito_layout);
        TextView txtDescrEsito = (TextView) findViewById(R.id.orderrequestesito_txtDescrEsito);
        TextView txtMessaggio = (TextView) findViewById(R.id.orderrequestesito_txtMessaggio);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.orderrequestesito_Layout);
        Button btnNuovo = (Button) findViewById(R.id.orderrequestesito_btnNuovo);
        // Hidden by default; it is shown only when getCustomerCity is non-empty, and that text
        // becomes its label.
        btnNuovo.setVisibility(View.INVISIBLE);
        this.orderData = OrderParams.fromIntent(this);
        setHeaderTitle(this.orderData.getResultTitle(this));
        applyBackgroundColor(mainLayout);
        // The menu button is used here, not the back button, since the order screens are no longer
        // on the back stack.
        setupMenuButton();
        txtDescrEsito.setTextColor(getFc02Color());
        txtMessaggio.setTextColor(getFc02Color());
        AppUtility.tintButton(btnNuovo, getBc02Color());
        txtDescrEsito.setText(this.orderData.getCustomerName());
        txtMessaggio.setText(this.orderData.getCustomerAddress());
        if (!this.orderData.getCustomerCity().equals("")) {
            btnNuovo.setVisibility(View.VISIBLE);
            btnNuovo.setText(this.orderData.getCustomerCity());
        }
    }

    public void orderrequestesito_onNuovoClick(View view) {
        // Uses the same openSavedMenuItem call as the form's cancel button.
        openSavedMenuItem();
    }
}
