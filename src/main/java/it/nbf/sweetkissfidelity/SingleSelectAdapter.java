/*
 * Lets the user pick at most one SectionItem from a sectioned RecyclerView list of title rows
 * (type 1) and selectable rows (type 0), with the selected row showing a check mark.
 * selectedPosition holds the chosen index, or -1 for none. It is set by selectByKey or by tapping
 * a row, and read back through getSelectedIndex and getSelectedValue. setItems must come before
 * selectByKey, and a select listener must be set before the first tap, since both are used without
 * null checks; the colors come from ColorAdapter.
 */
package it.nbf.sweetkissfidelity;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.SectionItem;

import java.util.List;

public class SingleSelectAdapter extends ColorAdapter {
    OnItemSelectedListener selectListener;
    private List<SectionItem> items;
    /**
     * -1 means nothing is selected; otherwise it is an index into items, and setItems does not
     * reset it.
     */
    private int selectedPosition = -1;

    /**
     * Selects the one item whose code equals key, and does so once. An empty key or an existing
     * selection changes nothing, and a code found twice clears the choice. Example: for codes "A",
     * "B", "A", key "B" selects 1, while key "A" sets 0 and then clears it at index 2. No rows are
     * notified, so rows already bound keep their check marks until they are bound again.
     */
    public SingleSelectAdapter selectByKey(String key) {
        if (key.equals("")) {
            return this;
        }

        if (selectedPosition != -1) {
            return this;
        }

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getCode().equals(key)) {
                if (selectedPosition != -1) {
                    selectedPosition = -1;
                    return this;
                }

                selectedPosition = i;
            }
        }

        return this;
    }

    public SingleSelectAdapter setItems(final List<SectionItem> items) {
        this.items = items;
        return this;
    }

    public SingleSelectAdapter setSelectListener(OnItemSelectedListener l) {
        this.selectListener = l;
        return this;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int pos) {
        if (items.get(pos).isSection()) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                ((SelectableRowHolder) holder).bind(items.get(position), position);
                break;
            case 1:
                ((SelectableTitleHolder) holder).bind(items.get(position), position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new SelectableRowHolder(parent);
            case 1:
                return new SelectableTitleHolder(parent);
        }

        return null;
    }

    public class SelectableRowHolder extends RecyclerView.ViewHolder {
        TextView textLabel;
        LinearLayout layoutMain;
        ImageView imageCheck;

        public SelectableRowHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.simplerowpadded_layout, parent, false));
            textLabel = itemView.findViewById(R.id.simplerow_txt);
            layoutMain = itemView.findViewById(R.id.simplerow_mainlayout);
            imageCheck = itemView.findViewById(R.id.simplerow_spunta);

            // The label and check mark take the ColorAdapter colors. A failure is logged as a
            // warning, and the layout's own colors stay.
            try {
                textLabel.setTextColor(getTextColor());
                imageCheck.setColorFilter(getIconColor());
            } catch (Exception ex) {
                CrashLog.logWarning("SP_DataOraAdapter", ex.toString());
            }
        }

        public void bind(final SectionItem item, final int position) {
            textLabel.setText(item.getText());

            // Set on every bind so a reused holder shows the check only at selectedPosition.
            imageCheck.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);

            final int indexNext = position + 1;
            View paddedLayout = itemView.findViewById(R.id.simplerow_paddedlayout);

            // The last row of a section gets the full-width border; any other row gets back the
            // layout's backgrounds, which a reused holder may have lost.
            if (indexNext == items.size() || !items.get(position).getTitle().equals(items.get(indexNext).getTitle())) {
                paddedLayout.setBackgroundColor(Color.TRANSPARENT);
                layoutMain.setBackground(itemView.getResources().getDrawable(R.drawable.border_bottom));
            } else {
                paddedLayout.setBackground(itemView.getResources().getDrawable(R.drawable.border_bottom));
                layoutMain.setBackgroundColor(Color.WHITE);
            }

            layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected row clears the selection. Tapping another row moves it
                    // there and rebinds the old row to drop its check. Example: with row 3
                    // selected, tapping 5 rebinds 3 and 5, and tapping 5 again sets -1 and rebinds
                    // only 5.
                    if (position == selectedPosition) {
                        selectedPosition = -1;
                    } else {
                        int prev = selectedPosition;
                        selectedPosition = position;
                        notifyItemChanged(prev);
                    }

                    notifyItemChanged(position);
                    // The listener gets the tapped position even when the tap cleared the
                    // selection; getSelectedIndex tells the two cases apart.
                    selectListener.onItemSelected(position);
                }
            });
        }
    }

    public class SelectableTitleHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public SelectableTitleHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.simpletitlerow_layout, parent, false));
            titleText = itemView.findViewById(R.id.simpletitlerow_txt);
        }

        public void bind(SectionItem item, int pos) {
            titleText.setText(item.getSectionTitle());
        }
    }

    @Override
    public String getSelectedValue() {
        // Returns "" when nothing is selected or when the index is past the end, as after setItems
        // with a shorter list.
        if (selectedPosition < 0 || selectedPosition >= items.size()) {
            return "";
        }

        return items.get(selectedPosition).getCode();
    }

    @Override
    public int getSelectedIndex() {
        // Returns -1 when nothing is selected.
        return selectedPosition;
    }
}
