/*
 * Fills the rows of a coupon list. getView hands each position to bindView, which either inflates
 * a row layout chosen by layoutType or reuses a recycled row through the CouponHolder kept in its
 * tag. It then writes the coupon's image, title, place, validity date and price or discount text.
 * Each text and background color is read from the default SharedPreferences, formed by putting the
 * lbl_prefcolor string in front of the stored value, and several of them fall back to a resource
 * default when parsing fails. Prices go through one Italian-locale formatter whose pattern
 * bindView sets again on each call, and errors are logged through CrashLog while the row is still
 * returned.
 */
package it.nbf.sweetkissfidelity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.CouponItem;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.GraphicUtility;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

@SuppressLint({"ResourceAsColor", "InflateParams"})
public class CouponAdapter extends ArrayAdapter<CouponItem> {
    // Used for the preferences, the string resources and the display metrics read in bindView.
    Context context;
    // Picks the row layout. "11" and any unknown value inflate couponrow_layout, and "21" inflates
    // couponrownotransp_layout; only "11" and "21" also size the image area.
    String layoutType;

    // Both fields refer to one formatter. The cast exposes applyPattern and keeps the Italian
    // symbols, so 12.5 prints as "12,50" under the "0.00" pattern. Because it is a field, every
    // row bound by this adapter shares it.
    private NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ITALY);
    private DecimalFormat decimalFormat = (DecimalFormat) numberFormat;


    // resource only reaches ArrayAdapter. Since getView is overridden, the inflated layout depends
    // on layoutType alone, and couponList is the data read back through getItem.
    public CouponAdapter(Context context, int resource, List<CouponItem> couponList, String layoutType) {
        super(context, resource, couponList);
        this.context = context;
        this.layoutType = layoutType;
    }

    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View bindView(int position, View convertView, ViewGroup parent) {
        CouponHolder holder;
        View rowView = convertView;
        // Setting the pattern again on each call fixes two decimals for the price texts below.
        decimalFormat.applyPattern("0.00");
        CouponItem rowItem = getItem(position);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        float scale = context.getResources().getDisplayMetrics().density;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The division runs in int before Math.round, so the fraction is dropped. A 1080 px wide
        // screen gives 108000 / 160 = 675 px, and 1081 px also gives 675 (675.625 truncated), so
        // the image area is about 5/8 of the screen width.
        int imageSize = Math.round(screenWidth * 100 / 160);

        try {
            // A new view and holder are built when there is nothing to recycle, and for a row that
            // is not an active coupon (the "load more" row), which must show none of a recycled
            // coupon's texts; a recycled view must come from this adapter so its tag is a CouponHolder.
            if (rowView == null || !rowItem.getActiveFlag().equals("S")) {
                // The "11" and "21" branches differ only in the layout and the view ids; both give
                // the image area the full width and imageSize height.
                if (layoutType.equals("11")) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    holder = new CouponHolder();
                    rowView = inflater.inflate(R.layout.couponrow_layout, null);
                    holder.imageContent = rowView.findViewById(R.id.couponrow_imgContent);
                    holder.layoutContent = rowView.findViewById(R.id.couponrow_content);
                    holder.textCityProv = rowView.findViewById(R.id.couponrow_txtCittaProv);
                    holder.textDescr1 = rowView.findViewById(R.id.couponrow_txtDescr1);
                    holder.textDescr2 = rowView.findViewById(R.id.couponrow_txtDescr2);
                    holder.textDescr3 = rowView.findViewById(R.id.couponrow_txtDescr3);
                    holder.textTitle = rowView.findViewById(R.id.couponrow_txtTitolo);
                    holder.imageLayout = rowView.findViewById(R.id.couponrow_imageLayout);
                    holder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageSize));
                    rowView.setTag(holder);
                } else if (layoutType.equals("21")) {
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    holder = new CouponHolder();
                    rowView = inflater.inflate(R.layout.couponrownotransp_layout, null);
                    holder.imageContent = rowView.findViewById(R.id.couponrownotransp_imgContent);
                    holder.layoutContent = rowView.findViewById(R.id.couponrownotransp_content);
                    holder.textCityProv = rowView.findViewById(R.id.couponrownotransp_txtCittaProv);
                    holder.textDescr1 = rowView.findViewById(R.id.couponrownotransp_txtDescr1);
                    holder.textDescr2 = rowView.findViewById(R.id.couponrownotransp_txtDescr2);
                    holder.textDescr3 = rowView.findViewById(R.id.couponrownotransp_txtDescr3);
                    holder.textTitle = rowView.findViewById(R.id.couponrownotransp_txtTitolo);
                    holder.imageLayout = rowView.findViewById(R.id.couponrownotransp_imageLayout);
                    holder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageSize));
                    rowView.setTag(holder);
                } else {
                    // For any other layoutType, imageLayout is not looked up, so it keeps its
                    // inflated size and holder.imageLayout stays null.
                    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    holder = new CouponHolder();
                    rowView = inflater.inflate(R.layout.couponrow_layout, null);
                    holder.imageContent = rowView.findViewById(R.id.couponrow_imgContent);
                    holder.layoutContent = rowView.findViewById(R.id.couponrow_content);
                    holder.textCityProv = rowView.findViewById(R.id.couponrow_txtCittaProv);
                    holder.textDescr1 = rowView.findViewById(R.id.couponrow_txtDescr1);
                    holder.textDescr2 = rowView.findViewById(R.id.couponrow_txtDescr2);
                    holder.textDescr3 = rowView.findViewById(R.id.couponrow_txtDescr3);
                    holder.textTitle = rowView.findViewById(R.id.couponrow_txtTitolo);
                    rowView.setTag(holder);
                }
            } else {
                // Reuses the views found when this row was first inflated, so findViewById does
                // not run on every bind.
                holder = (CouponHolder) convertView.getTag();
            }

            // Any flag other than "S" leaves the new view's texts, image and colors as inflated;
            // only the row background below is still applied.
            if (rowItem.getActiveFlag().equals("S")) {
                // An empty URL hides the image and clears any drawable left by a recycled row.
                // getImageUrl must not return null here, or equals throws into the outer catch.
                if (!rowItem.getImageUrl().equals("")) {
                    holder.imageContent.setVisibility(View.VISIBLE);
                    holder.imageContent.setScaleType(ImageView.ScaleType.FIT_XY);
                    GraphicUtility.loadImageSimple(rowItem.getImageUrl(), holder.imageContent);
                } else {
                    holder.imageContent.setImageDrawable(null);
                    holder.imageContent.setVisibility(View.GONE);
                }

                // Title color comes from the stored pref_fc02 value, or from the lbl_fc02 resource
                // when that is unset, after the lbl_prefcolor prefix. An unparsable value throws,
                // and the outer catch then skips the rest of the row's content.
                holder.textTitle.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));  //COLORE TESTO

                // Tints the content background with the row color (pref_c02) using SRC_ATOP, which
                // keeps the drawable's shape and replaces its color.
                holder.layoutContent.getBackground().setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))), PorterDuff.Mode.SRC_ATOP); //COLORE LAYOUT

                // 229 of 255 leaves the tinted background about 90% opaque.
                holder.layoutContent.getBackground().setAlpha(229); //OPACITA'

                // With an empty date the line is emptied, so a recycled row does not show the
                // previous coupon's validity line.
                if (!rowItem.getValidUntil().equals(""))
                    holder.textDescr3.setText(context.getString(R.string.lbl_validofino) + " " + rowItem.getValidUntil());
                else
                    holder.textDescr3.setText("");

                // The first description line and the validity line take the same pref_fc02 color
                // as the title.
                holder.textDescr1.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));  //COLORE TESTO
                holder.textDescr3.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));  //COLORE TESTO

                try {
                    // A null city or province makes equals throw, so the catch below hides the
                    // label and logs.
                    if ((!rowItem.getCity().equals("") && rowItem.getCity() != null) || (!rowItem.getProvince().equals("") && rowItem.getProvince() != null)) {
                        holder.textCityProv.setVisibility(View.VISIBLE);
                        // Example: city "Roma" with province "RM" gives "Roma (RM)". An empty
                        // province gives "Roma " and an empty city gives " (RM)".
                        holder.textCityProv.setText(rowItem.getCity() + " " + (rowItem.getProvince().equals("") ? "" : "(" + rowItem.getProvince() + ")"));
                        holder.textCityProv.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));  //COLORE TESTO
                        // The label background is tinted with pref_bc02 and set to alpha 32 of
                        // 255, a faint wash behind the text.
                        holder.textCityProv.getBackground().setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
                        holder.textCityProv.getBackground().setAlpha(32);
                    } else {
                        // INVISIBLE keeps the label's space so the row layout does not shift; a
                        // recycled row shows it again for a later item with a city.
                        holder.textCityProv.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception x) {
                    holder.textCityProv.setVisibility(View.INVISIBLE);
                    CrashLog.logException("SP_CouponAdapter", x);
                }

                holder.textTitle.setText(rowItem.getTitle());

                try {
                    // "P" shows a struck-through full price next to the discounted one, "S" a
                    // percentage discount and "A" free offer text. Any other type leaves both
                    // lines as inflated or as a recycled row left them.
                    if (rowItem.getCouponType().equals("P")) {
                        // Width 0 with weight 1 makes the two lines share the row equally; these
                        // params assume the text views sit in a LinearLayout.
                        holder.textDescr1.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        holder.textDescr1.setVisibility(View.VISIBLE);
                        holder.textDescr2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        holder.textDescr2.setVisibility(View.VISIBLE);
                        holder.textDescr2.setPadding(0, 0, 10, 0);
                        try {
                            holder.textDescr2.setTypeface(null, Typeface.BOLD);
                        } catch (Exception x) {
                            CrashLog.logException("SP_CouponAdapter", x);
                        }
                        // Prices are parsed as hundredths, so "1250" / 100.0 = 12.5 prints as
                        // "12,50", with the currency text from pref_servimportovaluta (default
                        // lbl_euro) in front. A non-numeric price throws NumberFormatException,
                        // and the catch below hides both lines.
                        holder.textDescr1.setText(prefs.getString("pref_servimportovaluta", context.getString(R.string.lbl_euro)) + " " + decimalFormat.format(Float.parseFloat(rowItem.getFullPrice()) / 100.0));
                        // ORs strike-through into the existing paint flags and leaves the other
                        // flags as they are.
                        holder.textDescr1.setPaintFlags(holder.textDescr1.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        holder.textDescr2.setText(prefs.getString("pref_servimportovaluta", context.getString(R.string.lbl_euro)) + " " + decimalFormat.format(Float.parseFloat(rowItem.getDiscountedPrice()) / 100.0));
                        // The discounted price uses the pref_bc02 color, while the other texts use
                        // pref_fc02.
                        holder.textDescr2.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))));
                    } else if (rowItem.getCouponType().equals("S")) {
                        holder.textDescr1.setVisibility(View.GONE);
                        holder.textDescr2.setText(context.getString(R.string.lbl_sconto) + " " + rowItem.getDiscountPercent() + " " + context.getString(R.string.lbl_perc));
                        holder.textDescr2.setVisibility(View.VISIBLE);
                        holder.textDescr2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        holder.textDescr2.setPadding(0, 0, 10, 0);
                        try {
                            holder.textDescr2.setTypeface(null, Typeface.BOLD);
                        } catch (Exception x) {
                            CrashLog.logException("SP_CouponAdapter", x);
                        }
                        try {
                            // If the stored pref_bc02 value does not parse, the catch falls back
                            // to the lbl_bc02 resource default.
                            holder.textDescr2.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))));
                        } catch (Exception x) {
                            CrashLog.logException("SP_CouponAdapter", x);
                            holder.textDescr2.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)));
                        }
                    } else if (rowItem.getCouponType().equals("A")) {
                        holder.textDescr1.setVisibility(View.GONE);
                        // Shows the offer text as given, with no currency or number formatting.
                        holder.textDescr2.setText(rowItem.getOfferText());
                        holder.textDescr2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        holder.textDescr2.setPadding(0, 0, 10, 0);
                        try {
                            holder.textDescr2.setTypeface(null, Typeface.BOLD);
                        } catch (Exception x) {
                            CrashLog.logException("SP_CouponAdapter", x);
                        }
                        try {
                            holder.textDescr2.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))));
                        } catch (Exception x) {
                            CrashLog.logException("SP_CouponAdapter", x);
                            holder.textDescr2.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_bc02)));
                        }
                    }
                } catch (Exception x) {
                    CrashLog.logException("SP_CouponAdapter", x);
                    // INVISIBLE rather than GONE keeps the lines' space in the row.
                    holder.textDescr1.setVisibility(View.INVISIBLE);
                    holder.textDescr2.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception x) {
            // Any other failure is only logged; the background below is still set and the row is
            // returned.
            CrashLog.logException("SP_CouponAdapter", x);
        }

        try {
            // Runs for every row, including non-active ones. If pref_c02 does not parse, the
            // lbl_c02 default is used, and a failure of that fallback is not caught here.
            rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + prefs.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
        } catch (Exception x) {
            CrashLog.logException("SP_CouponAdapter", x);
            rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor) + rowView.getResources().getString(R.string.lbl_c02)));
        }

        return rowView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row goes through bindView with the same arguments.
        return bindView(position, convertView, parent);
    }

    // Caches a row's views after one lookup and travels with the row as its tag; imageLayout is
    // filled only for layouts "11" and "21".
    private class CouponHolder {
        public ImageView imageContent;
        public LinearLayout layoutContent;
        public LinearLayout imageLayout;
        public TextView textTitle;
        public TextView textDescr1;
        public TextView textDescr2;
        public TextView textDescr3;
        public TextView textCityProv;
    }
}
