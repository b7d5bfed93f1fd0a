/*
 * Fills each row of a list of MovementItem entries, reusing recycled row views and styling their
 * text fields per item. getView hands every call to populateView. On first use, populateView
 * inflates one of two row layouts and caches its text views in a MovimentoViewHolder stored as the
 * view's tag, so later calls with a recycled view skip the lookups. Colours from the default
 * shared preferences are applied first. An "S" item's own size, bold and colour values then
 * override them, while any other item shows only a fixed message in the second field. The row
 * background is set last, for both kinds of item.
 */
package it.nbf.sweetkissfidelity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.nbf.sweetkissfidelity.applibrary.MovementItem;

import java.util.List;

/**
 * Adapter for MovementItem rows. rowType "02" gets the five-field layout; every other value gets
 * the four-field one.
 */
public class MovimentoAdapter extends ArrayAdapter<MovementItem> {
	
	/**
	 * Used to read the default shared preferences and the message string. The inflater is taken
	 * from getContext(), the context the superclass holds.
	 */
	Context context;
	/**
	 * Fixed for the adapter's life, so every recycled view came from the layout this value selects
	 * and the holder's fields match it. textFive is looked up and used only when this is "02".
	 */
	String rowType;
	
	/**
	 * Caches a row's text views so findViewById runs once per inflated row rather than on every
	 * bind. textFive stays null unless rowType is "02", which is why each use of it sits behind
	 * that same check.
	 */
	private class MovimentoViewHolder {
		 public TextView textOne;
		 public TextView textTwo;
		 public TextView textThree;
		 public TextView textFour;
		 public TextView textFive;
	}
	
	/**
	 * resourceId goes only to the superclass; since getView is overridden, the layouts actually
	 * drawn are the ones populateView picks from rowType.
	 */
	public MovimentoAdapter(Context context, int resourceId, List<MovementItem> items, String rowType) {
		super(context, resourceId, items);
		this.context = context;
		this.rowType = rowType;
	}

	/**
	 * Binds the item at position into convertView, inflating a row only when convertView is null.
	 * Layouts are inflated with a null parent, so the root's layout_ attributes from the XML are
	 * not applied.
	 */
	@SuppressLint("InflateParams")
	public View populateView(int position, View convertView, ViewGroup parent) {
    	MovementItem item = getItem(position);
    	
    	// Read on every call, so a colour changed in the preferences shows on the next bind
    	// without rebuilding the adapter.
    	SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    	
    	MovimentoViewHolder vh;
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			vh = new MovimentoViewHolder();

			if (this.rowType.equals("01") || !this.rowType.equals("02")) {
				convertView = mInflater.inflate(R.layout.movimentorowtipo1_layout, null);
			} else {
				convertView = mInflater.inflate(R.layout.movimentorowtipo2_layout, null);
			}
			
			vh.textOne = (TextView)convertView.findViewById(R.id.movimentorow_txtMovimentoTesto01);
	        vh.textTwo = (TextView)convertView.findViewById(R.id.movimentorow_txtMovimentoTesto02);
	        vh.textThree = (TextView)convertView.findViewById(R.id.movimentorow_txtMovimentoTesto03);
	        vh.textFour = (TextView)convertView.findViewById(R.id.movimentorow_txtMovimentoTesto04);
	        
	        // The tipo1 layout is not searched for a fifth field, so textFive remains null for
	        // every rowType except "02".
	        if (this.rowType.equals("02")) {
	        	vh.textFive = (TextView)convertView.findViewById(R.id.movimentorow_txtMovimentoTesto05);
	        }
	        
	        convertView.setTag(vh);
		} else {
			// The tag set when this view was inflated. It matches because every view this adapter
			// recycles came from the same rowType branch.
			vh = (MovimentoViewHolder)convertView.getTag();
		}
		
