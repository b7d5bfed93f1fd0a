/*
 * Turns a list of NewsItem objects into list rows, choosing between two row layouts by the item's
 * type string. getItemViewType sorts the types "16" to "26" into view type 1 and every other value
 * into view type 0, and bindView's switch uses the same split, so a recycled convertView always
 * carries the ViewHolder of the layout it is about to refill. For each row, bindView resets
 * visibilities, then shows or hides text, image, logo and social-icon views per type. It loads
 * pictures through GraphicUtility with the rounded-corner cornerTransform, or falls back to the
 * bundled logo rounded by roundBitmap, and paints text and backgrounds from default
 * SharedPreferences. Rows with a non-empty header collapse to a centered title, and some social
 * types get an icon click listener that opens a web link.
 */
package it.nbf.sweetkissfidelity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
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

import com.squareup.picasso.Transformation;

import it.nbf.sweetkissfidelity.applibrary.NewsItem;
import it.nbf.sweetkissfidelity.applibrary.BaseActivity;
import it.nbf.sweetkissfidelity.applibrary.GraphicUtility;

import java.util.List;

/**
 * Gestione della lista delle notizie
 */
@SuppressLint({"ResourceAsColor", "InflateParams"})
public class NewsAdapter extends ArrayAdapter<NewsItem> {
	// Context passed by the caller. bindView uses it for display metrics, default
	// SharedPreferences, decoding the fallback logo, starting link intents and building error
	// dialogs, and cornerTransform reads it when Picasso calls transform.
	Context context;
	// Activity whose resources supply the social icon drawables that bindView sets as icon
	// backgrounds; nothing else reads it here.
	BaseActivity activity;

	// Stores both contexts for later binding. Because getView is overridden and bindView inflates
	// its own two layouts, resourceId only reaches ArrayAdapter and is not used to build rows. The
	// items list becomes the adapter's backing data, read through getItem.
	public NewsAdapter(Context context, int resourceId, List<NewsItem> items, BaseActivity activity) {
		super(context, resourceId, items);
		this.context = context;
		this.activity = activity;
	}


    // Picasso transformation shared by all rows and passed to GraphicUtility.loadImageOfflineFirst
    // for every remote image, so each loaded picture is rounded before it reaches its ImageView.
    Transformation cornerTransform = new Transformation() {
        // Calls roundBitmap with a corner radius of 5 and a border width of 0. roundBitmap returns
        // a new bitmap and recycles the source, which matches Picasso's rule that a transformation
        // returning a different bitmap must recycle its input.
        @Override public Bitmap transform(Bitmap source) {
            return roundBitmap(source,"",5,0,context);
        }
        // Picasso uses this string as part of the cache key for transformed results. Because it is
        // constant, a change to the radius or border in transform needs a new key, or rounded
        // bitmaps cached earlier could still be served.
        @Override public String key() {
            return "pause";
        }
    };

	// Returns a copy of bitmap clipped to a rounded rectangle with corner radius pixels, then
	// stroked along that edge with width size in the given color. The input bitmap is recycled
	// before returning, so callers must not draw or reuse it afterwards. Every call in this class
	// passes a freshly decoded bitmap or the one Picasso supplies. The context argument is not
	// read.
	public static Bitmap roundBitmap(Bitmap bitmap, String color, int pixels, int size, Context context) {
		// The output matches the source size and uses ARGB_8888, so the cut-away corners can be
		// fully transparent.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		// Clears the canvas to fully transparent, so every pixel outside the rounded shape stays
		// see-through.
		canvas.drawARGB(0, 0, 0, 0);
		// Draws an opaque rounded mask; its alpha, not its color, decides where the source will
		// show. For a 200 x 100 source and pixels 5, the mask covers the whole area except
		// 5-pixel-radius arcs cut from each corner.
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// SRC_IN keeps the next drawing only where the destination is already opaque, which cuts
		// the source to the mask shape. This must come after the mask and before the source; in
		// any other order the corners would not be clipped.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The same rectangle is used as source and destination, so the image is copied pixel for
		// pixel without scaling.
		canvas.drawBitmap(bitmap, rect, rect, paint);

		//Bordo
		try {
			paint.setColor(Color.parseColor(color));
		} catch(Exception e) {
		}
		paint.setStyle(Paint.Style.STROKE);
		// Android draws a stroke width of 0 as a one-pixel hairline, so a call with size 0 still
		// traces a thin line along the rounded edge.
		paint.setStrokeWidth(size);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);

		// Frees the source pixels at once; output was drawn from them and no longer depends on the
		// source.
		bitmap.recycle();

