/*
 * An ArrayAdapter that draws PremioItem rows for a prize list and picks, by row type, either a
 * normal prize row or a special row. mode is a points type that PremioParam.hasImage and
 * isOpenable use to decide whether a row shows an image and an arrow. Row views are inflated once
 * and reused through a holder kept in the view's tag. Because views are recycled, each branch sets
 * visibility, padding, gravity and image state again instead of trusting what the reused view
 * held. Background and text colors come from the owning FidelityBaseActivity.
 */
package it.nbf.sweetkissfidelity.premi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.PremioItem;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.GraphicUtility;
import it.nbf.sweetkissfidelity.FidelityBaseActivity;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class PremioRowAdapter extends ArrayAdapter<PremioItem> {
    FidelityBaseActivity activity;
    /**
     * Points type passed to PremioParam's static helpers for every row.
     */
    String mode;

    public PremioRowAdapter(FidelityBaseActivity origActivity, int rowLayoutId, List<PremioItem> objects, String origMode) {
        super(origActivity, rowLayoutId, objects);
        activity = origActivity;
        mode = origMode;
    }

    @SuppressLint("InflateParams")
    public View bindRow(int position, View convertView, ViewGroup parent){
        PremioItem item = this.getItem(position);
        PremioRowHolder holder;
        PreferenceManager.getDefaultSharedPreferences(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // Image height is 100/160 of the screen width; the integer division runs before
        // Math.round, so 1080 px gives 675 and 1081 px also gives 675.
        int imageHeight = Math.round((width*100)/160);

        // A new view is inflated, and its children looked up, only when there is no recycled view
        // to reuse.
        if(convertView==null){
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            holder = new PremioRowHolder();
            convertView = inflater.inflate(R.layout.premirow_layout, null);
            holder.image = (ImageView)convertView.findViewById(R.id.premirow_imgContent);
            holder.descr = (TextView)convertView.findViewById(R.id.premirow_txtDescr);
            holder.points = (TextView)convertView.findViewById(R.id.premirow_txtNrPunti);
            holder.arrow = (ImageView)convertView.findViewById(R.id.premirow_listItemArrow);
            convertView.setTag(holder);
        }
        else {
            holder = (PremioRowHolder)convertView.getTag();
        }
        // "S" marks a normal prize row; any other row type is drawn as the special single-text row
        // below.
        if(item.getRowType().equals("S")){
            if (PremioParam.hasImage(mode, item)) {
                holder.image.setVisibility(View.VISIBLE);
                holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                GraphicUtility.loadImageSimple(item.getImageUrl(), holder.image);
                // Fixed height at full width, combined with FIT_XY, stretches every image into the
                // same box whatever its proportions.
                holder.image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,imageHeight));
            }
            else {
                // Clearing the drawable keeps a recycled view from briefly showing the previous
                // item's image.
                holder.image.setImageDrawable(null);
                holder.image.setVisibility(View.GONE);
                holder.image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            holder.points.setVisibility(View.VISIBLE);
            holder.descr.setVisibility(View.VISIBLE);
            // Restores the padding and gravity a special row may have left on this recycled view.
            holder.points.setPadding(0,0,0,0);
            holder.points.setGravity(Gravity.LEFT);
            holder.descr.setText(item.getDescr());
            if (item.getPoints().equals(""))
                holder.points.setText("");
            else                 
                holder.points.setText(convertView.getResources().getString(R.string.lbl_puntirichiesti) +" "+item.getPoints());
            // INVISIBLE keeps the arrow's space, so text lines up the same whether or not a row
            // can be opened.
            if(PremioParam.isOpenable(mode, item)) {
                holder.arrow.setVisibility(View.VISIBLE);
            }
            else
                holder.arrow.setVisibility(View.INVISIBLE);
        }else {// special row
            holder.image.setImageDrawable(null);
            holder.image.setVisibility(View.GONE);
            holder.image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.descr.setVisibility(View.GONE);
            holder.points.setVisibility(View.VISIBLE);
            holder.arrow.setVisibility(View.INVISIBLE);
            holder.descr.setVisibility(View.GONE);
            // The points view is stretched to full width and centered with 20 px side padding,
            // showing the lbl_aggiornalista text.
            holder.points.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.points.setGravity(Gravity.CENTER_VERTICAL);
            holder.points.setPadding(20,0,20,0);
            holder.points.setGravity(Gravity.CENTER);
            holder.points.setText(activity.getString(R.string.lbl_aggiornalista));
        }
        // If a color getter throws, the exception is logged and the row keeps whatever colors it
        // already had.
        try
        {
            holder.descr.setBackgroundColor(activity.getBackgroundColor());
            holder.points.setBackgroundColor(activity.getBackgroundColor());
            holder.descr.setTextColor(activity.getFc02Color());
            holder.points.setTextColor(activity.getFc02Color());
        }
        catch (Exception e) {
            CrashLog.logException("SP_PremioAdapter", e);
        }
        try
        {
            convertView.setBackgroundColor(activity.getBackgroundColor());
        }
        catch (Exception e) {
            CrashLog.logException("SP_PremioAdapter", e);
        }
        // The same view is returned whether it was newly inflated or recycled.
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All row building goes through bindRow, which is public and can also be called directly.
        return bindRow(position,convertView,parent);
    }

    /**
     * Caches the four child views so findViewById runs only when a row is first inflated.
     */
    private class PremioRowHolder{
        public ImageView image;
        public TextView descr;
        public TextView points;
        public ImageView arrow;
    }
}
