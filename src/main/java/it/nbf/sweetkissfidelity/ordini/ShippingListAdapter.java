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

/**
 * Single choice list of shipping options; rows without a code are shown but cannot be selected.
 */
public class ShippingListAdapter extends SingleChoiceAdapter {


    ItemList items4;
    private OnItemClickListener listener;
    public ShippingListAdapter setTextColor3(int param) {
        super.setTextColor(param);
                  return this;
    }

    public ShippingListAdapter setIconColor(int param) {
        super.setHighlightColor(param);
        return this;
    }

    public ShippingListAdapter setItems3(ItemList items) {
        this.items4 = items;
        // a row that arrives already selected is the one a tap deactivates
        selectedPosition3 = -1;
        for (int i = 0; i < items.size(); i++)
            if (((OrderShippingItem) items.get(i)).isSelected()) selectedPosition3 = i;
        return this;
    }

    /**
     * The base setters are redirected to the subclass versions so either name stores the color in
     * the base adapter.
     */
    @Override
    public SingleChoiceAdapter setTextColor(int param) {
        setTextColor3(param);
        return this;
    }

    @Override
    public SingleChoiceAdapter setHighlightColor(int param) {
        setIconColor(param);
        return this;
    }

    @Override
    public SingleChoiceAdapter setItems(ItemList items) {
        setItems3(items);
        return this;
    }

    @Override
    public ShippingListAdapter setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return items4 == null ? 0 : items4.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ShippingRowViewHolder vh = (ShippingRowViewHolder) holder;
            vh.bind(items4.get(position), position);
    }


    /**
     * Index of the active row: the one tapped, or the one that arrived selected; -1 when none.
     */
    int selectedPosition3 = -1;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new ShippingRowViewHolder(parent);
    }

    private class ShippingRowViewHolder extends ItemViewHolder {

        TextView titleText;
        TextView subtitleText;
        LinearLayout mainLayout;
        ImageView checkIcon;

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

        public void bind(ItemList.ListItem listitem, final int position) {
            try {
                OrderShippingItem item=(OrderShippingItem) listitem;
                titleText.setText(item.getText1());
                subtitleText.setText(item.getText2());


                // The check is reset first because holders are recycled and could otherwise keep
                // the icon of another row.
                checkIcon.setVisibility(View.GONE);
                if (!item.hasCode()) {
                    // Recycled holders may still carry an old click listener, since only
                    // clickability is turned off here.
                    mainLayout.setClickable(false);
                } else {

                    if (item.isSelected())
                        checkIcon.setVisibility(View.VISIBLE);

                    mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the already selected row skips the redraw but still notifies
                            // the listener, so the next screen still opens.
                            if (position != selectedPosition3) {
                                if (selectedPosition3 != -1) {
                                    // The previous row is deactivated and redrawn before the new
                                    // one is activated, so at most one row is marked.
                                    items4.get(selectedPosition3).deactivate();
                                    notifyItemChanged(selectedPosition3);
                                }

                                items4.get(position).activate();
                                notifyItemChanged(position);

                                selectedPosition3 = position; //aggiorno la selezione corrente
                            }

                            listener.onItemClick(item,position);
                        }
                    });
                }
            } catch (Exception ex) {
                CrashLog.logCaughtException("SP_OrderShippingAdapter", "2-", ex);
            }
        }
    }

}
