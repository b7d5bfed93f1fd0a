/*
 * Polls camera frames on the main thread, decodes each one with a single ZXing reader configured
 * once in onCreate, and finishes with the first text found. onResume starts the loop by setting
 * scanning and posting frameTask. onPause and finishWith stop it by clearing the flag and removing
 * pending posts, so no frame is handled after a result has been set. The typed-code confirm, the
 * cancel button and Back all end through finishWith, which is the one place that sets the result
 * and finishes.
 */
package it.nbf.sweetkissfidelity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import devicestub.CameraFrames;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Code scanner started for result (request 0) by LoginActivity, GameActivity and CardAddActivity.
 * Reads the camera preview frames, decodes them with ZXing limited to SCAN_FORMATS and returns the text as
 * SCAN_RESULT; the service's own code (IDSERVIZIO) comes back as IDSERVIZIOREG; with DIGITA "S" a code can be
 * typed instead and comes back as INPUTVALUE. Annulla / Back return RESULT_CANCELED.
 */
public class BarcodeScanActivity extends FidelityBaseActivity {
    // pause between two frames when nothing is recognised
    private static final long FRAME_INTERVAL_MS = 300;

    /**
     * Bound to the main looper, so frameTask runs on the UI thread and can set the preview bitmap
     * directly; decoding also runs there.
     */
    private final Handler frameHandler = new Handler(Looper.getMainLooper());
    /**
     * A single reader is reused for every frame: hints are set once in onCreate, and decode resets
     * it after each attempt.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private ImageView preview;
    /**
     * Checked at the top of frameTask, so a run that was already queued when onPause cleared it
     * stops without posting itself again.
     */
    private boolean scanning = false;

    /**
     * Self-rescheduling loop: each run shows one frame and tries to decode it, then either
     * finishes with the text or posts itself again after FRAME_INTERVAL_MS. A null frame is
     * skipped and retried after the same pause.
     */
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!scanning) return;
            Bitmap frame = CameraFrames.nextFrame();
            if (frame != null) {
                preview.setImageBitmap(frame);
                String text = decode(frame);
                if (text != null) {
                    returnScan(text);
                    // Returning without a new post ends the loop; finishWith has already cleared
                    // the flag and removed any pending run.
                    return;
                }
            }
            frameHandler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcodescan_layout);

        TextView info = (TextView) findViewById(R.id.barcodescan_txtInfo);
        preview = (ImageView) findViewById(R.id.barcodescan_imgPreview);
        LinearLayout typeRow = (LinearLayout) findViewById(R.id.barcodescan_llDigita);
        final EditText codeText = (EditText) findViewById(R.id.barcodescan_txtCodice);
        Button confirmButton = (Button) findViewById(R.id.barcodescan_btnConferma);
        Button cancelButton = (Button) findViewById(R.id.barcodescan_btnAnnulla);

        info.setText(getIntent().getStringExtra("INFOTESTATA"));

        // viewfinder of SCAN_WIDTH x SCAN_HEIGHT pixels when the caller gives them
        int width = getIntent().getIntExtra("SCAN_WIDTH", 0);
        int height = getIntent().getIntExtra("SCAN_HEIGHT", 0);
        // Both sizes must be positive, so with the default 0 the layout's own size stays.
        // CardAddActivity passes the full screen width and a quarter of the height, e.g. 1080 x
        // 2340 gives a 1080 x 585 viewfinder.
        if (width > 0 && height > 0)
            preview.setLayoutParams(new LinearLayout.LayoutParams(width, height));

        setTextColorFromPref(confirmButton, getIntent().getStringExtra("BC02"));
        setTextColorFromPref(cancelButton, getIntent().getStringExtra("BC02"));

        // POSSIBLE_FORMATS is added only when at least one name was recognised, so a missing or
        // wholly unrecognised SCAN_FORMATS leaves the reader on its default formats.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<BarcodeFormat> formats = formatsFromExtra(getIntent().getStringExtra("SCAN_FORMATS"));
        if (!formats.isEmpty())
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        // TRY_HARDER makes ZXing spend more time per frame in exchange for better recognition.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);

        // Only an exact "S" shows the typed-code row and wires the confirm button; otherwise the
        // confirm button gets no listener.
        if ("S".equals(getIntent().getStringExtra("DIGITA"))) {
            typeRow.setVisibility(View.VISIBLE);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String code = codeText.getText().toString().trim();
                    // Blank or whitespace-only input is refused with an error on the field; the
                    // activity stays open and the scan loop keeps running.
                    if (code.equals("")) {
                        codeText.setError(getString(R.string.lbl_inseriscicodice));
                        return;
                    }
                    hideKeyboard();
                    Intent result = new Intent();
                    result.putExtra("INPUTVALUE", code);
                    finishWith(RESULT_OK, result);
                }
            });
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finishWith(RESULT_CANCELED, null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        scanning = true;
        frameHandler.post(frameTask);
    }

    @Override
    protected void onPause() {
        scanning = false;
        // Removing queued runs as well as clearing the flag stops a delayed post from firing while
        // paused; onResume posts a fresh one.
        frameHandler.removeCallbacks(frameTask);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        finishWith(RESULT_CANCELED, null);
    }

    // The formats come as ZXing names ("QR_CODE,CODE_128") or as the app's names ("QRCode,Code128Code").
    private static List<BarcodeFormat> formatsFromExtra(String scanFormats) {
        // Each comma-separated name is upper-cased, stripped of underscores and of a trailing
        // "CODE" (except in "QRCODE"), then compared with each BarcodeFormat name with its
        // underscores removed. For example "Code128Code" becomes "CODE128CODE" and then "CODE128",
        // matching CODE_128; "QR_CODE" becomes "QRCODE" and matches QR_CODE. Names that match
        // nothing are dropped, a duplicate is added once, and null gives an empty list.
        List<BarcodeFormat> formats = new ArrayList<>();
        if (scanFormats == null) return formats;
        for (String name : scanFormats.split(",")) {
            String key = name.trim().toUpperCase().replace("_", "");
            if (key.endsWith("CODE") && !key.equals("QRCODE"))
                key = key.substring(0, key.length() - 4);
            for (BarcodeFormat format : BarcodeFormat.values()) {
                if (format.name().replace("_", "").equals(key) && !formats.contains(format))
                    formats.add(format);
            }
        }
        return formats;
    }

    private String decode(Bitmap frame) {
        // Copies the ARGB pixels row by row, with stride equal to the width, into the array
        // RGBLuminanceSource converts to luminance. HybridBinarizer then thresholds that for the
        // reader. A frame with no code gives null, and the reset in finally clears the reader's
        // state for the next frame.
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void returnScan(String text) {
        // An exact match with the caller's IDSERVIZIO is returned under IDSERVIZIOREG instead of
        // SCAN_RESULT, so the caller gets only one of the two keys. A missing IDSERVIZIO never
        // matches.
        Intent result = new Intent();
        if (text.equals(getIntent().getStringExtra("IDSERVIZIO")))
            result.putExtra("IDSERVIZIOREG", text);
        else
            result.putExtra("SCAN_RESULT", text);
        finishWith(RESULT_OK, result);
    }

    /**
     * Stops the loop before finishing, so a run already queued cannot deliver a second result.
     */
    private void finishWith(int resultCode, Intent result) {
        scanning = false;
        frameHandler.removeCallbacks(frameTask);
        setResult(resultCode, result);
        finish();
    }
}
