/*
 * Shows a link row: the item's title as text and an icon that opens the item's value as a URI with
 * an ACTION_VIEW intent. The hint colour from FormAdapter tints the icon and the text colour
 * applies to the label, while the read-only setting and the adapter are not used. Tapping the row
 * elsewhere only hides the keyboard, because the link opens only from the icon.
 */
package it.nbf.sweetkissfidelity.form;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.ClientCollection;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;

public class UrlFormViewHolder extends RecyclerView.ViewHolder implements FormItemHolder {

    TextView textView;
    ImageView imageView;

    Activity activity;

    public UrlFormViewHolder(ViewGroup parent){
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.spform_url_layout, parent, false));
        textView   = (TextView) itemView.findViewById(R.id.spform_url_txt);
        imageView  = (ImageView) itemView.findViewById(R.id.spform_url_iv);
    }

    public UrlFormViewHolder applyReadOnly(Boolean readOnly){
        return this;
    }

    public UrlFormViewHolder applyTint(int color){
        try {
            // SRC_ATOP recolours the opaque pixels of the icon with the tint colour and keeps its
            // shape.
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }catch (Exception err){
            CrashLog.logException("SP_FormUrlViewHolder",err);
        }
        return this;
    }

    public UrlFormViewHolder applyTextColor(int color){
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
        textView.setText(item.getTitle());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null value, or a URI that no installed app can handle, makes this throw; the
                // error is logged and the tap has no effect.
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getValue()));
                    activity.startActivity(intent);
                }catch (Exception ex){
                    CrashLog.logException("SP_FormUrlViewHolder",ex);
                }

            }
        });
    }

    @Override
    public FormItemHolder setReadOnly(Boolean readOnly) {
        applyReadOnly(readOnly);
        return this;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        AppUtility.hideKeyboard(activity);
    }

    @Override
    public FormItemHolder setViewType(int viewType) {
        return this;
    }
}
