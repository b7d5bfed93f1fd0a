/*
 * Shows SectionItems in a RecyclerView as section titles (view type 1) and tappable rows (view
 * type 0) that can carry a check mark. The items list, the selection and the colors come from
 * SingleChoiceAdapter. A tap calls its setSelected(position, true) and then the listener given
 * through setListener or setOnItemClickListener. The view-type numbers returned by getItemViewType
 * must match the ones used in onCreateViewHolder and onBindViewHolder.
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

public class SimpleListAdapter extends SingleChoiceAdapter {
    private OnItemClickListener listener;

    public SimpleListAdapter setListener(OnItemClickListener l) {
        this.listener = l;
        return this;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before the items are
        // set.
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
                ((SimpleRowHolder) holder).bind((SectionItem) items.get(position), position);
                break;
            case 1:
                ((SimpleTitleHolder) holder).bind((SectionItem) items.get(position), position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new SimpleRowHolder(parent);
            case 1:
                return new SimpleTitleHolder(parent);
        }
        // getItemViewType produces only types 0 and 1; any other type gets no holder.
        return null;
    }

    /**
     * Routes the base-class setter to setListener. A listener must be set before any tap, because
     * onClick calls it without a null check.
     */
    @Override
    public SingleChoiceAdapter setOnItemClickListener(OnItemClickListener listener) {
        return setListener(listener);
    }

    public class SimpleRowHolder extends RecyclerView.ViewHolder {
        TextView textLabel;
        LinearLayout layoutMain;
        ImageView imageCheck;

        /**
         * Shows the label in the highlight color and tints the check mark with the text color. If
         * either fails, the layout's own colors stay and the failure is only logged.
         */
        public SimpleRowHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.simplerowpadded_layout, parent, false));
            textLabel = itemView.findViewById(R.id.simplerow_txt);
            layoutMain = itemView.findViewById(R.id.simplerow_mainlayout);
            imageCheck = itemView.findViewById(R.id.simplerow_spunta);

            try {
                textLabel.setTextColor(getHighlightColor());
                imageCheck.setColorFilter(getTextColor());
            } catch (Exception ex) {
                CrashLog.logException("SP_DataOraAdapter", ex);
            }
        }

        public void bind(final SectionItem item, final int position) {
            textLabel.setText(item.getText());

            // indexNext is the next item's position. With 4 items, position 3 gives indexNext 4,
            // which equals the size, so that row ends its group.
            int indexNext = position;
            indexNext++;

            View paddedLayout = itemView.findViewById(R.id.simplerow_paddedlayout);

            // Hidden first so a recycled holder does not keep the previous item's check mark; it
            // is shown again below only for a selected item.
            imageCheck.setVisibility(View.GONE);

            // The last row of a group, meaning the end of the list or a row whose next item has a
            // different title, gets a bottom border. The other rows get back the layout's
            // backgrounds, which a recycled holder may have lost.
            if (indexNext == items.size() || !items.get(position).getTitle().equals(items.get(indexNext).getTitle())) {
                paddedLayout.setBackgroundColor(Color.TRANSPARENT);
                layoutMain.setBackground(itemView.getResources().getDrawable(R.drawable.border_bottom));
            } else {
                paddedLayout.setBackground(itemView.getResources().getDrawable(R.drawable.border_bottom));
                layoutMain.setBackgroundColor(Color.WHITE);
            }

            if (item.isSelected()) {
                imageCheck.setVisibility(View.VISIBLE);
            }

            layoutMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured when this row was bound.
                    SimpleListAdapter.this.setSelected(position, true);
                    listener.onItemClick(item, position);
                }
            });
            // Rows without a code are not clickable. This comes after setOnClickListener, which
            // makes the view clickable again.
            layoutMain.setClickable(item.hasCode());
        }
    }

    public class SimpleTitleHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public SimpleTitleHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.simpletitlerow_layout, parent, false));
            titleText = itemView.findViewById(R.id.simpletitlerow_txt);
        }

        /**
         * Only the section title is shown for this row.
         */
        public void bind(SectionItem item, int pos) {
            titleText.setText(item.getSectionTitle());
        }
    }
}
