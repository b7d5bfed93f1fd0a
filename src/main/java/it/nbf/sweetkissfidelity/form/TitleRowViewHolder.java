/*
 * Shows a section heading row using the item's section title. It has no input, so the styling,
 * adapter, read-only and view-type setters do nothing and only return the holder so calls can be
 * chained.
 */
package it.nbf.sweetkissfidelity.form;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.ClientCollection;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;

public class TitleRowViewHolder extends RecyclerView.ViewHolder implements FormItemHolder {

    TextView textView;
    Activity activity;

    public TitleRowViewHolder(ViewGroup parent){
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.simpletitlerow_layout, parent, false));
        textView   = (TextView) itemView.findViewById(R.id.simpletitlerow_txt);
    }

    @Override
    public FormItemHolder setTextColor(int color){
        return this;
    }
    @Override
    public FormItemHolder setAdapter(FormAdapter adapter){
        return this;
    }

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
        // Reads getSectionTitle, unlike the other holders, which show getTitle.
        textView.setText(item.getSectionTitle());
    }

    @Override
    public FormItemHolder setReadOnly(Boolean readOnly) {
        return this;
    }

    /**
     * Tapping a heading closes the soft keyboard left open by a previous input row; the activity
     * must be set first, as FormAdapter does when it creates the holder.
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
