/*
 * Shows one-line and text-area form items and writes edits back into them. The owner calls
 * setViewType and setAdapter before bind, because bind reads both: the view type picks the input
 * type and whether the row is hidden, and the adapter gives the label weight. The text watcher
 * copies each change into the item last bound. bind detaches that item while it loads new text, so
 * nothing passes between recycled rows.
 */
package it.nbf.sweetkissfidelity.form;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.ClientCollection;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;

/**
 * Row for a one-line INPUT item (TEXT, DATE, EMAIL, TEL, NUMBER, PASSWORD, HIDDEN), and the base
 * of InputTextAreaHolder. What is typed goes straight into the item's param09, which validate()
 * and joinValues() read.
 */
public class InputTextHolder extends RecyclerView.ViewHolder implements FormItemHolder {

    /**
     * Form view type code: 501 date, 503 e-mail, 504 phone, 505 number, 506 text area, 507
     * password, 508 hidden. Any other code is plain text.
     */
    int viewType;
    TextView textView;
    EditText editText;

    Activity activity;
    FormAdapter adapter;
    /**
     * The target of the text watcher; it is null while bind is loading text.
     */
    ClientCollection.ClientItem boundItem;

    public InputTextHolder(ViewGroup parent){
        this(parent, R.layout.spform_input_layout, R.id.spform_input_txt, R.id.spform_input_edt);
    }

    // a layout with a label and an input field, given by their ids
    protected InputTextHolder(ViewGroup parent, int layoutId, int textId, int editId){
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        textView   = (TextView) itemView.findViewById(textId);
        editText   = (EditText) itemView.findViewById(editId);
        // One watcher serves the holder for its whole life, so it finds its item through boundItem
        // instead of capturing one.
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
                    boundItem.setValue(s.toString());
                }
            }
        });
    }

    /**
     * The enabled state and both focus flags change together, so a read-only field can neither be
     * edited nor focused.
     */
    public InputTextHolder applyReadOnly(Boolean readOnly){
        editText.setEnabled(!readOnly);
        editText.setFocusable(!readOnly);
        editText.setFocusableInTouchMode(!readOnly);
        return this;
    }

    public InputTextHolder applyTextColor(int color){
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
        this.adapter = adapter;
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
        // hidden fields keep their value for joinValues but take no room
        if (viewType == 508) {
            itemView.setVisibility(View.GONE);
            itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        }
        // the text area has its label above the field, so the label weight is for one-line rows only
        if (viewType != 506 && adapter.getLabelWeight()!=-1){
            int weight = adapter.getLabelWeight();
            // A layout parameter error is logged, and the row keeps its current layout.
            try {
                textView.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
                editText.setLayoutParams(new TableLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 100 - weight));
            }catch (Exception ex){
                CrashLog.logException("SP_FormInputHolder",ex);
            }
        }
        switch (viewType) {
            case 501: editText.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE); break;
            case 503: editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS); break;
            case 504: editText.setInputType(InputType.TYPE_CLASS_PHONE); break;
            case 505: editText.setInputType(InputType.TYPE_CLASS_NUMBER); break;
            case 506: break; // the text area keeps the multi-line type of its layout
            case 507: editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); break;
            default: editText.setInputType(InputType.TYPE_CLASS_TEXT); break;
        }
        // setText fires afterTextChanged. With the item detached first, the text loaded for this
        // item is not written into the item the recycled row showed before.
        boundItem = null;
        textView.setText(item.getTitle());
        // The hint comes from the item's param04.
        editText.setHint(item.getParam04());
        editText.setText(item.getValue());
        boundItem = item;
    }

    @Override
    public FormItemHolder setReadOnly(Boolean readOnly) {
        applyReadOnly(readOnly);
        return this;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Focus on an editable row focuses its field and opens the keyboard; on a read-only row it
        // hides the keyboard.
        if (editText.isEnabled()) {
            editText.requestFocus();
            AppUtility.openKeyboard(activity, editText);
        } else {
            AppUtility.hideKeyboard(activity);
        }
    }

    @Override
    public FormItemHolder setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }
}
