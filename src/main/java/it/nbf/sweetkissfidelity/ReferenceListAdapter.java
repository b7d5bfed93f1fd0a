/*
 * An ArrayAdapter that draws ReferenceItem rows from one layout and reuses rows through a
 * ViewHolder kept in the view's tag. Rows of type "S" show a description and a contact line; every
 * other row turns the contact text into a single centered label. Background and text colors come
 * from the saved preferences "pref_c02" and "pref_fc02", prefixed with lbl_prefcolor, and fall
 * back to resource defaults when parsing throws. getView hands every row to bindView.
 */
package it.nbf.sweetkissfidelity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.ReferenceItem;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class ReferenceListAdapter  extends ArrayAdapter<ReferenceItem> {

    /**
     * Stored for reading default preferences and strings in bindView.
     */
    Context context;

    public ReferenceListAdapter(Context context, int resourceId,
                             List<ReferenceItem> items) {
        super(context, resourceId, items);
        this.context = context;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public TextView description;
        public TextView email;
        public ImageView arrow;
    }

    @SuppressLint("InflateParams")
    public View bindView(int position, View convertView, ViewGroup parent) {
        ReferenceItem rowItem = getItem(position);

        ViewHolder holder;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        // The row is inflated only when there is no recycled view; passing a null parent means the
        // layout's root layout params are not applied.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.referenzerow_layout, null);
            holder.description = (TextView) convertView.findViewById(R.id.referenzerow_txtClienteDescr);
            holder.email = (TextView) convertView.findViewById(R.id.referenzerow_txtCellEmail);
            holder.arrow = (ImageView) convertView.findViewById(R.id.referenzerow_listItemArrow);
            holder.description.setVisibility(View.VISIBLE);
            holder.email.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.VISIBLE);

            convertView.setTag(holder);
        }
        else
            holder = (ViewHolder) convertView.getTag();

        // A recycled view may come from either row type, so this branch makes both texts visible
        // again and resets the padding and gravity the other branch changes.
        if (rowItem.getRowType().equals("S")) {
            holder.email.setVisibility(View.VISIBLE);
            holder.description.setVisibility(View.VISIBLE);
            holder.email.setPadding(0, 0, 0, 0);
            holder.email.setGravity(Gravity.LEFT);

            holder.description.setText(rowItem.getDescription());
            // The four branches cover every case: both present gives "cell <lbl_minus> email", one
            // present gives that one alone, and none gives an empty line.
            if (rowItem.getCell().equals("") && rowItem.getEmail().equals(""))
                holder.email.setText("");
            else if (!rowItem.getCell().equals("") && !rowItem.getEmail().equals(""))
                holder.email.setText(rowItem.getCell() + " " + convertView.getResources().getString(R.string.lbl_minus) + " " + rowItem.getEmail());
            else if (!rowItem.getCell().equals("") && rowItem.getEmail().equals(""))
                holder.email.setText(rowItem.getCell());
            else if (rowItem.getCell().equals("") && !rowItem.getEmail().equals(""))
                holder.email.setText(rowItem.getEmail());
        } else {
            // Non-"S" rows hide the description and use the contact view as a full-width label
            // padded by 20 px on each side.
            holder.description.setVisibility(View.GONE);
            holder.email.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The later CENTER gravity replaces this CENTER_VERTICAL, so the label is centered
            // both ways.
            holder.email.setGravity(Gravity.CENTER_VERTICAL);
            holder.email.setPadding(20, 0, 20, 0);
            holder.email.setGravity(Gravity.CENTER);

            holder.email.setText(context.getString(R.string.lbl_aggiornalista));
        }

        try {
            // Color.parseColor throws on a malformed string, and a throw at any of the four calls
            // sends all four to the resource defaults.
            holder.description.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + pref.getString("pref_c02", convertView.getResources().getString(R.string.lbl_c02))));
            holder.email.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + pref.getString("pref_c02", convertView.getResources().getString(R.string.lbl_c02))));
            holder.description.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + pref.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))));
            holder.email.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + pref.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))));
        } catch (Exception e) {
            holder.description.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_c02)));
            holder.email.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_c02)));
            holder.description.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)));
            holder.email.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)));
        }

        // Any flag other than "0" hides the arrow but keeps its space (INVISIBLE), so row text
        // stays aligned.
        if (!rowItem.getDetailFlag().equals("0"))
            holder.arrow.setVisibility(View.INVISIBLE);
        else {
            holder.arrow.setVisibility(View.VISIBLE);
            Drawable drawable = null;
            try {
                // mutate() gives this row its own drawable state, so tinting it does not recolor
                // the arrow in other rows.
                drawable = convertView.getResources().getDrawable(R.drawable.list_item_arrow).mutate();
                drawable.setColorFilter(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + pref.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))), PorterDuff.Mode.SRC_ATOP);
            }
            catch (Exception e) {
                drawable = convertView.getResources().getDrawable(R.drawable.list_item_arrow).mutate();
                drawable.setColorFilter(Color.parseColor(convertView.getResources().getString(R.string.lbl_fc02)), PorterDuff.Mode.SRC_ATOP);
            }
            // The tinted arrow is set as the ImageView's background, not its image.
            try { holder.arrow.setBackground(drawable); }catch (Exception err) { }
        }
        try
        {
            // The whole row takes the same "pref_c02" color as the two text views, with the same
            // fallback.
            convertView.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + pref.getString("pref_c02", convertView.getResources().getString(R.string.lbl_c02))));
        }
        catch (Exception e)
        {
            convertView.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) +  convertView.getResources().getString(R.string.lbl_c02)));
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row, new or recycled, goes through bindView.
        return bindView(position, convertView, parent);

    }
}
