/*
 * Renders a select row as a label plus a button that shows the current value; pressing the button
 * opens SelectActivity for a result with request code 1600, passing the item and its row position.
 * FormAdapter.onActivityResult later writes the chosen value back into that row and rebinds it.
 * The adapter and the activity must be set before bind, since bind and the click handler use both.
 * Tapping anywhere on the row reaches the button through onFocusChange.
 */
package it.nbf.sweetkissfidelity.form;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.SelectActivity;
import it.nbf.sweetkissfidelity.applibrary.ClientCollection;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;

public class SelectFormViewHolder extends RecyclerView.ViewHolder implements FormItemHolder {

    int viewType;
    TextView textView;
    Button selectButton;

    Activity activity;
    FormAdapter adapter;

    public SelectFormViewHolder(ViewGroup parent){
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.spform_select_layout, parent, false));
        textView   = (TextView) itemView.findViewById(R.id.spform_select_txt);
        selectButton   = (Button) itemView.findViewById(R.id.spform_select_btn);
    }


    /**
     * Only a true value changes the button: it becomes disabled and left-aligned and loses its
     * compound drawables, after which onFocusChange no longer opens the picker.
     */
    public SelectFormViewHolder applyReadOnly(Boolean readOnly){
        if (readOnly){
            selectButton.setClickable(false);
            selectButton.setEnabled(false);
            selectButton.setGravity(Gravity.LEFT);
            selectButton.setCompoundDrawablesWithIntrinsicBounds( null, null, null, null);
        }
        return this;
    }

    public SelectFormViewHolder applyTint(int color){
        // the select button keeps its own colours
        return this;
    }
    public SelectFormViewHolder applyTextColor(int color){
        textView.setTextColor(color);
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
        applyTint(color);
        return this;
    }

    @Override
    public FormItemHolder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    @Override
    public void bind(final ClientCollection.ClientItem item, final int position){

        // On the last row of a Param05 group, the padded area turns transparent and the
        // bottom-border drawable marks the end of the group.
        if (adapter.isLastOfGroup(position)){
            View paddedLayout   = itemView.findViewById(R.id.spform_select_paddedlayout);
            paddedLayout.setBackgroundColor(Color.TRANSPARENT);

            View mainLayout   = itemView.findViewById(R.id.spform_select_mainlayout);
            mainLayout.setBackground(itemView.getResources().getDrawable(R.drawable.border_bottom));

        }

        // Label and button share a total weight of 100, so a label weight of 40 leaves 60 for the
        // button. -1 means unset, and the weights from the layout stay.
        if (adapter.getLabelWeight()!=-1){

            int labelWeight = adapter.getLabelWeight();
            int buttonWeight = 100-labelWeight;

            try {
                TableLayout.LayoutParams labelParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, labelWeight);
                textView.setLayoutParams(labelParams);
                TableLayout.LayoutParams buttonParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, buttonWeight);
                selectButton.setLayoutParams(buttonParams);
            }catch (Exception ex){
                CrashLog.logException("SP_FormSelectViewHld",ex);
            }
        }
        textView.setText(item.getTitle());
        selectButton.setText(item.getValue());
        if (viewType==600) {
            if (item.getParam06().split("\\|", -1).length <= 0) {
                applyReadOnly(true);
            }
        }
        // The value shown at bind time is captured and sent as ELEMENT_LIST_SELECTED, so the
        // picker receives the current choice.
        final String selected = selectButton.getText().toString();

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard and records the position in the adapter before launching.
                // Request code 1600 and ELEMENT_LIST_POSITION are what
                // FormAdapter.onActivityResult reads to update this row.
                AppUtility.hideKeyboard(activity);
                adapter.setSelectedPosition(position);
                Intent intent = new Intent(activity, SelectActivity.class);
                intent.putExtra("TITOLO",item.getParam04());
                intent.putExtra("CALLER_ACTIVITY",activity.getLocalClassName());
                intent.putExtra("FORMLISTELEMENT",item);
                intent.putExtra("ELEMENT_LIST_SELECTED",selected);
                intent.putExtra("ELEMENT_LIST_POSITION",position);
                activity.startActivityForResult(intent,1600);

            }
        });

    }

    @Override
    public FormItemHolder setReadOnly(Boolean readOnly) {
        applyReadOnly(readOnly);
        return this;
    }

    /**
     * FormAdapter calls this on any tap on the row. The flag is ignored and the picker opens
     * whenever the button is enabled, so read-only rows do nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (selectButton.isEnabled()){
            selectButton.callOnClick();
        }

    }

    @Override
    public FormItemHolder setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }
}
