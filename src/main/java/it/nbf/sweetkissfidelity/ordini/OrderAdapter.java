/*
 * Shows an order as a RecyclerView list in which each OrderItem is either a section title or a
 * product row with plus and minus buttons. getItemViewType maps header items to view type 1 and
 * all others to 2. onCreateViewHolder and onBindViewHolder rely on that same mapping to build and
 * cast the matching holder. A tap on plus or minus changes the item's quantity in place, asks for
 * a partial rebind with the "CHANGED_QUANTITY" payload and then calls the listener. The payload
 * overload sends that rebind to bindPayload, so only the quantity views are refreshed.
 */
package it.nbf.sweetkissfidelity.ordini;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.SingleChoiceAdapter;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.OrderItem;

import java.util.List;

public class OrderAdapter extends SingleChoiceAdapter {

    /**
     * Held by reference, so quantity changes made by the row buttons show up in the caller's list;
     * while it is null, getItemCount reports zero rows.
     */
    private List<OrderItem> orderItems;
    private OnItemClickListener listener;

    /**
     * Returns the adapter so calls can be chained; it does not notify the RecyclerView, so the
     * caller has to trigger a refresh.
     */
    public OrderAdapter setItems(List<OrderItem> items) {
        this.orderItems = items;

        return this;
    }

    @Override
    public OrderAdapter setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return orderItems == null ? 0 : orderItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 marks a section title and 2 a product row; onCreateViewHolder and onBindViewHolder
        // compare against these exact values.
        if (orderItems.get(position).getHeader())
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 1) {
            TitleViewHolder vh = (TitleViewHolder) holder;

            vh.bind(orderItems.get(position), position);
        } else {
            OrderRowViewHolder vh =  (OrderRowViewHolder) holder;

            vh.bind(orderItems.get(position), position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        try {
            //Aggiornamento parziale (incremento o decremento della quantita')
            if (!payloads.isEmpty() && payloads.get(0) instanceof String) {
                OrderRowViewHolder vh =  (OrderRowViewHolder)holder;
                vh.bindPayload(orderItems.get(position), position, payloads);
                return;
            }

            //Elaboro l'intero oggetto
            onBindViewHolder(holder, position);
        } catch (Exception ex) {
            // If the partial bind throws, for example because the cast to OrderRowViewHolder
            // fails, the error is logged and the row is rebound in full.
            CrashLog.logCaughtException("SP_OrderAdapter", "1-", ex);
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1)
            return new TitleViewHolder(parent);
        else
            return new OrderRowViewHolder(parent);
    }

    public class OrderRowViewHolder extends RecyclerView.ViewHolder {

        TextView quantityText;
        LinearLayout quantityLayout;
        TextView nameText;
        TextView descrText;
        TextView priceText;
        ImageButton plusButton;
        ImageButton minusButton;
        LinearLayout mainLayout;

        public OrderRowViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.orderrow_layout, parent, false));

            quantityText=itemView.findViewById(R.id.orderrow_quantity);
            quantityLayout=itemView.findViewById(R.id.orderrow_llquantity);
            nameText=itemView.findViewById(R.id.orderrow_name);
            descrText=itemView.findViewById(R.id.orderrow_descr);
            priceText=itemView.findViewById(R.id.orderrow_price);
            plusButton=itemView.findViewById(R.id.orderrow_btnplus);
            minusButton=itemView.findViewById(R.id.orderrow_btnminus);
            mainLayout=itemView.findViewById(R.id.orderrow_llMain);

            //Applico il colore in base al tema
            AppUtility.setTextColorRecursive(mainLayout, getHighlightColor());

            // Both button icons are tinted with the adapter's text colour; SRC_ATOP keeps each
            // icon's shape and replaces its colour.
            Drawable drawable = minusButton.getDrawable();
            drawable.setColorFilter(getTextColor(), PorterDuff.Mode.SRC_ATOP);
            minusButton.setImageDrawable(drawable);

            drawable = plusButton.getDrawable();
            drawable.setColorFilter(getTextColor(), PorterDuff.Mode.SRC_ATOP);
            plusButton.setImageDrawable(drawable);

        }

        /**
         * Fills every view from the item and sets new click handlers; the handlers capture this
         * item and position, so each rebind replaces the ones from the holder's previous row.
         */
        public void bind(final OrderItem item, final int position) {
            quantityText.setText(item.getQuantityText());
            nameText.setText(item.getText1());
            descrText.setText(item.getText2());
            priceText.setText(item.getFormattedPrice());

            // With quantity 0, the minus button and the quantity block are INVISIBLE rather than
            // GONE, so they keep their space and the row does not shift when the first unit is
            // added.
            minusButton.setVisibility(item.getQuantity() < 1 ? View.INVISIBLE : View.VISIBLE);
            quantityLayout.setVisibility(item.getQuantity() >= 1 ? View.VISIBLE : View.INVISIBLE);


            minusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.decrementQuantity();

                    // The payload makes RecyclerView call the three-argument onBindViewHolder,
                    // which updates only the quantity views instead of the whole row.
                    notifyItemChanged(position, "CHANGED_QUANTITY");

                    // The listener runs after the quantity has changed, so it sees the new value;
                    // it must be set before the first tap.
                    listener.onItemClick(item, position);
                }
            });

            plusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.incrementQuantity();

                    notifyItemChanged(position, "CHANGED_QUANTITY");

                    listener.onItemClick(item, position);
                }
            });

        }

        /**
         * Refreshes only the quantity text, the quantity block and the minus button when the first
         * payload is "CHANGED_QUANTITY"; any other payload, or none, falls back to a full bind.
         * For example, quantity going from 1 to 0 hides both views, and going from 0 to 1 shows
         * them again.
         */
        public void bindPayload(final OrderItem item, final int position,  List<Object> payloads){

            if (!payloads.isEmpty())
            {
                if (payloads.get(0) instanceof String)
                {
                    String str =  (String) payloads.get(0);
                    if (str.equals("CHANGED_QUANTITY"))
                    {
                        quantityText.setText(item.getQuantityText());
                        quantityLayout.setVisibility(item.getQuantity() < 1 ? View.INVISIBLE : View.VISIBLE);
                        minusButton.setVisibility(item.getQuantity() < 1 ? View.INVISIBLE : View.VISIBLE);
                    }
                    else
                        bind(item, position);
                }
                else
                    bind(item, position);
            }
            else
                bind(item, position);
        }

    }


    public class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleText;

        public TitleViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.simpletitlerow_layout, parent, false));

            titleText=itemView.findViewById(R.id.simpletitlerow_txt);
        }

        public void bind(final OrderItem item, final int position) {
            // Title rows show only the section title and set no click handling.
            titleText.setText(item.getSectionTitle());
        }

    }

}
