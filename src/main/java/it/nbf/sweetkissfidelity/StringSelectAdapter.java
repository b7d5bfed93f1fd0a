/*
 * A RecyclerView adapter for a single-choice list of strings, where selectedIndex is the chosen
 * row or -1 for none. Each row is bound by SimpleViewHolder, which shows a check icon on the
 * selected row and toggles the selection on tap. Each tap redraws the affected rows and reports
 * the tapped position to the listener.
 */
package it.nbf.sweetkissfidelity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.applibrary.CrashLog;

import java.util.Arrays;

public class StringSelectAdapter extends ColorAdapter {
    private String items[];
    private int selectedIndex = -1;

    /**
     * Ignored for "" or when a selection already exists; items must be set first. Example: items
     * {"A","B"} and value "B" give index 1; a value not in the list gives -1, meaning none.
     */
    public StringSelectAdapter setSelectedValue(String selectedValue) {
        if (selectedValue.equals(""))
            return this;

        if (selectedIndex != -1)
            return this;

        selectedIndex = Arrays.asList(items).indexOf(selectedValue);
        return this;
    }

    public StringSelectAdapter setItems(String[] items) {
        this.items = items;
        return this;
    }

    private ColorAdapter.OnItemSelectedListener listener;

    public ColorAdapter setOnItemSelectedListener(ColorAdapter.OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ((SimpleViewHolder)holder).bind(items[i], i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SimpleViewHolder(parent);
    }

    @Override
    public String getSelectedValue() {
        // Guards the -1 "none" value and an index left from a shorter items array set later.
        if (selectedIndex < 0 || selectedIndex >= items.length)
            return "";
        return items[selectedIndex];
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        /**
         * These field initializers run after the super constructor has inflated the row, so
         * itemView is already set when they look up views.
         */
        TextView text = itemView.findViewById(R.id.simplerow_txt);
        LinearLayout layout = itemView.findViewById(R.id.simplerow_mainlayout);
        ImageView checkIcon = itemView.findViewById(R.id.simplerow_spunta);

        public SimpleViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.simplerow_layout, parent, false));

            try {
                // The colors are applied once, when the holder is created; a later color change
                // only reaches new holders.
                text.setTextColor(getTextColor());
                checkIcon.setColorFilter(getIconColor());
            }
            catch (Exception err) { CrashLog.logWarning("SP_SimpleListAdapter", err.toString()); }
        }

        public void bind(String item, final int position) {
            text.setText(item);

            checkIcon.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the selected row clears the selection; tapping another row moves it
                    // there and redraws the previously selected row so its check icon goes away.
                    if (position == selectedIndex)
                        selectedIndex = -1;
                    else {
                        int prevIdx = selectedIndex;
                        selectedIndex = position;
                        notifyItemChanged(prevIdx);
                    }
                    notifyItemChanged(position);
                    // Needs a listener set before any tap; it gets the tapped position even when
                    // the tap cleared the selection, so check getSelectedIndex for the new state.
                    listener.onItemSelected(position);
                }
            });
        }
    }
}
