/*
 * Shows one loyalty card at a time: its front and back images, a barcode drawn on the back, and up
 * to three balance rows, all read from SharedPreferences keys suffixed with the card index.
 * onCreate sets cardIndex to 0 and calls loadCard, which reads the code pairs and sets the front
 * image; each front path then calls loadRetroCard, which draws the first code and wires the code
 * toggle. refreshBalances caches card data (to offline storage when connected, from it when not)
 * and fills the balance rows from paramParts, which loadParams or onCreate derive from PARAM04.
 * The prev/next buttons change cardIndex and then rerun updateTitle, loadParams, loadCard and
 * refreshBalances in that order.
 */
package it.nbf.sweetkissfidelity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CardInfo;
import it.nbf.sweetkissfidelity.applibrary.CardOption;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.applibrary.ExtraParamsResponse;
import it.nbf.sweetkissfidelity.applibrary.GraphicUtility;
import it.nbf.sweetkissfidelity.applibrary.HostCaller;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;

/**
 * Relies on the base activity for the connected flag, the header and refresh buttons, offline card
 * storage, drawable tinting and the digit renderer, none of which are defined here.
 */
public class CardActivity extends FidelityBaseActivity {

	private boolean flipEnabled = true;
	private String clientId;
	private Integer cardIndex;
	/**
	 * Character limit for balance images: in the first pass of refreshBalances, a row whose
	 * estimated length reaches it switches every row to plain text. loadParams sets it from the
	 * number of PARAM04 fields, and onCreate sets it for the defaults it picks.
	 */
	private Integer maxLength = 10;
	private int cardCount;
	/**
	 * The Italian locale gives a decimal comma; once onCreate applies the "0.00" pattern, 1234.5
	 * formats as "1234,50", with no grouping separator.
	 */
	private NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.ITALY);
	private DecimalFormat decimalFormat = (DecimalFormat)numberFormat;
	private String balanceText;
	private String[] titles;
	private String virtualCard;
	/**
	 * One card's section of PARAM04, split on '|'. Element 0 equal to "S" turns on the refresh
	 * button in onCreate. Each element from index 2 on is a balance row: a text template, a label,
	 * a last-date template and a format, separated by '*'.
	 */
	private String[] paramParts;
	private DisplayMetrics displayMetrics;
	private TextView lblSaldo1, lblSaldo2, lblSaldo3;
	private TextView txtSaldo1, txtSaldo2, txtSaldo3;
	private ImageView saldo1Image, saldo2Image, saldo3Image;
	private TextView lblDescrSaldo1, lblDescrSaldo2, lblDescrSaldo3;
	private String title;
	private ImageView codeFormatButton;
	/**
	 * Parallel to codeValues: entry i of each array forms one code pair that can be shown on the
	 * card's back.
	 */
	String[] codeTypes;
	String[] codeValues;
	/**
	 * Index of the code pair currently drawn. loadCard resets it to 0 and each toggle click
	 * advances it.
	 */
	private int codeIndex;
	/**
	 * Filled in onCreate with codes "01" and/or "02". Each click on the add button copies the
	 * labels into the adapter.
	 */
	private List<CardOption> addOptions = new LinkedList<CardOption>();
	private SharedPreferences prefs3;
	ArrayAdapter<String> adapter;

	/**
	 * The image is always rotated by 270 degrees, and code pair 0 is always drawn on it, whichever
	 * path runs: default drawable, Picasso success, Picasso error or an exception. A retro URL in
	 * the card's prefs is loaded with Picasso; an empty URL uses the bundled default.
	 */
	private void loadRetroCard() {

		// Se il cliente non ha un'immagine retro mostra quella di default,
		//   in entrambi i casi vi sovraimpone il codice
		//
		final ImageView imageView = new ImageView(this);

		try {

			String urlCardRetro = prefs3.getString("pref_urlr" + AppUtility.twoDigits(cardIndex), "");

			// The key's default is "", so a card with no retro URL saved goes straight to the
			// bundled image.
			if (urlCardRetro.equals("")) {

				Bitmap bitmapCopy = BitmapFactory.decodeResource(getResources(), R.drawable.default_retro);
				Bitmap rotatedBitmap = GraphicUtility.rotateBitmap(bitmapCopy, 270f);

				ImageView retroImageView = (ImageView) findViewById(R.id.cardretro_imgCardRetro);
				retroImageView.setImageBitmap(rotatedBitmap);
				// Only code pair 0 is drawn here, which matches the codeIndex reset that loadCard
				// does before the images load.
				drawCode(retroImageView, rotatedBitmap, codeTypes[0], codeValues[0]);
				setupCodeToggle(retroImageView, rotatedBitmap);
			}
			else {
				// Asynchronous: this method returns before the back is drawn, and the callbacks
				// run once the download completes or fails.
				Picasso.get().load(urlCardRetro).into(imageView, new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {

						// The cast assumes Picasso set a BitmapDrawable on the detached target.
						Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
						Bitmap rotatedBitmap = null;

						if (bitmap == null) {

							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_retro);
						}

						// Every card image goes through the same 270-degree rotation, so front,
						// back and the rotated barcode share one orientation.
						rotatedBitmap = GraphicUtility.rotateBitmap(bitmap, 270f);

						// Finiamo di comporre l'immagine mettendoci dentro il codice

						ImageView retroImageView = (ImageView) findViewById(R.id.cardretro_imgCardRetro);
						drawCode(retroImageView, rotatedBitmap, codeTypes[0], codeValues[0]);
						// The toggle keeps this plain card bitmap, so each click draws the new
						// code onto a clean copy instead of on top of the previous code.
						setupCodeToggle(retroImageView, rotatedBitmap);
					}

					@Override
					public void onError(Exception ex) {

						CrashLog.logDebug("SP_CardActivity", "onError");

						Bitmap bitmapCopy = BitmapFactory.decodeResource(getResources(), R.drawable.default_retro);
						Bitmap rotatedBitmap = GraphicUtility.rotateBitmap(bitmapCopy, 270f);

						ImageView retroImageView = (ImageView) findViewById(R.id.cardretro_imgCardRetro);
						retroImageView.setImageBitmap(rotatedBitmap);
						drawCode(retroImageView, rotatedBitmap, codeTypes[0], codeValues[0]);
						setupCodeToggle(retroImageView, rotatedBitmap);
					}
				});
			}
		}
		catch (Exception exc) {

			CrashLog.logException("SP_CardActivity", exc);

			Bitmap bitmapCopy = BitmapFactory.decodeResource(getResources(), R.drawable.default_retro);
			Bitmap rotatedBitmap = GraphicUtility.rotateBitmap(bitmapCopy, 270f);

			ImageView retroImageView = (ImageView) findViewById(R.id.cardretro_imgCardRetro);
			retroImageView.setImageBitmap(rotatedBitmap);
			drawCode(retroImageView, rotatedBitmap, codeTypes[0], codeValues[0]);
			setupCodeToggle(retroImageView, rotatedBitmap);
		}
	}

	//
	// Di default mostriamo la foto retro e basta
	//
	private void drawCode(final ImageView imageView, final Bitmap cardBitmap, final String codeType, final String codeValue) {

		boolean mostraID = false;
		Bitmap bitmapCodeComposed;

		bitmapCodeComposed = cardBitmap;

		// Almeno questi due dati servono altrimenti non si compone il codice

		if ((codeType != null && !codeType.equals("")) && (codeValue != null && !codeValue.equals(""))) {

			// Only the exact value "S" turns the ID text on; a missing pref gives "", which turns
			// it off.
			mostraID = prefs3.getString("pref_cardmostraid" + AppUtility.twoDigits(cardIndex), "").equals("S");

			Bitmap code = null;
			code = GraphicUtility.rotateBitmap(GraphicUtility.createBarcode(this, codeType, codeValue, mostraID), 270f);

			if (code != null) {
				bitmapCodeComposed = GraphicUtility.combineBitmapsCentered(cardBitmap, code);
			}
		}

		// Replaces whatever the view showed before, including a code drawn by an earlier toggle
		// click.
		imageView.setImageBitmap(bitmapCodeComposed);
	}

	/**
	 * Splits the code types and values on '*' with limit -1, so an empty pref still gives one ""
	 * entry at index 0. Example: types "CODE128*X" and values "111*222" give two pairs. An empty
	 * first type becomes CODE128, and an empty first value becomes the card's client id. After
	 * that it loads the front image, and every front path then calls loadRetroCard.
	 */
	private void loadCard(Integer cardIndex) {

		// Reset before the images load, so a new card starts on its first code pair.
		codeIndex = 0;

		try {
			codeTypes = prefs3.getString("pref_cardtipocod" + AppUtility.twoDigits(cardIndex), "").split("\\*", -1);
			codeValues = prefs3.getString("pref_cardvaloricod" + AppUtility.twoDigits(cardIndex), "").split("\\*", -1);

			// After the split, index 0 always exists, so these defaults fill only the first pair.
			if (codeTypes[0].equals("")) {

				codeTypes[0] = "CODE128";
			}

			if (codeValues[0].equals("")) {

				codeValues[0] = prefs3.getString("pref_clienteidcard" + AppUtility.twoDigits(cardIndex), "");
			}
		}
		catch (Exception exc) {

			// On a parse failure the card gets a single CODE128 pair, valued with whatever
			// clientId refreshBalances last stored.
			CrashLog.logDebug("SP_CardActivity", "errore nel parsare pref_cardtipocod e pref_cardvaloricod " );

			codeTypes = new String[1];
			codeTypes[0] = "CODE128";

			codeValues = new String[1];
			codeValues[0] = clientId;
		}

		final ImageView imageView = new ImageView(this);

		try {
			String urlCardFronte = prefs3.getString("pref_urlf" + AppUtility.twoDigits(cardIndex), "");

			// An empty front URL uses the bundled default image, and the back is then loaded at
			// once.
			if (urlCardFronte.equals("")) {

				Bitmap frontCopy = BitmapFactory.decodeResource(getResources(), R.drawable.default_fronte);
				Bitmap frontRotated = GraphicUtility.rotateBitmap(frontCopy, 270f);

				ImageView frontImageView = (ImageView) findViewById(R.id.cardfronte_imgCardFronte);
				frontImageView.setImageBitmap(frontRotated);

				// The back is loaded only after the front has been set. This order repeats in
				// every branch below, so both faces belong to the same cardIndex.
				loadRetroCard();
			}
			else {
				// Asynchronous: loadRetroCard runs from the callbacks, after the download
				// completes or fails.
				Picasso.get().load(urlCardFronte).into(imageView, new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {

						Bitmap bitmap = ((BitmapDrawable)imageView.getDrawable()).getBitmap();
						Bitmap rotatedBitmap = null;

						if (bitmap == null) {

							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_fronte);
						}

						rotatedBitmap = GraphicUtility.rotateBitmap(bitmap, 270f);

						ImageView frontImageView = (ImageView) findViewById(R.id.cardfronte_imgCardFronte);
						frontImageView.setImageBitmap(rotatedBitmap);
						loadRetroCard();
					}

					@Override
					public void onError(Exception ex) {

						CrashLog.logDebug("SP_CardActivity", "onError");

						Bitmap frontCopy = BitmapFactory.decodeResource(getResources(), R.drawable.default_fronte);
						Bitmap frontRotated = GraphicUtility.rotateBitmap(frontCopy, 270f);

						ImageView frontImageView = (ImageView) findViewById(R.id.cardfronte_imgCardFronte);
						frontImageView.setImageBitmap(frontRotated);
						loadRetroCard();
					}
				});
			}
		}
		catch (Exception exc) {

			Bitmap frontCopy = BitmapFactory.decodeResource(getResources(), R.drawable.default_fronte);
			Bitmap frontRotated = GraphicUtility.rotateBitmap(frontCopy, 270f);

			ImageView frontImageView = (ImageView) findViewById(R.id.cardfronte_imgCardFronte);
			frontImageView.setImageBitmap(frontRotated);

			CrashLog.logException("SP_CardActivity", exc);
			loadRetroCard();
		}
	}

	/**
	 * Runs each time the back image is ready, so the click listener is replaced by one that holds
	 * the current card bitmap. The button is visible and active only when more than one code type
	 * exists.
	 */
	private void setupCodeToggle(final ImageView imageView, final Bitmap cardBitmapCopy) {

		// Solo se abbiamo più codici entra in gioco il pulsante
		if (codeTypes.length > 1) {

			codeFormatButton.setVisibility(View.VISIBLE);
			codeFormatButton.setClickable(true);
			codeFormatButton.setEnabled(true);
			codeFormatButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cycles through the pairs: with three types, codeIndex goes 0 to 1 to 2 and
					// back to 0.
					codeIndex = (codeIndex + 1) % codeTypes.length;
					drawCode(imageView, cardBitmapCopy, codeTypes[codeIndex], codeValues[codeIndex]);
				}
			});
		}
		else {

			// onCreate first leaves the button INVISIBLE; it stays hidden until a back image with
			// a single code type is ready.
			codeFormatButton.setVisibility(View.GONE);
			codeFormatButton.setClickable(false);
			codeFormatButton.setEnabled(false);
		}
	}

	/**
	 * Handles host responses. Only a successful CARDSALDO call whose ExtraParamsResponse reports
	 * success redraws the balances for the current card with the current paramParts. A failed
	 * execution is ignored here, and any exception while handling the response shows an error
	 * dialog.
	 */
	@Override
	public void onDocumentParsed(final Boolean executionSuccess, final Document resultDoc, final String method, final String errorMessage) {

		try {

			if (executionSuccess) {

				if (method.equals("CARDSALDO")) {

					ExtraParamsResponse extraparams = new ExtraParamsResponse(resultDoc, this);

					if (extraparams.isSuccess()) {

						refreshBalances(paramParts, cardIndex);
					}
				}
			}
		}
		catch (Exception exc) {

			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setMessage(CardActivity.this.getString(R.string.lbl_erroreope));
			// The OK button only cancels the dialog; the screen stays as it was.
			alertDialog.setButton(CardActivity.this.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.cancel();
				}
			});

			alertDialog.show();
		}
	}

	/**
	 * Works in two phases. First it caches card data: when connected, every card is read from
	 * prefs and saved offline; when not, the card is loaded from offline storage. Then it walks
	 * the rows from paramParts twice: once to decide between images and text for all rows, and
	 * once to format each row and put it in one of the three slots.
	 */
	public void refreshBalances(String[] params, int cardIndex) {

		CardInfo card;

		if (connected) {

			clientId = prefs3.getString("pref_clienteidcard" + AppUtility.twoDigits(cardIndex), "");
			String servizioTipo = prefs3.getString("pref_servtipo", "");
			String cardUrlFront = prefs3.getString("pref_urlf" + AppUtility.twoDigits(this.cardIndex), "");
			String cardUrlBack = prefs3.getString("pref_urlr" + AppUtility.twoDigits(this.cardIndex), "");
			virtualCard = prefs3.getString("pref_clientevirtuale" + AppUtility.twoDigits(this.cardIndex), "S");
			String clienteSaldoP = prefs3.getString("pref_clientesaldop" + AppUtility.twoDigits(cardIndex), "0");
			String clienteSaldoR = prefs3.getString("pref_clientesaldor" + AppUtility.twoDigits(cardIndex), "0");
			String clienteDataLastR = prefs3.getString("pref_clientedatalastr" + AppUtility.twoDigits(cardIndex), "");
			String clienteDataLastP = prefs3.getString("pref_clientedatalastp" + AppUtility.twoDigits(cardIndex), "");
			// Stored balances are integers scaled by 100, so "1250" becomes 12.5. A non-numeric
			// value makes parseFloat or parseInt throw before any row is shown. onCreate wraps its
			// call in a try; the card buttons do not.
			Float saldoPunti = (Float.parseFloat(clienteSaldoP)) / 100f;
			Integer saldoRegalo = Integer.parseInt(clienteSaldoR);

			try {

				// The offline file is removed first, and the loop below then saves every card
				// again. A failure to delete is ignored.
				deleteFile("offline_data");
			}
			catch (Exception exc) {

			}

			// Salviamo in locale i dati di tutte le card del cliente

			try {

				// Cards are numbered from 0, and c is formatted as two digits, so card 4 reads
				// "pref_clienteidcard04". A missing count gives "0", and then nothing is saved.
				for (int c = 0; c < Integer.parseInt(prefs3.getString("pref_clientecardnum", "0")); c++) {

					String cardClientId = prefs3.getString("pref_clienteidcard" + String.format("%02d", c), "");

					Float cardSaldoPunti = (Float.parseFloat(prefs3.getString("pref_clientesaldop" + String.format("%02d", c), "0"))) / 100f;
					Integer cardSaldoRegalo = Integer.parseInt(prefs3.getString("pref_clientesaldor" + String.format("%02d", c), "0"));
					String cardDataLastR = prefs3.getString("pref_clientedatalastr" + String.format("%02d", c), "");
					String cardDataLastP = prefs3.getString("pref_clientedatalastp" + String.format("%02d", c), "");
					String cardServizioTipo = prefs3.getString("pref_servtipo" + String.format("%02d", c), "");
					String cardRetro = prefs3.getString("pref_cardretro" + String.format("%02d", c), "");
					String cardFrontUrl = prefs3.getString("pref_urlf" + String.format("%02d", c), "");
					String cardBackUrl = prefs3.getString("pref_urlr" + String.format("%02d", c), "");

					card = new CardInfo(cardClientId, cardSaldoPunti, cardSaldoRegalo, cardDataLastR, cardDataLastP, cardServizioTipo, cardRetro, cardFrontUrl, cardBackUrl);

					this.saveOfflineData(card);
				}
			}
			catch (Exception exc1) {

				// If any card fails to parse, only the card on screen is written, through
				// replaceOfflineData.
				card = new CardInfo(clientId, saldoPunti, saldoRegalo, clienteDataLastR, clienteDataLastP, servizioTipo, prefs3.getString("pref_cardretro" + AppUtility.twoDigits(this.cardIndex), ""), cardUrlFront, cardUrlBack);

				replaceOfflineData(card);
			}
		}
		else
		{
			// Offline, the refresh buttons are hidden, and clientId and virtualCard come from the
			// stored card instead of prefs.
			hideRefreshButtons();

			card = loadOfflineData();
			card.getSaldoPunti();
			card.getSaldoRegalo();
			clientId = card.getClientId();
			card.getDataLastR();
			card.getDataLastP();
			card.getServTipo();
			card.getUrlFront();

			virtualCard = card.getVirtual();
			card.getUrlBack();

			replaceOfflineData(card);
		}

		// Starts true and is only ever set to false, so a single row that is too long turns every
		// row into text.
		boolean showImg = true;
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Se qualcuno dei saldi eccede il numero di caratteri consentito non mostriamo i saldi come immagine

		for (int r = 2; r < params.length; r++) {

			// Limit -1 keeps empty trailing fields. Element 3 is read unguarded below, so each row
			// needs at least four '*'-separated fields.
			String[] balanceParts = params[r].split("\\*", -1);

			// Scegliamo il saldo da mostrare.

			if (!balanceParts[0].equals(""))
			{
				// In this sizing pass the placeholder gets the raw stored value, unscaled:
				// "[SALDOR]" with a stored "12345" gives "12345". An empty pref blanks the whole
				// text.
				if (balanceParts[0].contains("[SALDOR]")) {

					if (prefs3.getString("pref_clientesaldor" + AppUtility.twoDigits(this.cardIndex), "").equals(""))
						balanceText = "";
					else
						balanceText = balanceParts[0].replace("[SALDOR]", prefs3.getString("pref_clientesaldor" + AppUtility.twoDigits(this.cardIndex), ""));
				}
				else if (balanceParts[0].contains("[SALDOP]"))
					if (prefs3.getString("pref_clientesaldop" + AppUtility.twoDigits(this.cardIndex), "").equals(""))
						balanceText = "";
					else
						balanceText = balanceParts[0].replace("[SALDOP]", prefs3.getString("pref_clientesaldop" + AppUtility.twoDigits(this.cardIndex), ""));
				else
					balanceText = balanceParts[0];
			}
			else
			{
				balanceText = balanceParts[0];
			}

			if (showImg)
			{
				// DEC adds 3 characters to the estimate. A raw "12345" counts as 5 + 3 = 8, which
				// with maxLength 8 already means text instead of an image.
				int valoreLength = balanceParts[3].equals("DEC") ?
						balanceText.length() + 3 :
						balanceText.length();

				// A currency pref other than the euro label also disables images, whatever the
				// length.
				if (valoreLength >= maxLength || !prefs3.getString("pref_servimportovaluta", getString(R.string.lbl_euro)).equals(getString(R.string.lbl_euro)))
				{
					showImg = false;
				}
			}
		}

		// Second pass: the row texts are rebuilt with real formatting and shown.
		for (int r = 2; r < params.length; r++) {

			String[] balanceParts = params[r].split("\\*", -1);

			String labelText = balanceParts[1];
			String lastData = "";

			// The last-date template works like the balance one: [DATALASTR] or [DATALASTP] is
			// replaced from the card's prefs. If that pref is empty, the description is blanked
			// instead of showing the raw template.
			if (balanceParts[2].equals("")) {

				lastData = balanceParts[2];
			}
			else if (balanceParts[2].contains("[DATALASTR]")) {

				if (prefs3.getString("pref_clientedatalastr" + AppUtility.twoDigits(this.cardIndex), "").equals(""))
					lastData = "";
				else
					lastData = balanceParts[2].replace("[DATALASTR]", prefs3.getString("pref_clientedatalastr" + AppUtility.twoDigits(this.cardIndex), ""));
			}
			else if (balanceParts[2].contains("[DATALASTP]")) {

				if (prefs3.getString("pref_clientedatalastp" + AppUtility.twoDigits(this.cardIndex), "").equals(""))
					lastData = "";
				else
					lastData = balanceParts[2].replace("[DATALASTP]", prefs3.getString("pref_clientedatalastp" + AppUtility.twoDigits(this.cardIndex), ""));
			}
			else {

				lastData = balanceParts[2];
			}

			String valueFormat;

			try {

				// Only "DEC" and "CUR" change the output below; any other value leaves the stored
				// integer text unscaled.
				if (balanceParts[3].equals(""))
					valueFormat = "";
				else
					valueFormat = balanceParts[3];

			}
			catch (Exception exception) {

				valueFormat = "";
			}

			if (balanceParts[0].equals(""))
			{
				balanceText = balanceParts[0];
			}
			else if (balanceParts[0].contains("[SALDOR]"))
			{
				try {

					Double importoDouble = 0.0d;
					Double saldoRegaloDouble = Double.parseDouble(prefs3.getString("pref_clientesaldor" + AppUtility.twoDigits(this.cardIndex), "0"));
					String importoValuta = prefs3.getString("pref_clientesaldor" + AppUtility.twoDigits(this.cardIndex), "0");

					// DEC divides by 100 and applies "0.00": a stored "12345" gives "123,45". CUR
					// puts the currency pref and a space in front of the same number.
					if (valueFormat.equals("DEC")) {

						importoDouble = saldoRegaloDouble / 100.0d;
						importoValuta = decimalFormat.format(importoDouble);
					}
					else if (valueFormat.equals("CUR")) {

						importoDouble = saldoRegaloDouble / 100.0d;
						importoValuta = prefs3.getString("pref_servimportovaluta", getString(R.string.lbl_euro)) + " " + decimalFormat.format(importoDouble);
					}

					balanceText = balanceParts[0].replace("[SALDOR]", importoValuta);
				}
				catch (Exception exc1) {

					// If the stored value is not numeric, the raw string is substituted without
					// scaling.
					balanceText = balanceParts[0].replace("[SALDOR]", prefs3.getString("pref_clientesaldor" + AppUtility.twoDigits(this.cardIndex), "0"));
				}
			}
			else if (balanceParts[0].contains("[SALDOP]"))
			{
				try {

					Double saldoPunti_Double = Double.parseDouble(prefs3.getString("pref_clientesaldop" + AppUtility.twoDigits(this.cardIndex), "0"));
					String saldoPunti_Importo = prefs3.getString("pref_clientesaldop" + AppUtility.twoDigits(this.cardIndex), "0");

					// Same scaling as for [SALDOR], but applied to the card's points balance pref.
					if (valueFormat.equals("DEC")) {

						Double saldoPunti_DoubleImporto = saldoPunti_Double / 100.0d;
						saldoPunti_Importo = decimalFormat.format(saldoPunti_DoubleImporto);
					}
					else if (valueFormat.equals("CUR")) {

						Double saldoPunti_DoubleImporto = saldoPunti_Double / 100.0d;
						saldoPunti_Importo = prefs3.getString("pref_servimportovaluta", getString(R.string.lbl_euro)) + " " + decimalFormat.format(saldoPunti_DoubleImporto);
					}

					balanceText = balanceParts[0].replace("[SALDOP]", saldoPunti_Importo);
				}
				catch (Exception exc1) {

					balanceText = balanceParts[0].replace("[SALDOP]", prefs3.getString("pref_clientesaldop" + AppUtility.twoDigits(this.cardIndex), "0"));
				}
			}
			else
			{
				balanceText = balanceParts[0];
			}

			// Rows at index 2, 3 and 4 go to slots 1, 2 and 3, and rows after index 4 are not
			// shown. Each slot swallows its own exception, so one bad row does not keep the others
			// from showing.
			if (r == 2) {

				try {

					showBalanceRow(lblSaldo1, saldo1Image, txtSaldo1, lblDescrSaldo1, labelText, balanceText, lastData, valueFormat, showImg);
				}
				catch (Exception e) {

				}
			}
			else if (r == 3) {
				try {

					showBalanceRow(lblSaldo2, saldo2Image, txtSaldo2, lblDescrSaldo2, labelText, balanceText, lastData, valueFormat, showImg);
				}
				catch (Exception e) {

				}
			}
			else if (r == 4) {

				try {

					showBalanceRow(lblSaldo3, saldo3Image, txtSaldo3, lblDescrSaldo3, labelText, balanceText, lastData, valueFormat, showImg);
				}
				catch (Exception e) {

				}
			}
		}
	}

	/**
	 * Shows the label and the date description and switches between the image and the text view.
	 * The image path calls renderDigitsBitmap with the connection state; if that throws, the same
	 * text fallback as the non-image branch is used.
	 */
	public void showBalanceRow(final TextView lblSaldo, ImageView imgSaldo, TextView txtSaldo, TextView lblDescr, String labelText, String balanceText, String lastData, String valueFormat, Boolean showImg) {

		// Titolo e descrizione saldi
		lblSaldo.setVisibility(View.VISIBLE);
		lblSaldo.setText(labelText);

		// Saldi
		if (showImg) {

			imgSaldo.setVisibility(View.VISIBLE);
			txtSaldo.setVisibility(View.GONE);

			try {

				imgSaldo.setImageBitmap(renderDigitsBitmap(balanceText, connected, valueFormat));
			}
			catch (Exception e) {

				imgSaldo.setVisibility(View.GONE);
				txtSaldo.setVisibility(View.VISIBLE);
				// For CUR the currency prefix is removed and the comma turned into a dot before
				// re-parsing. "<currency> 123,45" becomes " 123.45", which parses to 123.45
				// (parseDouble trims the space) and is shown again as "<currency> 123,45". A
				// non-numeric text throws out to the caller's per-row catch.
				if (valueFormat.equals("CUR"))
					txtSaldo.setText(prefs3.getString("pref_servimportovaluta", getString(R.string.lbl_euro)) + " " + decimalFormat.format(Double.parseDouble(balanceText.replace(prefs3.getString("pref_servimportovaluta", getString(R.string.lbl_euro)), "").replace(",", "."))));
				else
					txtSaldo.setText(balanceText);
			}
		}
		else {

			imgSaldo.setVisibility(View.GONE);
			txtSaldo.setVisibility(View.VISIBLE);
			if (valueFormat.equals("CUR"))
				txtSaldo.setText(prefs3.getString("pref_servimportovaluta", getString(R.string.lbl_euro)) + " " + decimalFormat.format(Double.parseDouble(balanceText.replace(prefs3.getString("pref_servimportovaluta", getString(R.string.lbl_euro)), "").replace(",", "."))));
			else
				txtSaldo.setText(balanceText);
		}

		// Descrizione saldi

		lblDescr.setVisibility(View.VISIBLE);
		// An empty lastData leaves the description visible but blank.
		lblDescr.setText(lastData);
	}

	/**
	 * PARAM04 holds one section per card, separated by '#', with fields separated by '|'. The
	 * intent extra is used first, and prefs when it is empty. Example: "S|a|r1#N|b" with cardIndex
	 * 1 gives ["N","b"]. An index out of range throws and is retried from prefs; if that also
	 * fails, paramParts keeps its previous card's value.
	 */
	public void loadParams() {

		try {

			if (getIntent().getStringExtra("PARAM04") == null || getIntent().getStringExtra("PARAM04").equals("")) {

				if (!prefs3.getString("PARAM04", "").equals("") && prefs3.getString("PARAM04", "") != null) {

					paramParts = prefs3.getString("PARAM04", "").split("\\#", -1)[cardIndex].split("\\|", -1);
				}
			}
			else {

				paramParts = getIntent().getStringExtra("PARAM04").split("\\#", -1)[cardIndex].split("\\|", -1);
			}
		}
		catch (Exception exc) {

			try {

				paramParts = prefs3.getString("PARAM04", "").split("\\#", -1)[cardIndex].split("\\|", -1);
			}
			catch (Exception exc1) {

			}
		}

		try {
			// The field count sets the limit: up to 3 fields (at most one row) gives 10, 4 fields
			// (two rows) gives 8, and 5 fields (three rows) gives 4. More than 5 keeps the
			// previous value, and a null paramParts gives 8.
			if (paramParts.length <= 3)
				maxLength = 10;
			else if (paramParts.length == 4)
				maxLength = 8;
			else if (paramParts.length == 5)
				maxLength = 4;
		}
		catch (Exception e) {

			maxLength = 8;
		}
	}

	/**
	 * The title comes from the '#'-split TITOLO extra at the card's position. If it is missing or
	 * out of range, an empty text is passed and the header uses the default title, made from the
	 * current card's keys.
	 */
	public void updateTitle() {

		String titleText;

		try {

			// titles stays null when the TITOLO extra was absent; the resulting exception is
			// caught and logged like an index out of range.
			titleText = titles[this.cardIndex];
		}
		catch (Exception exc) {

			CrashLog.logCaughtException("SP_CardActivity", "titolo", exc);
			titleText = "";
		}

		// Built as the card-title pref (lbl_card when unset), a space, then the card's client id.
		title = prefs3.getString("pref_cardtitle" + AppUtility.twoDigits(cardIndex), getString(R.string.lbl_card)) + " " + prefs3.getString("pref_clienteidcard" + AppUtility.twoDigits(cardIndex), "");
		setHeaderTitleOrDefault(titleText, title);
	}

	@Override
	public void onAddHeaderButtonClick(View v) {
		super.onAddHeaderButtonClick(v);

		try {

			// Cleared first, so repeated clicks do not add the labels twice.
			adapter.clear();

			for (int i = 0; i < addOptions.size(); i++) {

				adapter.add(addOptions.get(i).getLabel());
			}

			// Se ci sono opzioni per aggiungere card diverse lanciamo la modale
			if (addOptions.size() > 0) {

				AlertDialog.Builder dialog = new AlertDialog.Builder(CardActivity.this);

				dialog.setAdapter(adapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// The chosen option's code is passed on as TIPOCARDADD. TITOLO and PARAM04
						// are forwarded unchanged from this activity's own intent.
						Intent i = new Intent(CardActivity.this, CardAddActivity.class);
						String tipoCardAdd = addOptions.get(which).getCode();

						if (tipoCardAdd.equals("01"))
							i.putExtra("TIPOCARDADD", "01");
						else if (tipoCardAdd.equals("02"))
							i.putExtra("TIPOCARDADD", "02");

						i.putExtra("TITOLO", getIntent().getStringExtra("TITOLO"));
						i.putExtra("PARAM04", getIntent().getStringExtra("PARAM04"));

						// This screen is finished before the add screen starts, so going back from
						// there does not return to it.
						finish();
						startActivity(i);
					}
				});
				dialog.setNegativeButton(Html.fromHtml("<b>" + getString(R.string.btn_annulla) + "</b>"), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				});

				AlertDialog alertDialog = dialog.create();
				alertDialog.show();
			}
		}
		catch (Exception exc) {

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_layout);

		// Applied before any balance is formatted; without it, the locale's default decimal digits
		// would be used.
		decimalFormat.applyPattern("0.00");

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		SharedPreferences.Editor editor;

		prefs3 = PreferenceManager.getDefaultSharedPreferences(CardActivity.this);
		editor = prefs3.edit();

		ImageView prevButton = (ImageView) findViewById(R.id.carddetail_btnIndietro);
		ImageView nextButton = (ImageView) findViewById(R.id.carddetail_btnAvanti);

		saldo1Image = (ImageView) findViewById(R.id.carddetail_imgSaldo1);
		saldo2Image = (ImageView) findViewById(R.id.carddetail_imgSaldo2);
		saldo3Image = (ImageView) findViewById(R.id.carddetail_imgSaldo3);

		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.carddetail_bottomLayout);
		LinearLayout cardLayout = (LinearLayout) findViewById(R.id.carddetail_Layout);

		lblSaldo1 = (TextView) findViewById(R.id.carddetail_lblSaldo1);
		lblSaldo2 = (TextView) findViewById(R.id.carddetail_lblSaldo2);
		lblSaldo3 = (TextView) findViewById(R.id.carddetail_lblSaldo3);

		prefs3 = PreferenceManager.getDefaultSharedPreferences(this);

		txtSaldo1 = (TextView) findViewById(R.id.carddetail_txtSaldo1);
		txtSaldo2 = (TextView) findViewById(R.id.carddetail_txtSaldo2);
		txtSaldo3 = (TextView) findViewById(R.id.carddetail_txtSaldo3);

		lblDescrSaldo1 = (TextView) findViewById(R.id.carddetail_lblDescrSaldo1);
		lblDescrSaldo2 = (TextView) findViewById(R.id.carddetail_lblDescrSaldo2);
		lblDescrSaldo3 = (TextView) findViewById(R.id.carddetail_lblDescrSaldo3);

		codeFormatButton = (ImageView) findViewById(R.id.cardretro_btnCodeFormat);

		// Hidden until setupCodeToggle runs for the first back image.
		codeFormatButton.setVisibility(View.INVISIBLE);

		try {
			// A missing pref gives 0 and a parse failure gives 1; either way the navigation bar
			// stays hidden.
			cardCount = Integer.parseInt(prefs3.getString("pref_clientecardnum", "0"));
		}
		catch (Exception exc) {

			cardCount = 1;
		}

		cardIndex = 0;
		// cardIndex has to be 0 before loadCard and updateTitle, which read the same card's keys.
		loadCard(cardIndex);

		try {
			// Split on '#', in parallel with PARAM04's per-card sections, so titles[i] belongs to
			// card i.
			titles = getIntent().getStringExtra("TITOLO").split("#");
		}
		catch (Exception e) {

			CrashLog.logCaughtException("SP_CardActivity", "titolo", e);
		}

		updateTitle();

		//aggiorniamo il colore di sfondo a seconda di quello impostato
		applyBackgroundColor(cardLayout);

		//inizializziamo il menu
		setupMenuButton();
		setupRefreshButton();

		// All nine balance texts share one color: the color prefix string followed by the
		// pref_fc02 value, or lbl_fc02 when unset.
		lblSaldo1.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs3.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
		lblSaldo2.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs3.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
		lblSaldo3.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs3.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
		txtSaldo1.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs3.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
		txtSaldo2.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs3.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
		txtSaldo3.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs3.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
		lblDescrSaldo1.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs3.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
		lblDescrSaldo2.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs3.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));
		lblDescrSaldo3.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs3.getString("pref_fc02", getResources().getString(R.string.lbl_fc02))));

		updateConnectionState();

		try {

			// Tints the swap-code icon with pref_bc02 and strokes the button's background, which
			// must be a GradientDrawable for the cast to work. Failures are only logged.
			Drawable d = getResources().getDrawable(R.drawable.ic_refreshcode);
			tintDrawable(d, prefs3.getString("pref_bc02", getString(R.string.lbl_bc02)));
			codeFormatButton.setImageDrawable(d);
			GradientDrawable shape = (GradientDrawable) codeFormatButton.getBackground();
			shape.setStroke(1, Color.parseColor(getResources().getString(R.string.lbl_prefcolor) + prefs3.getString("pref_bc02", getResources().getString(R.string.lbl_bc02))));
		}
		catch (Exception exc) {

			CrashLog.logCaughtException("SP_CardActivity", "Bottone swap code", exc);
		}

		// The arrow icons are tinted only when there is more than one card. A bad color pref falls
		// back to the default lbl_bc02 color.
		if (cardCount > 1) {

			try {
				getResources().getDrawable(R.drawable.ic_avanti).setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs3.getString("pref_bc02", getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
			}
			catch (Exception e) {

				getResources().getDrawable(R.drawable.ic_avanti).setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);

				CrashLog.logCaughtException("SP_CardActivity", "Bottone card avanti", e);
			}
			try {
				getResources().getDrawable(R.drawable.ic_back).setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs3.getString("pref_bc02", getString(R.string.lbl_bc02))), PorterDuff.Mode.SRC_ATOP);
			}
			catch (Exception e) {

				getResources().getDrawable(R.drawable.ic_back).setColorFilter(Color.parseColor(getString(R.string.lbl_prefcolor) + getString(R.string.lbl_bc02)), PorterDuff.Mode.SRC_ATOP);

				CrashLog.logCaughtException("SP_CardActivity", "Bottone card indietro", e);
			}
		}

		// The add feature needs both the "S" pref and a connection; otherwise the adapter stays
		// null.
		if (prefs3.getString("pref_clientecardadd", "").equals("S") && connected) {

			setupAddButton();
			try {
				adapter = new ArrayAdapter<String>(this, R.layout.customdialog_layout) {

					@Override
					public View getView(int position, View convertView, ViewGroup parent) {

						// Each dialog row is restyled: centered text at size 18, with background
						// and text colors from pref_c11 and pref_fc11. A color that fails to parse
						// is skipped for that row.
						View view = super.getView(position, convertView, parent);

						TextView text = (TextView) view.findViewById(R.id.customDialog_txtDescr);
						text.setGravity(Gravity.CENTER);
						text.setTextSize(18);

						try {
							text.setBackgroundColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs3.getString("pref_c11", getString(R.string.lbl_c11))));
						}
						catch (Exception exc) {

						}

						try {
							text.setTextColor(Color.parseColor(getString(R.string.lbl_prefcolor) + prefs3.getString("pref_fc11", getString(R.string.lbl_fc11))));

						}
						catch (Exception exc) {

						}

						return view;
					}
				};

				addOptions.clear();

				// At most two options: "01" when the virtual-card pref is "S", and "02" for the
				// physical one. A non-empty message pref replaces the default label.
				if (prefs3.getString("pref_clientecardvirtadd", "").equals("S")) {

					addOptions.add(new CardOption("01", !prefs3.getString("pref_clientecardvirtaddmessaggio01", "").equals("") ? prefs3.getString("pref_clientecardvirtaddmessaggio01", "") : getString(R.string.lbl_richiedicardvirtuale)));
				}

				if (prefs3.getString("pref_clientecardphysadd", "").equals("S")) {

					addOptions.add(new CardOption("02", !prefs3.getString("pref_clientecardphysaddmessaggio01", "").equals("") ? prefs3.getString("pref_clientecardphysaddmessaggio01", "") : getString(R.string.lbl_aggiungicardfisica)));
				}
			}
			catch (Exception exc) {

				CrashLog.logCaughtException("SP_CardActivity", "Aggiungi Card", exc);
			}
		}


		/* TASTO AGGIORNA SALDI */
		try {

			// Without a PARAM04 extra, the stored value is cleared and committed at once. A
			// default chosen by pref_servtipo is then put in the editor and only committed at the
			// end of onCreate. T and E use limit 8; B, P and R use 10; anything else gets "N|0",
			// which has no balance rows. loadParams is not called here, so these defaults are not
			// split on '#'.
			if (getIntent().getStringExtra("PARAM04") == null || getIntent().getStringExtra("PARAM04").equals("")) {

				editor = prefs3.edit();
				editor.putString("PARAM04", "");
				editor.commit();

				if (prefs3.getString("pref_servtipo", "").equals("T")) {

					paramParts = getString(R.string.lbl_default_paramcard_t).split("\\|", -1);
					editor.putString("PARAM04", getString(R.string.lbl_default_paramcard_t));
					maxLength = 8;
				}
				else if (prefs3.getString("pref_servtipo", "").equals("E")) {

					paramParts = getString(R.string.lbl_default_paramcard_e).split("\\|", -1);
					editor.putString("PARAM04", getString(R.string.lbl_default_paramcard_e));
					maxLength = 8;
				}
				else if (prefs3.getString("pref_servtipo", "").equals("B") || prefs3.getString("pref_servtipo", "").equals("P")) {

					paramParts = getString(R.string.lbl_default_paramcard_p).split("\\|", -1);
					editor.putString("PARAM04", getString(R.string.lbl_default_paramcard_p));
					maxLength = 10;
				}
				else if (prefs3.getString("pref_servtipo", "").equals("R")) {

					paramParts = getString(R.string.lbl_default_paramcard_r).split("\\|", -1);
					editor.putString("PARAM04", getString(R.string.lbl_default_paramcard_r));
					maxLength = 10;
				}
				else {

					paramParts = "N|0".split("\\|", -1);
					editor.putString("PARAM04", "N|0");
					maxLength = 10;
				}
			}
			else {

				// Pulsante aggiorna saldo

				loadParams();

				if (paramParts[0].equals("S"))
					setupRefreshButton();
				else
					hideRefreshButtons();

				try {
					// The extra is stored, so loadParams can read it from prefs later when the
					// intent has no PARAM04.
					editor.putString("PARAM04", getIntent().getStringExtra("PARAM04"));
				}
				catch (Exception e) {

					editor.putString("PARAM04", "");
				}
			}
		}
		catch (Exception exc) {

			// If the block above throws, an empty stored PARAM04 gets the same defaults. A stored
			// value is split on '|' as a whole, without taking a '#' section.
			CrashLog.logCaughtException("SP_CardActivity", "TASTO AGGIORNA SALDI", exc);
			if (prefs3.getString("PARAM04", "").equals("") || prefs3.getString("PARAM04", "") == null) {

				if (prefs3.getString("pref_servtipo", "").equals("T")) {

					paramParts = getString(R.string.lbl_default_paramcard_t).split("\\|", -1);
					editor.putString("PARAM04", getString(R.string.lbl_default_paramcard_t));
					maxLength = 8;
				}
				else if (prefs3.getString("pref_servtipo", "").equals("E")) {

					paramParts = getString(R.string.lbl_default_paramcard_e).split("\\|", -1);
					editor.putString("PARAM04", getString(R.string.lbl_default_paramcard_e));
					maxLength = 8;
				}
				else if (prefs3.getString("pref_servtipo", "").equals("B") || prefs3.getString("pref_servtipo", "").equals("P")) {

					paramParts = getString(R.string.lbl_default_paramcard_p).split("\\|", -1);
					editor.putString("PARAM04", getString(R.string.lbl_default_paramcard_p));
					maxLength = 10;
				}
				else if (prefs3.getString("pref_servtipo", "").equals("R")) {

					paramParts = getString(R.string.lbl_default_paramcard_r).split("\\|", -1);
					editor.putString("PARAM04", getString(R.string.lbl_default_paramcard_r));
					maxLength = 10;
				}
				else {

					paramParts = "N|0".split("\\|", -1);
					editor.putString("PARAM04", "N|0");
					maxLength = 10;
				}
			}
			else {

				paramParts = prefs3.getString("PARAM04", "").split("\\|", -1);
			}
		}

		// Both buttons update cardIndex first, then reload the title, params, images and balances.
		// loadParams must run before refreshBalances, because the rows come from paramParts.
		if (cardCount > 1) {

			bottomLayout.setVisibility(View.VISIBLE);
			prevButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Wraps backwards: with 3 cards, index 0 goes to 2.
					cardIndex = ((cardIndex - 1) < 0) ? cardCount - 1 : cardIndex - 1;
					updateTitle();
					loadParams();
					loadCard(cardIndex);

					if (!flipEnabled) {

						flipEnabled = !flipEnabled;
					}

					refreshBalances(paramParts, cardIndex);
				}
			});
			nextButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Wraps forwards: with 3 cards, index 2 goes to 0.
					cardIndex = (cardIndex + 1) % cardCount;
					updateTitle();
					loadParams();
					loadCard(cardIndex);

					if (!flipEnabled) {

						flipEnabled = !flipEnabled;
					}

					refreshBalances(paramParts, cardIndex);
				}
			});
		}
		else {

			bottomLayout.setVisibility(View.GONE);
		}

		try {
			// The first render; its exceptions are swallowed so that the commit and the flip check
			// still run.
			refreshBalances(paramParts, cardIndex);
		}
		catch (Exception exc) {

		}
		// Persists the PARAM04 value put in the editor earlier, whichever branch chose it.
		editor.commit();

		// virtualCard is set by refreshBalances from prefs or offline data. The pref defaults to
		// "S", so only a stored other value disables the flip view.
		if (!virtualCard.equals("S")) {

			findViewById(R.id.carddetail_easyFlipView).setEnabled(false);
		}
	}

    @Override
    public void onRefreshHeaderButtonClick(View v) {
        super.onRefreshHeaderButtonClick(v);

        // Asks the host for CARDSALDO; the response comes back to onDocumentParsed under that
        // method name and redraws the balances.
        HostCaller.callHost(this, "CARDSALDO", null, "SP_CardActivity");
    }
}
