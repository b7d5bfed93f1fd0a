/*
 * Shows a CHECKBOX form item and writes its state back. bind sets the label and the tick from the
 * item's value, and the change listener stores "S" or "" into the item currently bound.
 */
package it.nbf.sweetkissfidelity.form;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.ClientCollection;

/**
 * Row for a CHECKBOX item (view type 502). A ticked box stores "S" in the item's param09, an
 * unticked one stores "", so a required box that is left empty fails validate().
 */
public class InputCheckBoxHolder extends RecyclerView.ViewHolder implements FormItemHolder {

    CheckBox checkBox;

    Activity activity;
    /**
     * The item that edits go to; it is null while bind is changing the box, so the listener writes
     * nothing then.
     */
    ClientCollection.ClientItem boundItem;

    public InputCheckBoxHolder(ViewGroup parent){
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.spform_checkbox_layout, parent, false));
        checkBox   = (CheckBox) itemView.findViewById(R.id.spform_checkbox_chk);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (boundItem != null) {
                    boundItem.setValue(isChecked ? "S" : "");
                }
            }
        });
    }

    @Override
    public FormItemHolder setTextColor(int color){
        checkBox.setTextColor(color);
        return this;
    }
    @Override
    public FormItemHolder setAdapter(FormAdapter adapter){
        return this;
    }

    @Override
    public FormItemHolder setTint(int color) {
        // The compat call tints the box itself, not the label text.
        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(color));
        return this;
    }

    @Override
    public FormItemHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    @Override
    public void bind(final ClientCollection.ClientItem item, final int position){
        // Clearing the item first keeps setChecked from firing the listener into the item this
        // recycled row showed before. Example: the old item is ticked and the new value is "";
        // without this step the old item would be set to "".
        boundItem = null;
        checkBox.setText(item.getTitle());
        checkBox.setChecked(item.getValue().equals("S"));
        boundItem = item;
    }

    @Override
    public FormItemHolder setReadOnly(Boolean readOnly) {
        checkBox.setEnabled(!readOnly);
        return this;
    }

    /**
     * A checkbox takes no typing, so focus only hides the keyboard.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        AppUtility.hideKeyboard(activity);
    }

    /**
     * There is only one kind of checkbox row, so the type is ignored.
     */
    @Override
    public FormItemHolder setViewType(int viewType) {
        return this;
    }
}