		return output;
	}


	// Caches the child views of one inflated row, so rebinding avoids repeated findViewById calls.
	// Rows from newsrow_layout fill titleText, descText, socialIcon, imageLayout, contentImage,
	// socialIconLayout and contentLayout. Rows from newsrow2_layout fill titleText, descText,
	// socialIcon, socialIconLayout and the fields from mainLogoLayout down. Fields of the other
	// layout stay null, so each branch of bindView must only touch its own layout's fields.
	private class ViewHolder {
		public TextView titleText;
		public TextView descText;
		public ImageView socialIcon;
        public RelativeLayout imageLayout;
        public ImageView contentImage;
		public LinearLayout socialIconLayout;
		public LinearLayout contentLayout;

		//Layout 2
        public LinearLayout mainLogoLayout;

		public LinearLayout logoLayout;
		public ImageView logoImage;

        public LinearLayout mainLayout;
        public LinearLayout dataLayout;
	}

	// Converts dp to pixels using the screen's horizontal physical dpi divided by DENSITY_DEFAULT
	// (160), rounded to the nearest pixel. For example, xdpi 320 and dp 10 give 10 * 2.0 = 20 px,
	// and xdpi 400 gives 25 px. Because it uses measured xdpi rather than the density bucket,
	// results can differ slightly from the system's own dp conversion.
	public int dpToPx(int dp) {
		DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
	}

	// Builds or refills the row for position. It picks the layout from the item's type string.
	// When convertView is null it inflates a row and caches a ViewHolder in its tag; otherwise it
	// reuses the holder found in that tag. It then applies texts, visibilities, image loading,
	// click handling and colors, and returns the row. parent is not passed to the inflater.
	@SuppressLint("InflateParams") @TargetApi(Build.VERSION_CODES.JELLY_BEAN	) 
	public View bindView(int position, View convertView, ViewGroup parent) {

        // Image box height for most type-1 rows: screen width times 100 / 160 in integer
        // arithmetic, a 16:10 box. On a 1080 px wide screen, 1080 * 100 = 108000, and 108000 / 160
        // = 675 px. Math.round only widens the int and narrows it back, so it does not change the
        // value.
        int newsHeight = Math.round(this.context.getResources().getDisplayMetrics().widthPixels * 100 / 160);

		View rowView = convertView;
		ViewHolder viewHolder = null;

		// The click listeners created further down capture this local, so each listener keeps the
		// item that was bound when it was attached.
		NewsItem item = getItem(position);
        // Default preferences hold the user colors (pref_bc02, pref_fc02, pref_c02) and, for some
        // types, image URLs stored under per-item keys.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.context);

		// These cases must list exactly the type strings that getItemViewType maps to 1. Otherwise
		// a recycled row of one layout could reach the other branch, and its holder would lack the
		// fields that branch needs.
		switch (item.getType()) {
		case "19":
		case "17":
		case "16":
		case "25":
		case "26":
		case "18":
		case "20":
		case "21":
		case "22":
		case "23":
		case "24":
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A new row is inflated without a parent. The holder is filled once here and
				// stored as the view's tag, so later binds of this row can reuse it.
				rowView = inflater.inflate(R.layout.newsrow_layout, null);
				// configure view holder
				viewHolder = new ViewHolder();
				viewHolder.titleText = (TextView) rowView.findViewById(R.id.newsrow_txtTitolo);
				viewHolder.descText = (TextView) rowView.findViewById(R.id.newsrow_txtDescr);
				viewHolder.socialIcon = (ImageView) rowView.findViewById(R.id.newsrow_imgLogoSocial);
                viewHolder.imageLayout = (RelativeLayout) rowView.findViewById(R.id.newsrow_imageLayout);
				viewHolder.contentImage = (ImageView) rowView.findViewById(R.id.newsrow_imgContent);
				viewHolder.socialIconLayout  = (LinearLayout) rowView.findViewById(R.id.newsrow_imgLogoSocialLayout);
				viewHolder.contentLayout  = (LinearLayout) rowView.findViewById(R.id.newsrow_content);


				//Imposto colore delle icone
				try {
					// Tints the icon drawable with a color string built from the lbl_prefcolor
					// resource plus the pref_bc02 preference, which defaults to the lbl_bc02
					// resource when unset. SRC_ATOP keeps the icon's shape and replaces its color.
					// If parsing throws, the catch repeats the call with the resource value alone.
					// The tinted drawable returned by getDrawable is not stored by this code.
					rowView.getResources().getDrawable(R.drawable.ic_fblist).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
				}
				catch (Exception e) {
					rowView.getResources().getDrawable(R.drawable.ic_fblist).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);
				}
				// The remaining icons use the same tint rule, each in its own try and catch, so a
				// failure is handled icon by icon.
				try {
					rowView.getResources().getDrawable(R.drawable.ic_twlist).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
				}
				catch (Exception e) {
					rowView.getResources().getDrawable(R.drawable.ic_twlist).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);
				}
				try {
					rowView.getResources().getDrawable(R.drawable.ic_youtube).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
				}
				catch (Exception e) {
					rowView.getResources().getDrawable(R.drawable.ic_youtube).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);
				}
				try {
					rowView.getResources().getDrawable(R.drawable.ic_instagram).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
				}
				catch (Exception e) {
					rowView.getResources().getDrawable(R.drawable.ic_instagram).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);
				}
				try {
					rowView.getResources().getDrawable(R.drawable.ic_more).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
				}
				catch (Exception e) {
					rowView.getResources().getDrawable(R.drawable.ic_more).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);
				}

				// The tag is the only link between the row and its holder; the recycled-row path
				// below depends on it.
				rowView.setTag(viewHolder);
			} else {
				// The cast relies on getItemViewType keeping rows of this layout apart from
				// newsrow2 rows in the recycler.
				viewHolder = (ViewHolder) convertView.getTag();
			}


			// An empty header marks a normal news row; any other value turns the row into a
			// section header in the else branch.
			if (item.getHeader().equals("")) {
				// Restores every view to visible first, because a recycled row may still carry
				// hidden state from the item it showed before. Each type block below then hides
				// only what it does not need.
				viewHolder.titleText.setVisibility(View.VISIBLE);
				viewHolder.descText.setVisibility(View.VISIBLE);
				// Linkify.ALL makes web addresses, email addresses, phone numbers and map
				// addresses in the description clickable.
				viewHolder.descText.setAutoLinkMask(Linkify.ALL); 
				viewHolder.imageLayout.setVisibility(View.VISIBLE);
				viewHolder.socialIcon.setVisibility(View.VISIBLE);
				viewHolder.contentImage.setVisibility(View.VISIBLE);
				viewHolder.socialIconLayout.setVisibility(View.VISIBLE);
				viewHolder.contentLayout.setVisibility(View.VISIBLE);

				
				// The type blocks below are separate ifs rather than else-ifs, but each type
				// string from "16" to "26" matches exactly one of them, so only one block runs per
				// row.
				if (item.getType().equals("24")) {	
					//image
					viewHolder.titleText.setText(item.getTitle());
					viewHolder.contentImage.setVisibility(View.VISIBLE);
					viewHolder.socialIconLayout.setVisibility(View.GONE);
					viewHolder.socialIcon.setVisibility(View.GONE);
					viewHolder.descText.setLinksClickable(false);
					viewHolder.descText.setText(item.getDescription());
					viewHolder.descText.setSingleLine(false);
					
					// A null or empty URL means there is no remote image. The slot keeps the
					// newsHeight box and shows the bundled logo rounded to radius 5 by
					// roundBitmap, which recycles the decoded bitmap.
					if (item.getImageUrl() == null || item.getImageUrl().equals("")) {
                        viewHolder.imageLayout.setVisibility(View.VISIBLE);
						viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
						Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
						viewHolder.contentImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
					}
					else {
						// loadImageOfflineFirst receives the URL, the target view, null and the
						// shared rounded-corner transformation. If it throws during this call, the
						// catch shows the logo in the same box instead.
						try {
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
							viewHolder.contentImage.setScaleType(ScaleType.CENTER_CROP);
                            GraphicUtility.loadImageOfflineFirst(item.getImageUrl(),viewHolder.contentImage,null, cornerTransform);
						}			
						catch (Exception e1) {
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
							Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
							viewHolder.contentImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
						}
					}
				}
				// Types "19" and "18" share this block. Only "19" shows the ic_fblist icon; "18"
				// hides the icon and turns off link clicks in the description.
				if (item.getType().equals("19") || item.getType().equals("18")) {			
					viewHolder.titleText.setText(item.getTitle());
					viewHolder.contentImage.setVisibility(View.VISIBLE);
					if (item.getType().equals("19")) {
						viewHolder.socialIconLayout.setVisibility(View.VISIBLE);
						viewHolder.socialIcon.setVisibility(View.VISIBLE);
						// The icon is set as the view's background rather than its image, so it is
						// drawn to the view's bounds.
						viewHolder.socialIcon.setBackgroundDrawable(this.activity.getResources().getDrawable( R.drawable.ic_fblist));
					}
					else {
						viewHolder.socialIconLayout.setVisibility(View.GONE);
						viewHolder.socialIcon.setVisibility(View.GONE);
						viewHolder.descText.setLinksClickable(false);
					}
					viewHolder.descText.setText(item.getDescription());
					viewHolder.descText.setSingleLine(false);
					if (item.getImageUrl() == null || item.getImageUrl().equals("")) {
                        viewHolder.imageLayout.setVisibility(View.VISIBLE);
						viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
						Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
						viewHolder.contentImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
					}
					else {
						try {
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
							viewHolder.contentImage.setScaleType(ScaleType.CENTER_CROP);
                            GraphicUtility.loadImageOfflineFirst(item.getImageUrl(),viewHolder.contentImage,null, cornerTransform);
						}			
						catch (Exception e1) {
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
							Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
							viewHolder.contentImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
						}
					}
				}
				// Types "17" and "16" show an image-only row: title and description receive text
				// but are hidden at the end of this block. The icon views are hidden first, then
				// "17" shows them again with an icon layout that fills its parent; "16" also hides
				// contentLayout.
				if (item.getType().equals("17") || item.getType().equals("16") ) {			
					viewHolder.titleText.setText(item.getTitle());
                    viewHolder.socialIcon.setVisibility(View.GONE);
                    viewHolder.socialIconLayout.setVisibility(View.GONE);

                    if (item.getType().equals("17")) {
						viewHolder.socialIconLayout.setVisibility(View.VISIBLE);
						viewHolder.socialIconLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
						viewHolder.socialIcon.setVisibility(View.VISIBLE);
						viewHolder.socialIcon.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.ic_fblist));
					}
					else {
						viewHolder.socialIconLayout.setVisibility(View.GONE);
						viewHolder.socialIcon.setVisibility(View.GONE);
						viewHolder.descText.setLinksClickable(false);
						viewHolder.contentLayout.setVisibility(View.GONE);
					}
					viewHolder.descText.setText(item.getDescription());
					viewHolder.descText.setSingleLine(false);	

					if (item.getImageUrl() == null || item.getImageUrl().equals("")) {
						// contentLayout wraps its content in width in every branch of this block,
						// including the catch.
						viewHolder.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                        viewHolder.imageLayout.setVisibility(View.VISIBLE);
						viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
						viewHolder.contentImage.setAdjustViewBounds(false);
						Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
						viewHolder.contentImage.setScaleType(ScaleType.CENTER_CROP);
						// The plain drawable set here is replaced by the rounded copy on the next
						// line before the view draws. After that call the original bitmap is
						// recycled and must not be shown.
						viewHolder.contentImage.setImageDrawable(new BitmapDrawable(bitmap));
						viewHolder.contentImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
					}
					else {
						try {
							viewHolder.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
							viewHolder.contentImage.setScaleType(ScaleType.CENTER_CROP);
                            // For these types the URL is read from preferences under "pref_news" +
                            // id + "_url"; an item with id 123 uses the key "pref_news123_url".
                            // item.getImageUrl() only decides which branch runs, and a missing
                            // preference yields an empty string.
                            GraphicUtility.loadImageOfflineFirst(preferences.getString("pref_news"+item.getId()+"_url", ""),viewHolder.contentImage,null, cornerTransform);
						}			
						catch (Exception e1) {
							viewHolder.contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
							viewHolder.contentImage.setAdjustViewBounds(false);
							Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
							viewHolder.contentImage.setScaleType(ScaleType.CENTER_CROP);
							viewHolder.contentImage.setImageDrawable(new BitmapDrawable(bitmap));
							viewHolder.contentImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
						}
					}
					// Hiding both texts after filling them leaves only the image visible, together
					// with the icon for "17".
					viewHolder.descText.setVisibility(View.GONE);
					viewHolder.titleText.setVisibility(View.GONE);
				}
				// Types "25" and "26": "26" shows ic_instagram, and when an image URL is present
				// the image box is square.
				if (item.getType().equals("25") || item.getType().equals("26") ) {			
					viewHolder.titleText.setText(item.getTitle());
					viewHolder.contentImage.setVisibility(View.VISIBLE);
					if (item.getType().equals("26")) {
						viewHolder.socialIconLayout .setVisibility(View.VISIBLE);
						viewHolder.socialIcon.setVisibility(View.VISIBLE);
						viewHolder.socialIcon.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.ic_instagram));
					}
					else {
						viewHolder.socialIconLayout.setVisibility(View.GONE);
						viewHolder.socialIcon.setVisibility(View.GONE);
						viewHolder.descText.setLinksClickable(false);
					}
					viewHolder.descText.setText(item.getDescription());
					viewHolder.descText.setSingleLine(false);
					if (item.getImageUrl() == null || item.getImageUrl().equals("")) {
                        viewHolder.imageLayout.setVisibility(View.VISIBLE);
						viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
						Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
						viewHolder.contentImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
					}
					else {
						try {
							// The box height equals the screen width, so the image area is square:
							// on a 1080 px screen it is 1080 x 1080 instead of the 675 px
							// newsHeight. The catch returns to newsHeight.
							int size = Math.round(this.context.getResources().getDisplayMetrics().widthPixels );
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, size));
							viewHolder.contentImage.setScaleType(ScaleType.CENTER_CROP);
                            GraphicUtility.loadImageOfflineFirst(item.getImageUrl(),viewHolder.contentImage,null, cornerTransform);
						}			
						catch (Exception e1) {
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
							Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
							viewHolder.contentImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
						}
					}
				}
                // Types "20" and "21" use the same structure, with ic_youtube shown for "21".
                if (item.getType().equals("20") || item.getType().equals("21")) {
                    viewHolder.titleText.setText(item.getTitle());
                    viewHolder.contentImage.setVisibility(View.VISIBLE);
                    if (item.getType().equals("21")) {
                        viewHolder.socialIconLayout.setVisibility(View.VISIBLE);
                        viewHolder.socialIcon.setVisibility(View.VISIBLE);
                        viewHolder.socialIcon.setBackgroundDrawable(this.activity.getResources().getDrawable( R.drawable.ic_youtube));
                    }
                    else {
                        viewHolder.socialIconLayout.setVisibility(View.GONE);
                        viewHolder.socialIcon.setVisibility(View.GONE);
                        viewHolder.descText.setLinksClickable(false);
                    }
                    viewHolder.descText.setText(item.getDescription());
                    viewHolder.descText.setSingleLine(false);
                    if (item.getImageUrl() == null || item.getImageUrl().equals("")) {
                        viewHolder.imageLayout.setVisibility(View.VISIBLE);
                        viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
                        viewHolder.contentImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
                    }
                    else {
                        try {
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
                            viewHolder.contentImage.setScaleType(ScaleType.CENTER_CROP);
                            GraphicUtility.loadImageOfflineFirst(item.getImageUrl(),viewHolder.contentImage,null, cornerTransform);
                        }
                        catch (Exception e1) {
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
                            viewHolder.contentImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
                        }
                    }
                }
                // Types "22" and "23" use the same structure, with ic_more shown for "23".
                if (item.getType().equals("22") || item.getType().equals("23")) {
                    viewHolder.titleText.setText(item.getTitle());
                    viewHolder.contentImage.setVisibility(View.VISIBLE);
                    if (item.getType().equals("23")) {
                        viewHolder.socialIconLayout.setVisibility(View.VISIBLE);
                        viewHolder.socialIcon.setVisibility(View.VISIBLE);
                        viewHolder.socialIcon.setBackgroundDrawable(this.activity.getResources().getDrawable( R.drawable.ic_more));
                    }
                    else {
                        viewHolder.socialIconLayout.setVisibility(View.GONE);
                        viewHolder.socialIcon.setVisibility(View.GONE);
                        viewHolder.descText.setLinksClickable(false);
                    }
                    viewHolder.descText.setText(item.getDescription());
                    viewHolder.descText.setSingleLine(false);
                    if (item.getImageUrl() == null || item.getImageUrl().equals("")) {
                        viewHolder.imageLayout.setVisibility(View.VISIBLE);
                        viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
                        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
                        viewHolder.contentImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
                    }
                    else {
                        try {
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
                            viewHolder.contentImage.setScaleType(ScaleType.CENTER_CROP);
                            GraphicUtility.loadImageOfflineFirst(item.getImageUrl(),viewHolder.contentImage,null, cornerTransform);
                        }
                        catch (Exception e1) {
                            viewHolder.imageLayout.setVisibility(View.VISIBLE);
                            viewHolder.imageLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, newsHeight));
                            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
                            viewHolder.contentImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
                        }
                    }
                }

				// Only these icon-showing types get a listener. Each bind of these types attaches
				// a new listener that captures the current item, so a recycled view opens the link
				// of the item it now shows.
				if (item.getType().equals("19") || item.getType().equals("17") || item.getType().equals("26") || item.getType().equals("21") || item.getType().equals("23")) {
					viewHolder.socialIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (item.getType().equals("19") || item.getType().equals("17")) {
								try {
									String[] ids = item.getId().split("_", -1);
									String url = "https://www.facebook.com/"+ids[0]+"/posts/"+ids[1];
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									// FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the opened
									// activity to be cleared from the task the next time the task
									// is reset, for example when the app is relaunched from the
									// launcher.
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
									context.startActivity(intent);
								} 
								catch (Exception e) {
									// Any failure, from a malformed id to no app being able to
									// handle the intent, ends in a dialog showing lbl_erroreope
									// with a single button that cancels it.
									AlertDialog alertDialog = new AlertDialog.Builder(context).create();
									alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
									alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
									alertDialog.show();
								}
							}
							else {
								if (item.getType().equals("26") || item.getType().equals("21") || item.getType().equals("23")) {
									try {
										// Types "26", "21" and "23" open item.getLink() exactly as
										// stored, with the same error dialog on failure.
										context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(item.getLink())));
									} 
									catch (Exception e) {
										AlertDialog alertDialog = new AlertDialog.Builder(context).create();
										alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
										alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										});
										alertDialog.show();
									}
								}
							}
						}
					});
				}
			}
			else {
				// Header rows collapse all content views and center the title, with 10 dp of
				// padding above and below (20 px at xdpi 320, through dpToPx).
				viewHolder.descText.setVisibility(View.GONE);
                viewHolder.imageLayout.setVisibility(View.GONE);
				viewHolder.socialIcon.setVisibility(View.GONE);
				viewHolder.contentImage.setVisibility(View.GONE);
				viewHolder.socialIconLayout.setVisibility(View.GONE);
				viewHolder.titleText.setVisibility(View.VISIBLE);
				viewHolder.titleText.setGravity(Gravity.CENTER);
				viewHolder.titleText.setPadding(0, dpToPx(10), 0, dpToPx(10));
			}

			//IMPOSTO COLORI
			//Testo
			try {
				// Title and description colors use pref_fc02 and the link color uses pref_bc02,
				// each prefixed with lbl_prefcolor and defaulting to its resource value. A parse
				// failure in any of the three calls switches all three to resource defaults.
				viewHolder.titleText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));
				viewHolder.descText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));
				viewHolder.descText.setLinkTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))));
			} 
			catch(Exception e) {
				viewHolder.titleText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_fc02)));
				viewHolder.descText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_fc02)));
				viewHolder.descText.setLinkTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_bc02)));
			}

			//Sfondi
			try {
				// The row background uses pref_c02, falling back to lbl_c02. It is applied on
				// every bind, so recycled rows also pick up the current setting.
				rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
			}
			catch (Exception e) { 
				rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_c02)));
			}

			break;
			
			
			
		// Every other type string, including "01" to "15" and any unknown value, uses
		// newsrow2_layout; getItemViewType maps the same set to view type 0.
		default: //LAYOUT2
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.newsrow2_layout, null);
				// configure view holder
				viewHolder = new ViewHolder();
				// This layout has no content image; it uses a logo column (mainLogoLayout,
				// logoLayout, logoImage) plus mainLayout and dataLayout for sizing.
				viewHolder.titleText = (TextView) rowView.findViewById(R.id.newsrow2_txtTitolo);
				viewHolder.descText = (TextView) rowView.findViewById(R.id.newsrow2_txtDescr);
				viewHolder.socialIcon = (ImageView) rowView.findViewById(R.id.newsrow2_imgLogoSocial);
				viewHolder.mainLogoLayout = (LinearLayout) rowView.findViewById(R.id.newsrow2_mainlogoLayout);
				viewHolder.logoLayout = (LinearLayout) rowView.findViewById(R.id.newsrow2_logoLayout);
				viewHolder.logoImage = (ImageView) rowView.findViewById(R.id.newsrow2_imgLogoLayout);
				viewHolder.socialIconLayout = (LinearLayout) rowView.findViewById(R.id.newsrow2_imgLogoSocialLayout);
				viewHolder.mainLayout   = (LinearLayout) rowView.findViewById(R.id.newsrow2_mainLayout);
				viewHolder.dataLayout   = (LinearLayout) rowView.findViewById(R.id.newsrow2_dataLayout);

				//Imposto colore delle icone
				try {
					// Same icon tinting as in the first layout, repeated because this branch
					// inflates its own rows.
					rowView.getResources().getDrawable(R.drawable.ic_fblist).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
				}
				catch (Exception e) {
					rowView.getResources().getDrawable(R.drawable.ic_fblist).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);
				}
				try {
					rowView.getResources().getDrawable(R.drawable.ic_twlist).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
				}
				catch (Exception e) {
					rowView.getResources().getDrawable(R.drawable.ic_twlist).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);
				}
				try {
					rowView.getResources().getDrawable(R.drawable.ic_youtube).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
				}
				catch (Exception e) {
					rowView.getResources().getDrawable(R.drawable.ic_youtube).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);
				}
				try {
					rowView.getResources().getDrawable(R.drawable.ic_instagram).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
				}
				catch (Exception e) {
					rowView.getResources().getDrawable(R.drawable.ic_instagram).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);
				}
				try {
					rowView.getResources().getDrawable(R.drawable.ic_more).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
				}
				catch (Exception e) {
					rowView.getResources().getDrawable(R.drawable.ic_more).setColorFilter(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);
				}


				rowView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}



			// Non-header rows start with every optional view visible, which undoes hidden state
			// left by a previous item.
			if (item.getHeader().equals("")) {
				viewHolder.titleText.setVisibility(View.VISIBLE);
				viewHolder.descText.setVisibility(View.VISIBLE);
				viewHolder.logoLayout.setVisibility(View.VISIBLE);
				viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
				viewHolder.socialIcon.setVisibility(View.VISIBLE);
				viewHolder.logoImage.setVisibility(View.VISIBLE);
				viewHolder.socialIconLayout.setVisibility(View.VISIBLE);
				viewHolder.dataLayout.setVisibility(View.VISIBLE);

				// Type "01" is text only: title and description, with the logo and icon areas
				// removed.
				if (item.getType().equals("01")) {				
					viewHolder.titleText.setText(item.getTitle());
					viewHolder.descText.setText(item.getDescription());
					viewHolder.logoLayout.setVisibility(View.GONE);
					viewHolder.mainLogoLayout.setVisibility(View.GONE);
					viewHolder.socialIcon.setVisibility(View.GONE);
					viewHolder.logoImage.setVisibility(View.GONE);
					viewHolder.socialIconLayout.setVisibility(View.GONE);
				}
				else {
					// Types "02"/"08", "05"/"11", "06"/"12" and "14"/"15" follow one pattern: text
					// with no logo. "02", "05", "06" and "15" show an icon (ic_fblist, ic_fblist,
					// ic_twlist, ic_more); their partners hide it and turn off description link
					// clicks.
					if (item.getType().equals("02") || item.getType().equals("08")) {
						viewHolder.titleText.setText(item.getTitle());
						viewHolder.logoLayout.setVisibility(View.GONE);
						viewHolder.mainLogoLayout.setVisibility(View.GONE);
						viewHolder.logoImage.setVisibility(View.GONE);
						if (item.getType().equals("02")) {
							viewHolder.socialIconLayout.setVisibility(View.VISIBLE);
							viewHolder.socialIcon.setVisibility(View.VISIBLE);
							viewHolder.socialIcon.setBackgroundDrawable(this.activity.getResources().getDrawable( R.drawable.ic_fblist));
						}
						else {
							viewHolder.socialIconLayout.setVisibility(View.GONE);
							viewHolder.socialIcon.setVisibility(View.GONE);
							viewHolder.descText.setLinksClickable(false);
						}
						viewHolder.descText.setText(item.getDescription());
					}
					else {
						// Types "03" and "09" add a 110 x 110 dp logo box beside the text, filled
						// from item.getImageUrl() or from the bundled logo; "03" also shows
						// ic_fblist. At xdpi 320 the box is 220 x 220 px.
						if (item.getType().equals("03") || item.getType().equals("09")) {
							viewHolder.titleText.setText(item.getTitle());
							viewHolder.logoImage.setVisibility(View.VISIBLE);
							viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
							if (item.getType().equals("03")) {
								viewHolder.socialIconLayout.setVisibility(View.VISIBLE);
								viewHolder.socialIcon.setVisibility(View.VISIBLE);
								viewHolder.socialIcon.setBackgroundDrawable(this.activity.getResources().getDrawable( R.drawable.ic_fblist));
							}
							else {
								viewHolder.socialIconLayout.setVisibility(View.GONE);
								viewHolder.socialIcon.setVisibility(View.GONE);
								viewHolder.descText.setLinksClickable(false);
							}
							viewHolder.descText.setText(item.getDescription());

							if (item.getImageUrl() == null || item.getImageUrl().equals("")) {
								viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
								viewHolder.logoLayout.setVisibility(View.VISIBLE);
								viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(110),dpToPx(110)));
								Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
								viewHolder.logoImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
							}
							else {
								try {
									viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
									viewHolder.logoLayout.setVisibility(View.VISIBLE);
									viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(110),dpToPx(110)));
									GraphicUtility.loadImageOfflineFirst(item.getImageUrl(),viewHolder.logoImage,null, cornerTransform);
								}			
								catch (Exception e1) {
									viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
									viewHolder.logoLayout.setVisibility(View.VISIBLE);
									viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(110),dpToPx(110)));
									Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
									viewHolder.logoImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
								}
							}
						}
						else {
							if (item.getType().equals("05") || item.getType().equals("11")) {
								viewHolder.titleText.setText(item.getTitle());
								viewHolder.logoLayout.setVisibility(View.GONE);
								viewHolder.mainLogoLayout.setVisibility(View.GONE);
								viewHolder.logoImage.setVisibility(View.GONE);
								if (item.getType().equals("05")) {
									viewHolder.socialIconLayout  .setVisibility(View.VISIBLE);
									viewHolder.socialIcon.setVisibility(View.VISIBLE);
									viewHolder.socialIcon.setBackgroundDrawable(this.activity.getResources().getDrawable( R.drawable.ic_fblist));
								}
								else {
									viewHolder.socialIconLayout.setVisibility(View.GONE);
									viewHolder.socialIcon.setVisibility(View.GONE);
									viewHolder.descText.setLinksClickable(false);
								}
								viewHolder.descText.setText(item.getDescription());
							}
							else {
								// Types "04" and "10" use the logo area as a wide picture and hide
								// both texts at the end. "04" shows a 110 dp wide icon column;
								// "10" hides the icon and also hides dataLayout.
								if (item.getType().equals("04") || item.getType().equals("10")) {					
									viewHolder.titleText.setText(item.getTitle());
									viewHolder.socialIcon.setVisibility(View.GONE);
									viewHolder.socialIconLayout.setVisibility(View.GONE);
									
									if (item.getType().equals("04")) {
										viewHolder.socialIconLayout.setVisibility(View.VISIBLE);
										viewHolder.socialIconLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(110), LayoutParams.MATCH_PARENT));
										viewHolder.socialIcon.setVisibility(View.VISIBLE);
										viewHolder.socialIcon.setBackgroundDrawable(this.activity.getResources().getDrawable( R.drawable.ic_fblist));
									}
									else {
										viewHolder.socialIconLayout.setVisibility(View.GONE);
										viewHolder.socialIcon.setVisibility(View.GONE);
										viewHolder.descText.setLinksClickable(false);
										viewHolder.dataLayout.setVisibility(View.GONE);
									}

									viewHolder.descText.setText(item.getDescription());

									if (item.getImageUrl() == null || item.getImageUrl().equals("")) {
										// Within their LinearLayout parents, spare space is shared
										// by weight, so 0.01 against 1 gives dataLayout about 1%
										// and the logo column about 99%; with 500 px spare that is
										// roughly 5 px and 495 px. logoLayout then fills the width
										// at 110 dp tall.
										viewHolder.dataLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,0.01f));
										viewHolder.mainLogoLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1f));
										viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
										viewHolder.logoLayout.setVisibility(View.VISIBLE);
										viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,dpToPx(110)));
										viewHolder.logoImage.setAdjustViewBounds(false);
										Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
										viewHolder.logoImage.setScaleType(ScaleType.CENTER_CROP);
										viewHolder.logoImage.setImageDrawable(new BitmapDrawable(bitmap));
										viewHolder.logoImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
									}
									else {
										try {
											viewHolder.dataLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,0.01f));
											viewHolder.mainLogoLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1f));
											viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
											viewHolder.logoLayout.setVisibility(View.VISIBLE);
											viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,dpToPx(110)));
                                            // As for types "16" and "17", the image URL comes from
                                            // the "pref_news" + id + "_url" preference, not from
                                            // item.getImageUrl().
                                            GraphicUtility.loadImageOfflineFirst(preferences.getString("pref_news"+item.getId()+"_url", ""),viewHolder.logoImage,null, cornerTransform);
										}			
										catch (Exception e1) {
                                            viewHolder.dataLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,0.01f));
												viewHolder.mainLogoLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,1f));
												viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
												viewHolder.logoLayout.setVisibility(View.VISIBLE);
												viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,dpToPx(110)));
												viewHolder.logoImage.setAdjustViewBounds(false);
												Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
												viewHolder.logoImage.setScaleType(ScaleType.CENTER_CROP);
												viewHolder.logoImage.setImageDrawable(new BitmapDrawable(bitmap));
												viewHolder.logoImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
										}
									}
									viewHolder.descText.setVisibility(View.GONE);
									viewHolder.titleText.setVisibility(View.GONE);
								}
								else {
									if (item.getType().equals("06") || item.getType().equals("12")) {
										viewHolder.titleText.setText(item.getTitle());
										viewHolder.logoLayout.setVisibility(View.GONE);
										viewHolder.mainLogoLayout.setVisibility(View.GONE);
										viewHolder.logoImage.setVisibility(View.GONE);
										if (item.getType().equals("06")) {
											viewHolder.socialIconLayout.setVisibility(View.VISIBLE);
											viewHolder.socialIcon.setVisibility(View.VISIBLE);
											viewHolder.socialIcon.setBackgroundDrawable(this.activity.getResources().getDrawable( R.drawable.ic_twlist));
										}
										else {
											viewHolder.socialIconLayout.setVisibility(View.GONE);
											viewHolder.socialIcon.setVisibility(View.GONE);
											viewHolder.descText.setLinksClickable(false);
										}
										viewHolder.descText.setText(item.getDescription());
									}
									else {
										// Types "07" and "13" show a small 40 x 40 dp logo (80 px
										// at xdpi 320) and let the title wrap over several lines;
										// "07" shows ic_twlist.
										if (item.getType().equals("07") || item.getType().equals("13")) {					
											viewHolder.titleText.setText(item.getTitle());
											viewHolder.titleText.setSingleLine(false);
											if (item.getImageUrl() == null || item.getImageUrl().equals("")) {
												viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
												viewHolder.logoLayout.setVisibility(View.VISIBLE);
												viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(40),dpToPx(40)));
												Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
												viewHolder.logoImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
											}
											else {
												try {
													viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
													viewHolder.logoLayout.setVisibility(View.VISIBLE);
													viewHolder.logoImage.setVisibility(View.VISIBLE);
                                                    // Here the load starts before the 40 dp size is
                                                    // applied. If the load throws, the size line is
                                                    // skipped and the catch sets the size instead.
                                                    GraphicUtility.loadImageOfflineFirst(preferences.getString("pref_news"+item.getId()+"_url", ""),viewHolder.logoImage,null, cornerTransform);
													viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(40),dpToPx(40)));
												}			
												catch (Exception e1) {
													viewHolder.mainLogoLayout.setVisibility(View.VISIBLE);
													viewHolder.logoLayout.setVisibility(View.VISIBLE);
													viewHolder.logoLayout.setLayoutParams(new LinearLayout.LayoutParams(dpToPx(40),dpToPx(40)));
													Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.logo);
													viewHolder.logoImage.setImageBitmap(roundBitmap(bitmap, "", 5, 0, this.context));
												}
											}
											
											if (item.getType().equals("07")) {
												viewHolder.socialIconLayout.setVisibility(View.VISIBLE);
												viewHolder.socialIcon.setVisibility(View.VISIBLE);
												viewHolder.socialIcon.setBackgroundDrawable(this.activity.getResources().getDrawable( R.drawable.ic_twlist));
											}
											else {
												viewHolder.socialIconLayout.setVisibility(View.GONE);
												viewHolder.socialIcon.setVisibility(View.GONE);
												viewHolder.descText.setLinksClickable(false);
											}
											viewHolder.descText.setText(item.getDescription());
										}
										else {
											if (item.getType().equals("14") || item.getType().equals("15")) {
												viewHolder.titleText.setText(item.getTitle());
												viewHolder.logoLayout.setVisibility(View.GONE);
												viewHolder.mainLogoLayout.setVisibility(View.GONE);
												viewHolder.logoImage.setVisibility(View.GONE);
												if (item.getType().equals("15")) {
													viewHolder.socialIconLayout.setVisibility(View.VISIBLE);
													viewHolder.socialIcon.setVisibility(View.VISIBLE);
													viewHolder.socialIcon.setBackgroundDrawable(this.activity.getResources().getDrawable( R.drawable.ic_more));
												}
												else {
													viewHolder.socialIconLayout.setVisibility(View.GONE);
													viewHolder.socialIcon.setVisibility(View.GONE);
													viewHolder.descText.setLinksClickable(false);
												}
												viewHolder.descText.setText(item.getDescription());
											}
										}
									}
								}
							}
						}
					}
				}

				// The listener is attached for "02" to "07", "15", "17" and "19". It checks the
				// type again when clicked to choose how to build the link.
				if (item.getType().equals("02") || item.getType().equals("03") || item.getType().equals("04") || item.getType().equals("05") || item.getType().equals("06") || item.getType().equals("07") || item.getType().equals("15") || item.getType().equals("17") || item.getType().equals("19") || item.getType().equals("15")) {
					viewHolder.socialIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Types "02" to "04" split the id on "_" into two parts, as in the
							// first layout; an id without "_" leads to the error dialog.
							if (item.getType().equals("02") || item.getType().equals("03") || item.getType().equals("04")) {
								try {
									String[] ids = item.getId().split("_", -1);
									String url = "https://www.facebook.com/"+ids[0]+"/posts/"+ids[1];
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
									context.startActivity(intent);
								} 
								catch (Exception e) {
									AlertDialog alertDialog = new AlertDialog.Builder(context).create();
									alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
									alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.cancel();
										}
									});
									alertDialog.show();
								}
							}
							else {
								if (item.getType().equals("05")) {
									try {
										String url = "https://www.facebook.com/events"+"/"+item.getId();
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
										context.startActivity(intent);
									} 
									catch (Exception e) {
										AlertDialog alertDialog = new AlertDialog.Builder(context).create();
										alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
										alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.cancel();
											}
										});
										alertDialog.show();
									}
								}
								else {
									if (item.getType().equals("06") || item.getType().equals("07")) {
										try {
											// Types "06" and "07" build a status URL from the
											// whole id and, unlike the other web links here, add
											// no task-reset flag.
											String url = "https://twitter.com/i/web/status/"+item.getId();
											Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
											context.startActivity(intent);
										} 
										catch (Exception e) {
											AlertDialog alertDialog = new AlertDialog.Builder(context).create();
											alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
											alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.cancel();
												}
											});
											alertDialog.show();
										}
									}
									else {
										if (item.getType().equals("15")) {
											try {
												// The remaining branches open item.getLink() as
												// stored, with the same error dialog on failure.
												context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(item.getLink())));
											} 
											catch (Exception e) {
												AlertDialog alertDialog = new AlertDialog.Builder(context).create();
												alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
												alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.cancel();
													}
												});
												alertDialog.show();
											}
										}
										else {
											if (item.getType().equals("17")) {
												try {
													context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(item.getLink())));
												} 
												catch (Exception e) {
													AlertDialog alertDialog = new AlertDialog.Builder(context).create();
													alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
													alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															dialog.cancel();
														}
													});
													alertDialog.show();
												}
											}
											else {
												if (item.getType().equals("19")) {
													try {
														context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(item.getLink())));
													} 
													catch (Exception e) {
														AlertDialog alertDialog = new AlertDialog.Builder(context).create();
														alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
														alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int which) {
																dialog.cancel();
															}
														});
														alertDialog.show();
													}
												}
												else {
													if (item.getType().equals("15")) {
														try {
															context.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(item.getLink())));
														} 
														catch (Exception e) {
															AlertDialog alertDialog = new AlertDialog.Builder(context).create();
															alertDialog.setMessage(context.getString(R.string.lbl_erroreope));
															alertDialog.setButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int which) {
																	dialog.cancel();
																}
															});
															alertDialog.show();
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}); 
				}
			}
			else {
				// Header rows in this layout keep only the centered title. dataLayout stays
				// visible, and mainLayout is set to full width with a height that wraps its
				// content.
				viewHolder.descText.setVisibility(View.GONE);
				viewHolder.logoLayout.setVisibility(View.GONE);
				viewHolder.mainLogoLayout.setVisibility(View.GONE);
				viewHolder.socialIcon.setVisibility(View.GONE);
				viewHolder.logoImage.setVisibility(View.GONE);
				viewHolder.socialIconLayout.setVisibility(View.GONE);
				viewHolder.dataLayout.setVisibility(View.VISIBLE);
				viewHolder.titleText.setVisibility(View.VISIBLE);
				viewHolder.titleText.setGravity(Gravity.CENTER);
				viewHolder.titleText.setPadding(0, dpToPx(10), 0, dpToPx(10));
				viewHolder.mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}

			//IMPOSTO COLORI
			//Testo
			try {
				// Same text and link color rule as in the first layout, with the same
				// all-or-nothing fallback.
				viewHolder.titleText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));
				viewHolder.descText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_fc02", rowView.getResources().getString(R.string.lbl_fc02))));
				viewHolder.descText.setLinkTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_bc02", rowView.getResources().getString(R.string.lbl_bc02))));
			} 
			catch(Exception e) {
				viewHolder.titleText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_fc02)));
				viewHolder.descText.setTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_fc02)));
				viewHolder.descText.setLinkTextColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_bc02)));
			}

			//Sfondi
			try {
				// The background color is applied to both mainLayout and the row itself, each with
				// its own fallback to lbl_c02.
				viewHolder.mainLayout.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
			}
			catch (Exception e) { 
				viewHolder.mainLayout.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_c02)));
			}
			try {
				rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+preferences.getString("pref_c02", rowView.getResources().getString(R.string.lbl_c02))));
			}
			catch (Exception e) { 
				rowView.setBackgroundColor(Color.parseColor(rowView.getResources().getString(R.string.lbl_prefcolor)+rowView.getResources().getString(R.string.lbl_c02)));
			}
			//End Imposta Colori
			break;


		}  //END Switch ViewType

		
		// The inflated or recycled row now holds this item's content and keeps its holder in the
		// tag.
		return rowView;
	}

	// Maps type strings to the two layouts: 0 for newsrow2_layout and 1 for newsrow_layout. For
	// example "21" returns 1, "07" returns 0, and "99" falls to default and returns 0. A null type
	// makes the string switch throw a NullPointerException, which the catch turns into 0.
	@Override
	public int getItemViewType(int position) {
		NewsItem item = getItem(position);
		try {
			switch (item.getType()) {
			// The cases "" through "15" give the same result as default, so the explicit list only
			// documents which values belong to layout 0.
			case "":
			case "01":
			case "02":
			case "03":
			case "04":
			case "05":
			case "06":
			case "07":
			case "08":
			case "09":
			case "10":
			case "11":
			case "12":
			case "13":
			case "14":
			case "15":
				return 0;
			case "16":
			case "17":
			case "18":
			case "19":
			case "20":
			case "21":
			case "22":
			case "23":
			case "24":
			case "25":
			case "26":
				return 1;
			default:
				return 0;
			}
		} 
		catch (Exception e) {
			return 0;
		}
	}

	// ListView requires every value returned by getItemViewType to be below this count, and 0 and
	// 1 both are. It keeps a separate recycle pool per type, so bindView receives a convertView of
	// the matching layout.
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	// Every row goes through bindView, which does both the inflation and the binding.
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position,convertView,parent);

	}	
}
