package it.nbf.sweetkissfidelity.form;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.ClientCollection;

/**
 * Row for a TEXTAREA item (view type 506): the label above a multi-line field whose text goes
 * into the item's param09. applyTint(px) gives the field a fixed height in pixels (FormAdapter
 * uses it for the contact form); the hint colour comes through setTint.
 */
public class InputTextAreaHolder extends RecyclerView.ViewHolder implements FormItemHolder {

    TextView textView;
    EditText editText;

    Activity activity;
    ClientCollection.ClientItem boundItem;

    public InputTextAreaHolder(ViewGroup parent){
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.spform_textarea_layout, parent, false));
        textView   = (TextView) itemView.findViewById(R.id.spform_textarea_txt);
        editText   = (EditText) itemView.findViewById(R.id.spform_textarea_edt);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (boundItem != null) {
                    boundItem.hasParam(s.toString());
                }
            }
        });
    }

    public InputTextAreaHolder applyTint(int height){
        editText.setHeight(height);
        return this;
    }

    public InputTextAreaHolder applyReadOnly(Boolean readOnly){
        editText.setEnabled(!readOnly);
        editText.setFocusable(!readOnly);
        editText.setFocusableInTouchMode(!readOnly);
        return this;
    }

    public InputTextAreaHolder applyTextColor(int color){
        textView.setTextColor(color);
        editText.setTextColor(color);
        return this;
    }

    @Override
    public FormItemHolder setTextColor(int color){
        applyTextColor(color);
        return this;
    }
    @Override
    public FormItemHolder setAdapter(FormAdapter adapter){
        return this;
    }

    @Override
    public FormItemHolder setTint(int color) {
        editText.setHintTextColor(color);
        return this;
    }

    @Override
    public FormItemHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    @Override
    public void bind(final ClientCollection.ClientItem item, final int position){
        boundItem = null;
        textView.setText(item.getSectionTitle());
        editText.setHint(item.getParam04());
        editText.setText(item.getParam09());
        boundItem = item;
    }

    @Override
    public FormItemHolder setReadOnly(Boolean readOnly) {
        applyReadOnly(readOnly);
        return this;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (editText.isEnabled()) {
            editText.requestFocus();
            AppUtility.openKeyboard(activity, editText);
        } else {
            AppUtility.hideKeyboard(activity);
        }
    }

    @Override
    public FormItemHolder setViewType(int viewType) {
        return this;
    }
}
