/*
 * Lists shipping options as single-choice rows with a title, a subtitle and a check icon that
 * marks the chosen option. Entries of the ItemList are cast to OrderShippingItem. setShippingItems
 * finds the row that arrived selected and keeps its index in activePosition. A tap on a row with a
 * code moves the selection from that index to the tapped row, rebinds both rows and then calls the
 * listener, which OrderShippingActivity uses to open the next screen. The base colour setters are
 * redirected so that the text colour tints the check icon and the highlight colour colours the row
 * text.
 */
package it.nbf.sweetkissfidelity.ordini;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.SingleChoiceAdapter;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.ItemList;
import it.nbf.sweetkissfidelity.applibrary.OrderShippingItem;

public class ShippingListAdapter extends SingleChoiceAdapter {


    ItemList shippingItems;
    private OnItemClickListener listener;
    /**
     * Saves the colour as the base text colour through super; calling setTextColor here would
     * re-enter the override below and loop.
     */
    public ShippingListAdapter setCheckIconColor(int color) {
        super.setTextColor(color);
                  return this;
    }

    /**
     * Saves the colour as the base highlight colour through super, avoiding the same loop through
     * setHighlightColor.
     */
    public ShippingListAdapter setRowTextColor(int color) {
        super.setHighlightColor(color);
        return this;
    }

    /**
     * Every entry is cast to OrderShippingItem, so other item types throw here. With more than one
     * selected entry, the highest index wins: flags at 0 and 2 give activePosition 2. No notify
     * call is made; the caller refreshes the list.
     */
    public ShippingListAdapter setShippingItems(ItemList items) {
        this.shippingItems = items;
        // a row that arrives already selected is the one a tap deactivates
        activePosition = -1;
        for (int i = 0; i < items.size(); i++)
            if (((OrderShippingItem) items.get(i)).isSelected()) activePosition = i;
        return this;
    }

    @Override
    public SingleChoiceAdapter setTextColor(int color) {
        setCheckIconColor(color);
        return this;
    }

    @Override
    public SingleChoiceAdapter setHighlightColor(int color) {
        setRowTextColor(color);
        return this;
    }

    @Override
    public SingleChoiceAdapter setItems(ItemList items) {
        setShippingItems(items);
        return this;
    }

    @Override
    public ShippingListAdapter setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return shippingItems == null ? 0 : shippingItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ShippingRowViewHolder vh = (ShippingRowViewHolder) holder;
            vh.bind(shippingItems.get(position), position);
    }


    /**
     * Index of the active row: the one tapped, or the one that arrived selected; -1 when none.
     */
    int activePosition = -1;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ShippingRowViewHolder(parent);
    }

    private class ShippingRowViewHolder extends ItemViewHolder {

        TextView titleText;
        TextView subtitleText;
        LinearLayout mainLayout;
        ImageView checkIcon;

        /**
         * Colours are read from the adapter when the holder is built, so they have to be set
         * before the RecyclerView creates its first rows.
         */
        public ShippingRowViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.rowtitledescriptioncheck_layout, parent, false));

            titleText=itemView.findViewById(R.id.rowtitledescriptioncheck_txtRiga1);
            subtitleText=itemView.findViewById(R.id.rowtitledescriptioncheck_txtRiga2);
            mainLayout=itemView.findViewById(R.id.rowtitledescriptioncheck_mainlayout);
            checkIcon=itemView.findViewById(R.id.rowtitledescriptioncheck_ivCheck);


            try {
                //Setto il colore del testo in base al tema
                titleText.setTextColor(getHighlightColor());
                subtitleText.setTextColor(getHighlightColor());
                checkIcon.setColorFilter(getTextColor());
            } catch (Exception ex) {
                CrashLog.logCaughtException("SP_OrderShippingAdapter", "1-", ex);
            }
        }

        /**
         * Hides the check icon before anything else because holders are recycled; only a selected
         * item with a code shows it again.
         */
        public void bind(ItemList.ListItem listitem, final int position) {
            try {
                OrderShippingItem item=(OrderShippingItem) listitem;
                titleText.setText(item.getText1());
                subtitleText.setText(item.getText2());


                checkIcon.setVisibility(View.GONE);
                // A row without a code is display-only and receives no click listener in this
                // bind.
                if (!item.hasCode()) {
                    mainLayout.setClickable(false);
                } else {

                    if (item.isSelected())
                        checkIcon.setVisibility(View.VISIBLE);

                    mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A second tap on the active row leaves the selection as it is but
                            // still reaches the listener. Example: with activePosition 0, a tap on
                            // row 2 deactivates item 0, activates item 2, rebinds both rows and
                            // stores 2.
                            if (position != activePosition) {
                                if (activePosition != -1) {
                                    shippingItems.get(activePosition).deactivate();
                                    notifyItemChanged(activePosition);
                                }

                                shippingItems.get(position).activate();
                                notifyItemChanged(position);

                                activePosition = position; //aggiorno la selezione corrente
                            }

                            // Reached on every tap of a row with a code, so the listener must be
                            // set before the user can tap.
                            listener.onItemClick(item,position);
                        }
                    });
                }
            } catch (Exception ex) {
                // A failure while binding is logged, and the row keeps whatever the holder showed
                // before.
                CrashLog.logCaughtException("SP_OrderShippingAdapter", "2-", ex);
            }
        }
    }

}
