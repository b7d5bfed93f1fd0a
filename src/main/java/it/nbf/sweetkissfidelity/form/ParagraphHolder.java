/*
 * Shows a read-only text row. bind puts the item's title in the label and passes its value to
 * AppUtility.setTextOrHide for the line below. The holder writes nothing back to the item, and
 * every setter except setTextColor only returns this to keep the chainable FormItemHolder
 * contract.
 */
package it.nbf.sweetkissfidelity.form;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.ClientCollection;

/**
 * Plain text row (PARAGRAPH, view type 200, and any unknown kind): the item's label and, below it,
 * its text when there is one. Nothing here is sent back to the host.
 */
public class ParagraphHolder extends RecyclerView.ViewHolder implements FormItemHolder {

    /**
     * Label showing the item's title.
     */
    TextView textView;
    /**
     * Body text taken from the item's value.
     */
    TextView descrView;
    Activity activity;

    public ParagraphHolder(ViewGroup parent){
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.spform_paragraph_layout, parent, false));
        textView   = (TextView) itemView.findViewById(R.id.spform_paragraph_txt);
        descrView  = (TextView) itemView.findViewById(R.id.spform_paragraph_descr);
    }

    @Override
    public FormItemHolder setTextColor(int color){
        textView.setTextColor(color);
        descrView.setTextColor(color);
        return this;
    }
    @Override
    public FormItemHolder setAdapter(FormAdapter adapter){
        return this;
    }

    /**
     * A text row has no control to tint.
     */
    @Override
    public FormItemHolder setTint(int color) {
        return this;
    }

    @Override
    public FormItemHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    @Override
    public void bind(final ClientCollection.ClientItem item, final int position){
        textView.setText(item.getTitle());
        AppUtility.setTextOrHide(descrView, item.getValue());
    }

    /**
     * Nothing here is editable, so read-only has no effect.
     */
    @Override
    public FormItemHolder setReadOnly(Boolean readOnly) {
        return this;
    }

    /**
     * There is no field to type into, so focus hides the keyboard.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        AppUtility.hideKeyboard(activity);
    }

    @Override
    public FormItemHolder setViewType(int viewType) {
        return this;
    }
}
