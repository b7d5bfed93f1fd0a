/*
 * Renders the card code passed in the CODICE extra as a QR image and as spaced text. onCreate
 * styles the header, background, code text and back button from preferences, then checks
 * connectivity. When connected, it shows a non-cancelable loading dialog and builds the QR bitmap
 * on a background thread at 90% of the screen width. It then posts back to the UI thread to
 * dismiss the dialog and show the image and the grouped code. qrBitmap is the state shared between
 * the two threads. When offline, only an alert is shown and nothing is rendered.
 */
package it.nbf.sweetkissfidelity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.FileInputStream;

public class QRCodeActivity extends FidelityBaseActivity {

	private ImageView qrImageView;
	private TextView codeText;
	private SharedPreferences preferences9;
	/**
	 * Written by the worker thread and read in the UI-thread callback; it stays null when the
	 * width cannot be read or encoding fails.
	 */
	private Bitmap qrBitmap;
	private Button backButton;
	private Bitmap backIconBitmap;
	private TextView titleText;
	private LinearLayout contentLayout;
	private LinearLayout headerLayout;
	private ProgressDialog loadingDialog;

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcodecoupon_layout);
		preferences9 = PreferenceManager.getDefaultSharedPreferences(this);
		backButton = findViewById(R.id.qrcodecoupon_btnIndietro);
		qrImageView = findViewById(R.id.qrcodecoupon_imgQRCode);
		codeText = findViewById(R.id.barcodecoupon_txtQRCode);
		titleText = findViewById(R.id.qrcodecoupon_txtTitle);
		contentLayout = findViewById(R.id.qrcodecoupon_Layout);
		headerLayout = findViewById(R.id.qrcodecoupon_Header);
		try {
			// The equals call comes first, so a missing extra throws and the catch applies the
			// default title. A missing extra and an empty one therefore both end with
			// title_qrcode.
			if ((getIntent().getStringExtra("TITOLO").equals("")) || (getIntent().getStringExtra("TITOLO") == null)) {
				titleText.setText(getString(R.string.title_qrcode));
			} else {
				titleText.setText(getIntent().getStringExtra("TITOLO"));
			}
		} catch (Exception e) {
			titleText.setText(getString(R.string.title_qrcode));
		}
		applyLayoutAndTextColors(headerLayout, titleText, preferences9.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences9.getString("pref_fc01", getResources().getString(R.string.lbl_fc01)));
		setLayoutBackgroundColor(contentLayout, preferences9.getString("pref_c02", getResources().getString(R.string.lbl_c02)));
		setTextColorFromPref(codeText, preferences9.getString("pref_fc02", getResources().getString(R.string.lbl_fc02)));
		applyButtonColors(backButton, preferences9.getString("pref_c01", getResources().getString(R.string.lbl_c01)), preferences9.getString("pref_cb07", getResources().getString(R.string.lbl_cb07)));
		// Text from pref_tb07 takes priority; an icon is loaded only when that preference is
		// empty.
		if (!preferences9.getString("pref_tb07", "").equals("")) {
			backButton.setText(preferences9.getString("pref_tb07", ""));
		} else {
			try {
				// The icon is read from the app-private file named by pref_backicon, default
				// "ic_back", scaled to the bundled ic_back dimensions and tinted with pref_cb07.
				FileInputStream iconStream = this.openFileInput(preferences9.getString("pref_backicon", "ic_back"));
				backIconBitmap = BitmapFactory.decodeStream(iconStream);
				iconStream.close();
				BitmapDrawable backDrawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(backIconBitmap, BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_back).getWidth(), BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_back).getHeight(), true));
				tintDrawable(backDrawable, preferences9.getString("pref_cb07", getString(R.string.lbl_cb07)));
				backButton.setCompoundDrawablesWithIntrinsicBounds(backDrawable, null, null, null);
			} catch (Exception e) {
				// A missing or undecodable icon file lands here, and the bundled ic_back is used
				// with the same tint.
				backIconBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_back);
				backButton.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), backIconBitmap), null, null, null);
				BitmapDrawable backDrawable = new BitmapDrawable(getResources(), backIconBitmap);
				tintDrawable(backDrawable, preferences9.getString("pref_cb07", getString(R.string.lbl_cb07)));
				backButton.setCompoundDrawablesWithIntrinsicBounds(backDrawable, null, null, null);
			}
		}
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// The inherited connected flag, read right after this call, decides between generating the
		// code and showing the offline alert.
		updateConnectionState();
		if (connected) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			// The custom layout is set after show because the dialog installs its own content when
			// first shown, which would replace a layout set earlier. The progress container is
			// looked up from this layout.
			loadingDialog.setContentView(R.layout.activity_dialog);
			final LinearLayout progressLayout = loadingDialog.findViewById(R.id.dialog_layoutProgressBar);
			ProgressBar mProgressBar;
			// pref_ais10 picks the spinner. A missing key reads as "0", and "0" or "1" give the
			// normal spinner, while "2" gives the large one. Any other value adds no spinner, so
			// only the loading text appears.
			if (preferences9.getString("pref_ais10", "0").equals("0")) {
				mProgressBar = new ProgressBar(QRCodeActivity.this, null, android.R.attr.progressBarStyle);
				LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				mProgressBar.setLayoutParams(mParams);
				mProgressBar.setPadding(0, 0, 0, 10);
				progressLayout.addView(mProgressBar);
			} else {
				if (preferences9.getString("pref_ais10", "1").equals("1")) {
					mProgressBar = new ProgressBar(QRCodeActivity.this, null, android.R.attr.progressBarStyle);
					LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					mProgressBar.setLayoutParams(mParams);
					mProgressBar.setPadding(0, 0, 0, 10);
					progressLayout.addView(mProgressBar);
				} else {
					if (preferences9.getString("pref_ais10", "").equals("2")) {
						mProgressBar = new ProgressBar(QRCodeActivity.this, null, android.R.attr.progressBarStyleLarge);
						LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						mProgressBar.setLayoutParams(mParams);
						mProgressBar.setPadding(0, 0, 0, 10);
						progressLayout.addView(mProgressBar);
					}
				}
			}
			final TextView dialog_descr = loadingDialog.findViewById(R.id.dialog_txtDescr);
			dialog_descr.setText(getString(R.string.lbl_caricamento));
			try {
				// Generation runs off the UI thread. An exception while starting the thread is
				// swallowed, and in that case the loading dialog is never dismissed.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Display display;
						DisplayMetrics displaymetrics;
						int width = 0;
						boolean widthRead = false;
						try {
							display = getWindowManager().getDefaultDisplay();
							displaymetrics = new DisplayMetrics();
							display.getMetrics(displaymetrics);
							// If the display metrics cannot be read, widthRead stays false and no
							// QR is built. The UI callback below still runs, so the dialog is
							// always closed.
							width = displaymetrics.widthPixels;
							widthRead = true;
						} catch (Exception e) {
						}
						// the QR code is only generated when the screen width could be read
						if (widthRead) {
							// The code is drawn as a square at 90% of the screen width; a 1080 px
							// wide screen gives a 972 x 972 bitmap.
							width = (int) (width * 0.9);
							try {
								Integer dim = width;
								com.google.zxing.qrcode.QRCodeWriter mWriter = new com.google.zxing.qrcode.QRCodeWriter();
								// Any failure here, such as a null CODICE extra or an encoding
								// error, is swallowed and leaves qrBitmap null or only partly
								// drawn.
								com.google.zxing.common.BitMatrix mBitmatrix = mWriter.encode(getIntent().getStringExtra("CODICE"), com.google.zxing.BarcodeFormat.QR_CODE, dim, dim);
								qrBitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888);
								// Each matrix cell is copied to one pixel, black when set and
								// white otherwise, with i used as x and j as y.
								for (int i = 0; i < dim; i++) {
									for (int j = 0; j < dim; j++) {
										qrBitmap.setPixel(i, j, mBitmatrix.get(i, j) ? Color.BLACK : Color.WHITE);
									}
								}
							} catch (Exception e) {
							}
						}
						// View updates are posted to the main thread because views may only be
						// touched there. This runs whether or not the bitmap was built.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								loadingDialog.dismiss();
								try {
									qrImageView.setImageBitmap(qrBitmap);
								} catch (Exception e) {
									// If setting the image throws, the image view is hidden rather
									// than left showing stale content.
									qrImageView.setVisibility(View.INVISIBLE);
								}
								try {
									if (!getIntent().getStringExtra("CODICE").equals("")) {
										final String card_code = getIntent().getStringExtra("CODICE");
										// The first 20 characters are shown as five groups of
										// four, so "12345678901234567890" becomes "1234 5678 9012
										// 3456 7890". A shorter code throws and blanks the text,
										// and characters past the twentieth are dropped.
										String displayed_barcode = card_code.substring(0, 4) + " " + card_code.substring(4, 8) + " " + card_code.substring(8, 12) + " " + card_code.substring(12, 16) + " " + card_code.substring(16, 20);
										codeText.setText(displayed_barcode);
									}
								} catch (Exception e) {
									codeText.setText("");
								}
							}
						});
					}
				}).start();
			} catch (Exception ex) {
			}
		} else {
			// Offline, no loading dialog is created and the screen shows only this alert over the
			// styled but empty layout.
			final AlertDialog alert;
			alert = new AlertDialog.Builder(QRCodeActivity.this).create();
			alert.setMessage(getString(R.string.msg_alert_offline_ko));
			alert.setButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			alert.show();
		}
	}

}
