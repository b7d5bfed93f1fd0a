/*
 * ArrayAdapter of PremioNote rows. Each row shows the note's text in the activity's fc02 colour,
 * on the activity's background colour.
 */
package it.nbf.sweetkissfidelity.premi;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.FidelityBaseActivity;
import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;

import java.util.List;

/**
 * List adapter for the predefined notes of a reward: one row per note, showing its text.
 */
public class PremioNoteAdapter extends ArrayAdapter<PremioNote> {
    FidelityBaseActivity activity;
    int rowLayout;

    public PremioNoteAdapter(FidelityBaseActivity origActivity, int rowLayoutId, List<PremioNote> objects) {
        super(origActivity, rowLayoutId, objects);
        // Kept for the colour getters, which the plain ArrayAdapter context does not offer.
        activity = origActivity;
        rowLayout = rowLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PremioNote item = this.getItem(position);
        // A recycled row is reused as it is; a new row is inflated only when there is none.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
        }
        TextView txtNota = (TextView) convertView.findViewById(R.id.premionotelistrow_txtNota);
        txtNota.setText(item.getText());
        // A failure in the colour getters is logged, and the row keeps its text with the default
        // colours.
        try {
            txtNota.setTextColor(activity.getFc02Color());
            convertView.setBackgroundColor(activity.getBackgroundColor());
        } catch (Exception e) {
            CrashLog.logException("SP_PremiAdapter", e);
        }
        return convertView;
    }
}
