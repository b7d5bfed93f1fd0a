/*
 * Abstract RecyclerView adapter base that keeps an icon color and a text color, both black by
 * default, for subclasses to apply to their rows. Subclasses also report their current selection
 * as both a value and an index.
 */
package it.nbf.sweetkissfidelity;

import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

abstract public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int iconColor = Color.BLACK;
    private int textColor = Color.BLACK;

    protected int getIconColor() {
        return iconColor;
    }

    protected int getTextColor() {
        return textColor;
    }

    /**
     * StringSelectAdapter reads these colors when it creates each view holder, so set them before
     * the list creates its rows.
     */
    public ColorAdapter setIconColor(int iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    public ColorAdapter setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int idx);
    }
    abstract public String getSelectedValue();
    abstract int getSelectedIndex();
}