		// Text Color
		try {
			// Each colour string is the lbl_prefcolor resource followed by the stored preference,
			// with the lbl_c02 or lbl_fc02 resource used when the key is absent. Color.parseColor
			// throws IllegalArgumentException on an unparseable result. The catch then reapplies
			// every colour from the resources alone, so a set only partly applied in this block is
			// overwritten in full.
			vh.textTwo.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + myPrefs.getString("pref_c02", convertView.getResources().getString(R.string.lbl_c02))));
			
			vh.textOne.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + myPrefs.getString("pref_c02", convertView.getResources().getString(R.string.lbl_c02))));
			
			vh.textTwo.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + myPrefs.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))));
	        
			vh.textOne.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + myPrefs.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))));
	        
	        vh.textThree.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + myPrefs.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))));
	        
	        vh.textFour.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + myPrefs.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))));
	        
	        if (this.rowType.equals("02")) {
	        	vh.textFive.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + myPrefs.getString("pref_fc02", convertView.getResources().getString(R.string.lbl_fc02))));
	        }
		} catch (Exception ex) {
			// Uses the resource values only. If these cannot be parsed either, the exception
			// leaves populateView.
			vh.textTwo.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_c02)));
			
			vh.textOne.setBackgroundColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_c02)));
			
			vh.textTwo.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)));
	        
			vh.textOne.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)));
	        
			vh.textThree.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)));
			
			vh.textFour.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)));
	        
			if (this.rowType.equals("02")) {
	        	vh.textFive.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + convertView.getResources().getString(R.string.lbl_fc02)));
	        }
		}
		
		// Campi
		if (item.getRowType().equals("S")) {
			// Runs before any of the getters below, on every bind of an "S" item.
			item.parseSettings();

			// Prima riga
			vh.textOne.setVisibility(View.VISIBLE);
			// Visibility is restored explicitly because a recycled view may come from a message
			// row, which hid the first, third, fourth and fifth fields.
			vh.textTwo.setVisibility(View.VISIBLE);
			vh.textThree.setVisibility(View.VISIBLE);
			vh.textFour.setVisibility(View.VISIBLE);
			if (this.rowType.equals("02")) {
	        	vh.textFive.setVisibility(View.VISIBLE);
	        	vh.textFive.setText(item.getFifthLine());
	        }
			vh.textOne.setText(item.getFirstLine());
			vh.textTwo.setText(item.getSecondLine());
			vh.textThree.setText(item.getThirdLine());
			vh.textFour.setText(item.getFourthLine());
			
			// Padding and gravity are reset for the same reason: the message branch gives textTwo
			// 20-pixel side padding and centred gravity.
			vh.textTwo.setPadding(0, 0, 0, 0);
			vh.textTwo.setGravity(Gravity.LEFT);
			// Zero width with weight 1 lets the fourth field take the remaining horizontal space
			// on the line; the second field gets back its weight 2, which a reused message row took.
			vh.textTwo.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 2.0f));
			vh.textFour.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
			
			// Prima label
			if (item.getFirstSize() > 0) {
				// A size of zero or less leaves the current text size, which on a recycled view is
				// the one last set on it. setTextSize takes the number in scaled pixels.
				vh.textOne.setTextSize(item.getFirstSize());
			}
			// The typeface is set both ways, so bold from a previous item does not carry over to
			// this one.
			vh.textOne.setTypeface(null, item.getFirstBold() ? Typeface.BOLD : Typeface.NORMAL);
			// An empty item colour keeps the pref_fc02 colour applied above. A non-empty one is
			// prefixed with lbl_prefcolor, the same way the preference values are.
			if (!item.getFirstColor().equals("")) {
				vh.textOne.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + item.getFirstColor()));
			}
			
			// Seconda label
			if (item.getSecondSize() > 0) {
				vh.textTwo.setTextSize(item.getSecondSize());
			}
			vh.textTwo.setTypeface(null, item.getSecondBold() ? Typeface.BOLD : Typeface.NORMAL);
			if (!item.getSecondColor().equals("")) {
				vh.textTwo.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + item.getSecondColor()));
			}
			
			// Terzo campo
			vh.textThree.setPadding(0, 0, 0, 0);
			vh.textThree.setGravity(Gravity.LEFT);
			if (item.getThirdSize() > 0) {
				vh.textThree.setTextSize(item.getThirdSize());
			}
			vh.textThree.setTypeface(null, item.getThirdBold() ? Typeface.BOLD : Typeface.NORMAL);
			if (!item.getThirdColor().equals("")) {
				vh.textThree.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + item.getThirdColor()));
			}
			
			// Quarto campo
			vh.textFour.setPadding(0, 0, 0, 0);
			// The fourth field alone is right-aligned; the first, third and fifth keep the
			// alignment their layout gives them or that is set here.
			vh.textFour.setGravity(Gravity.RIGHT);
			if (item.getFourthSize() > 0) {
				vh.textFour.setTextSize(item.getFourthSize());
			}
			vh.textFour.setTypeface(null, item.getFourthBold() ? Typeface.BOLD : Typeface.NORMAL);
			if (!item.getFourthColor().equals("")) {
				vh.textFour.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + item.getFourthColor()));
			}
			
			// Guarded because textFive exists in the holder only for rowType "02".
			if (this.rowType.equals("02")) {
				// Quinto campo
				vh.textFive.setPadding(0, 0, 0, 0);
				vh.textFive.setGravity(Gravity.LEFT);
				if (item.getFifthSize() > 0) {
					vh.textFive.setTextSize(item.getFifthSize());
				}
				vh.textFive.setTypeface(null, item.getFifthBold() ? Typeface.BOLD : Typeface.NORMAL);
				if (!item.getFifthColor().equals("")) {
					vh.textFive.setTextColor(Color.parseColor(convertView.getResources().getString(R.string.lbl_prefcolor) + item.getFifthColor()));
				}
	        }
			
		} else {
			// Any row type other than "S" shows just textTwo, stretched to full width with the
			// lbl_aggiornalista text. The other fields are hidden rather than cleared, so their
			// old text stays until an "S" item refills it.
			vh.textOne.setVisibility(View.GONE);
			vh.textThree.setVisibility(View.GONE);
			vh.textFour.setVisibility(View.GONE);
			vh.textTwo.setVisibility(View.VISIBLE);

			vh.textTwo.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			vh.textTwo.setPadding(20, 0, 20, 0);
			vh.textTwo.setGravity(Gravity.CENTER_VERTICAL);
			vh.textTwo.setText(this.context.getString(R.string.lbl_aggiornalista));
			// The layout's weight and size, which a reused movement row may have changed.
			vh.textTwo.setTypeface(null, Typeface.NORMAL);
			vh.textTwo.setTextSize(15);

			vh.textTwo.setGravity(Gravity.CENTER);

			if (this.rowType.equals("02")) {
				vh.textFive.setVisibility(View.GONE);
	        }
		}
		
		// Sfondo riga
		try {
			// The row background uses the same pref_c02 colour as the first two fields'
			// backgrounds and falls back to lbl_c02 if parsing fails.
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
