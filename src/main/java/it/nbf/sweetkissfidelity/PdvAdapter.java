/*
 * Fills each row of a list of PdvItem entries, choosing one of three row layouts by the adapter's
 * rowType. Codes "11" to "13" and "21" to "23" use the two layouts that carry an image and a
 * tinted content block, and any other code uses a text layout with an arrow icon. getView passes
 * every call to populateView, which inflates and caches views in a PdvViewHolder on first use and
 * takes it back from the view's tag afterwards. Preference colours are applied first, then an "S"
 * item's own size, bold, colour and alignment values. rowType also decides which of the third and
 * fourth fields show, while items of any other row type show only a fixed message.
 */
package it.nbf.sweetkissfidelity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.GraphicUtility;
import it.nbf.sweetkissfidelity.applibrary.PdvItem;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class PdvAdapter extends ArrayAdapter<PdvItem> {
	
	Context context;
	/**
	 * Fixed for the adapter's life. Every branch below that touches icon, image, imageLayout or
	 * content tests the same codes used at inflation, because the holder's fields for the other
	 * layout kind are null.
	 */
	String rowType;
	
	/**
	 * Holds the views of one inflated row. icon is set only for the text layout, while image,
	 * imageLayout and content are set only for the two image layouts.
	 */
	private class PdvViewHolder {
		 public ImageView icon;
		 
		 public LinearLayout imageLayout;
		 public ImageView image;
		 public LinearLayout content;
		 
		 public TextView textOne;
		 public TextView textTwo;
		 public TextView textThree;
		 public TextView textFour;
	}
	
	/**
	 * resourceId goes only to the superclass; since getView is overridden, the layouts actually
	 * drawn are picked in populateView from rowType.
	 */
	public PdvAdapter(Context context, int resourceId, List<PdvItem> items, String rowType) {
		super(context, resourceId, items);
		this.context = context;
		this.rowType = rowType;
	}

	/**
	 * Binds the item at position into convertView, inflating a layout only when convertView is
	 * null. Layouts are inflated with a null parent, so the root's layout_ attributes from the XML
	 * are ignored.
	 */
	@SuppressLint("InflateParams")
	public View populateView(int position, View convertView, ViewGroup parent) {
    	PdvItem item = getItem(position);
    	
    	SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	final float scale = context.getResources().getDisplayMetrics().density;
    	int dimImage = 100;
    	// Image height in pixels: the screen width times 100, divided by 160 in integer arithmetic
    	// before Math.round sees it, so any remainder is dropped. For example, a 1080-pixel-wide
    	// screen gives 108000 / 160 = 675.
    	dimImage = Math.round(context.getResources().getDisplayMetrics().widthPixels * dimImage / 160);
    	
    	PdvViewHolder vh;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			vh = new PdvViewHolder();

			if (this.rowType.equals("11") || this.rowType.equals("12") || this.rowType.equals("13")) {
				convertView = mInflater.inflate(R.layout.pdvrowimg_layout, null);
		    	
		    	vh.icon = null;
		    	
		    	vh.textOne = (TextView)convertView.findViewById(R.id.pdvrowimg_txtPdvTesto01);
		        vh.textTwo = (TextView)convertView.findViewById(R.id.pdvrowimg_txtPdvTesto02);
		        vh.textThree = (TextView)convertView.findViewById(R.id.pdvrowimg_txtPdvTesto03);
		        vh.textFour = (TextView)convertView.findViewById(R.id.pdvrowimg_txtPdvTesto04);
		        vh.image = (ImageView)convertView.findViewById(R.id.pdvrowimg_imgContent);
		        vh.content = (LinearLayout)convertView.findViewById(R.id.pdvrowimg_content);	
		        
		        vh.imageLayout = (LinearLayout)convertView.findViewById(R.id.pdvrowimg_imageLayout);
	        	// Sized at inflation; the "S" branch sets it again per item because a recycled row
	        	// may have been shrunk to wrap its content.
	        	vh.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dimImage));
			} else if (this.rowType.equals("21") || this.rowType.equals("22") || this.rowType.equals("23")) {
				convertView = mInflater.inflate(R.layout.pdvrowimgnotransp_layout, null);
		        
				vh.icon = null;
		        
		        vh.textOne = (TextView)convertView.findViewById(R.id.pdvrowimgnotransp_txtPdvTesto01);
		        vh.textTwo = (TextView)convertView.findViewById(R.id.pdvrowimgnotransp_txtPdvTesto02);
		        vh.textThree = (TextView)convertView.findViewById(R.id.pdvrowimgnotransp_txtPdvTesto03);
		        vh.textFour = (TextView)convertView.findViewById(R.id.pdvrowimgnotransp_txtPdvTesto04);
		        vh.image = (ImageView)convertView.findViewById(R.id.pdvrowimgnotransp_imgContent);
		        vh.content = (LinearLayout)convertView.findViewById(R.id.pdvrowimgnotransp_content);
		        
		        vh.imageLayout = (LinearLayout)convertView.findViewById(R.id.pdvrowimgnotransp_imageLayout);
	        	vh.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dimImage));
			} else {
				convertView = mInflater.inflate(R.layout.pdvrow_layout, null);

		    	vh.icon = (ImageView)convertView.findViewById(R.id.pdvrow_imgListItem);
		    	
		    	vh.textOne = (TextView)convertView.findViewById(R.id.pdvrow_txtPdvTesto01);
		        vh.textTwo = (TextView)convertView.findViewById(R.id.pdvrow_txtPdvTesto02);
		        vh.textThree = (TextView)convertView.findViewById(R.id.pdvrow_txtPdvTesto03);
		        vh.textFour = (TextView)convertView.findViewById(R.id.pdvrow_txtPdvTesto04);
		        vh.image = null;
		        vh.content = null;
		        
		        //icona riga
		        try {
		        	// mutate gives this row its own drawable state, so the colour filter does not
		        	// tint the arrow in other rows that share the resource. The tint is applied
		        	// only at inflation, so a changed pref_fc02 reaches only newly inflated rows.
		        	Drawable icon = convertView.getResources().getDrawable(R.drawable.list_item_arrow).mutate();
		        	icon.setColorFilter(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + myPrefs.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))), Mode.SRC_ATOP);
		        	vh.icon.setImageDrawable(icon);
		        } catch (Exception ex) {
		        	// Same drawable, tinted with the lbl_fc02 resource colour when the preference
		        	// value cannot be parsed.
		        	Drawable icon = convertView.getResources().getDrawable(R.drawable.list_item_arrow).mutate();
		        	icon.setColorFilter(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)), Mode.SRC_ATOP);
		        	vh.icon.setImageDrawable(icon);
		        }
			}
	        
	        convertView.setTag(vh);
		} else {
			vh = (PdvViewHolder)convertView.getTag();
		}
		
		// Text Color
		try {
			// Image rows leave the first two fields' backgrounds as the layout has them; only text
			// rows paint them with pref_c02. Text colours come from pref_fc02 for every layout,
			// and any parse failure makes the catch reapply the whole set from the resource
			// defaults.
			if (this.rowType.equals("11") || this.rowType.equals("12") || this.rowType.equals("13") || this.rowType.equals("21") || this.rowType.equals("22") || this.rowType.equals("23")) {
				
			} else {
				vh.textTwo.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + myPrefs.getString("pref_c02", convertView.getResources().getString(R.string.lbl_c02))));
				
				vh.textOne.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + myPrefs.getString("pref_c02", convertView.getResources().getString(R.string.lbl_c02))));
			}
			
			vh.textTwo.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + myPrefs.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))));
	        
			vh.textOne.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + myPrefs.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))));
	        
	        vh.textThree.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + myPrefs.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))));
	        
	        vh.textFour.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + myPrefs.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))));
		} catch (Exception ex) {
			if (this.rowType.equals("11") || this.rowType.equals("12") || this.rowType.equals("13") || this.rowType.equals("21") || this.rowType.equals("22") || this.rowType.equals("23")) {
				
			} else {
				vh.textTwo.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_c02)));
				
				vh.textOne.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_c02)));
			}
			
			vh.textTwo.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)));
	        
			vh.textOne.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)));
	        
			vh.textThree.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)));
			
			vh.textFour.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)));
		}
		
		// Campi
		if (item.getRowType().equals("S")) {
			// Runs before any of the getters below, on every bind of an "S" item.
			item.prepare();

			if (this.rowType.equals("11") || this.rowType.equals("12") || this.rowType.equals("13") || this.rowType.equals("21") || this.rowType.equals("22") || this.rowType.equals("23")) {
				
			} else {
				// Text rows hide the arrow icon for data items, as they do for message items.
				vh.icon.setVisibility(View.GONE);	
			}
			
			// Prima riga
			vh.textOne.setVisibility(View.VISIBLE);
			vh.textTwo.setVisibility(View.VISIBLE);
			vh.textOne.setText(item.getTextOne());
			vh.textTwo.setText(item.getTextTwo());
			
			vh.textTwo.setPadding(0, 0, 0, 0);
			vh.textTwo.setGravity(Gravity.LEFT);
			// Prima label
			if (item.getTextOneSize() > 0) {
				vh.textOne.setTextSize(item.getTextOneSize());
			}
			// Bold is applied only when the item asks for it. A false value leaves the typeface
			// the view already has, which on a recycled row is whatever an earlier item set.
			if (item.isTextOneBold()) {
				vh.textOne.setTypeface(null, Typeface.BOLD);
			}
			// An empty item colour keeps the pref_fc02 colour applied above.
			if (!item.getTextOneColor().equals("")) {
				vh.textOne.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + item.getTextOneColor()));
			}
			// Alignment codes: "L" or empty gives left, "R" right and "C" centre. Any other code
			// leaves textOne's gravity as it was: the layout's for a new row, or the last one set
			// for a recycled row.
			if (item.getTextOneAlign().equals("L") || item.getTextOneAlign().equals("")) {
				vh.textOne.setGravity(Gravity.LEFT);
			} else if (item.getTextOneAlign().equals("R")) {
				vh.textOne.setGravity(Gravity.RIGHT);
			} else if (item.getTextOneAlign().equals("C")) {
				vh.textOne.setGravity(Gravity.CENTER);
			}
			// Seconda label
			if (item.getTextTwoSize() > 0) {
				vh.textTwo.setTextSize(item.getTextTwoSize());
			}
			if (item.isTextTwoBold()) {
				vh.textTwo.setTypeface(null, Typeface.BOLD);
			}
			if (!item.getTextTwoColor().equals("")) {
				vh.textTwo.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + item.getTextTwoColor()));
			}
			// textTwo was set to LEFT just above, so an unknown code leaves it left-aligned. The
			// third and fourth fields below get LEFT first in the same way.
			if (item.getTextTwoAlign().equals("L") || item.getTextTwoAlign().equals("")) {
				vh.textTwo.setGravity(Gravity.LEFT);
			} else if (item.getTextTwoAlign().equals("R")) {
				vh.textTwo.setGravity(Gravity.RIGHT);
			} else if (item.getTextTwoAlign().equals("C")) {
				vh.textTwo.setGravity(Gravity.CENTER);
			}
			
			// Seconda riga
			vh.textThree.setText(item.getTextThree());
			vh.textThree.setPadding(0, 0, 0, 0);
			vh.textThree.setGravity(Gravity.LEFT);
			if (item.getTextThreeSize() > 0) {
				vh.textThree.setTextSize(item.getTextThreeSize());
			}
			if (item.isTextThreeBold()) {
				vh.textThree.setTypeface(null, Typeface.BOLD);
			}
			if (!item.getTextThreeColor().equals("")) {
				vh.textThree.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + item.getTextThreeColor()));
			}
			if (item.getTextThreeAlign().equals("L") || item.getTextThreeAlign().equals("")) {
				vh.textThree.setGravity(Gravity.LEFT);
			} else if (item.getTextThreeAlign().equals("R")) {
				vh.textThree.setGravity(Gravity.RIGHT);
			} else if (item.getTextThreeAlign().equals("C")) {
				vh.textThree.setGravity(Gravity.CENTER);
			}
			
			vh.textFour.setText(item.getTextFour());
			vh.textFour.setPadding(0, 0, 0, 0);
			vh.textFour.setGravity(Gravity.LEFT);
			if (item.getTextFourSize() > 0) {
				vh.textFour.setTextSize(item.getTextFourSize());
			}
			if (item.isTextFourBold()) {
				vh.textFour.setTypeface(null, Typeface.BOLD);
			}
			if (!item.getTextFourColor().equals("")) {
				vh.textFour.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + item.getTextFourColor()));
			}
			if (item.getTextFourAlign().equals("L") || item.getTextFourAlign().equals("")) {
				vh.textFour.setGravity(Gravity.LEFT);
			} else if (item.getTextFourAlign().equals("R")) {
				vh.textFour.setGravity(Gravity.RIGHT);
			} else if (item.getTextFourAlign().equals("C")) {
				vh.textFour.setGravity(Gravity.CENTER);
			}
			
			// Visibilità campi
			if (this.rowType.equals("02") || this.rowType.equals("12") || this.rowType.equals("22")) {
				vh.textThree.setVisibility(View.VISIBLE);
				vh.textFour.setVisibility(View.GONE);
			} else if (this.rowType.equals("03") || this.rowType.equals("13") || this.rowType.equals("23")) {
				vh.textThree.setVisibility(View.VISIBLE);
				vh.textFour.setVisibility(View.VISIBLE);
			} else {
				vh.textThree.setVisibility(View.GONE);
				vh.textFour.setVisibility(View.GONE);
			}
			
			if (this.rowType.equals("11") || this.rowType.equals("12") || this.rowType.equals("13") || this.rowType.equals("21") || this.rowType.equals("22") || this.rowType.equals("23")) {
				try {
					// A non-empty URL shows the image stretched to fill the block at the computed
					// height, loaded through GraphicUtility.loadImageSimple. An empty URL clears
					// the drawable so a recycled row does not keep the previous picture, hides the
					// image and lets the block wrap its content.
					if (!item.getImageUrl().equals("")) {
						vh.image.setVisibility(View.VISIBLE);
				    	vh.image.setScaleType(ScaleType.FIT_XY);
				    	GraphicUtility.loadImageSimple(item.getImageUrl(), vh.image);
				    	
				    	vh.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dimImage));
					} else {
						vh.image.setImageDrawable(null);
						vh.image.setVisibility(View.GONE);
						
				    	vh.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					}
				} catch (Exception ex) {

				}
				
				// The content block's background is tinted with the same pref_c02 colour as the
				// row through a SRC_ATOP filter, then given an alpha of 229.
				vh.content.getBackground().setColorFilter(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + myPrefs.getString("pref_c02", convertView.getResources().getString(R.string.lbl_c02))), PorterDuff.Mode.SRC_ATOP);
				vh.content.getBackground().setAlpha(229); //0.9*255
			}
		} else {
			// Items of any other row type show only textTwo at full width with the
			// lbl_aggiornalista text. The other fields are hidden, not cleared.
			vh.textOne.setVisibility(View.GONE);
			vh.textThree.setVisibility(View.GONE);
			vh.textFour.setVisibility(View.GONE);
			
			if (this.rowType.equals("11") || this.rowType.equals("12") || this.rowType.equals("13") || this.rowType.equals("21") || this.rowType.equals("22") || this.rowType.equals("23")) {
				// The image is cleared and its block shrunk for the same reason as in the
				// empty-URL case above.
				vh.image.setImageDrawable(null);
				vh.image.setVisibility(View.GONE);
				vh.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			} else {
				vh.icon.setVisibility(View.GONE);
			}
			vh.textTwo.setVisibility(View.VISIBLE);

			vh.textTwo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			vh.textTwo.setPadding(20, 0, 20, 0);
			vh.textTwo.setGravity(Gravity.CENTER_VERTICAL);
			vh.textTwo.setText(this.context.getString(R.string.lbl_aggiornalista));

			vh.textTwo.setGravity(Gravity.CENTER);
		}
		
		// Sfondo riga
		try {
			// The row background is set last for every item, from pref_c02, with the lbl_c02
			// resource as the fallback when parsing fails.
			convertView.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + myPrefs.getString("pref_c02", convertView.getResources().getString(R.string.lbl_c02))));
		} catch (Exception ex) {
			convertView.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_c02)));
		}
		
		return convertView;
    }

    /**
     * Every row, new or recycled, is built by populateView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return populateView(position, convertView, parent);
    }

}
