/*
 * Bitmap helpers and Picasso-based image loading for Android views. Barcode creation picks a ZXing
 * writer from a format string, paints the bit matrix pixel by pixel, then optionally writes the
 * value underneath and pads non-QR codes with white, building these layouts from overlayBitmaps
 * and combineBitmapsCentered. The image loaders try a local source first, either a file in the
 * app's files directory or Picasso's offline cache, and fall back to the network; the rounded
 * variants pass both the placeholder and the loaded result through toCircle. cacheImageLocally
 * saves an image into private storage and records its file name and URL in default shared
 * preferences. Most failures are logged through CrashLog rather than thrown.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.Code39Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import it.nbf.sweetkissfidelity.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

public class GraphicUtility {

    private static final String TAG = "SP_GraphicUtility";

    /**
     * Clips a bitmap to a circle: an opaque disc is drawn on a transparent canvas, then the source
     * is drawn with SRC_IN so only pixels inside the disc keep their color. The radius is half the
     * width, so a 200x100 bitmap gets a disc of radius 100 centered at (100, 50), and the disc is
     * cut off at the top and bottom edges.
     */
    public static Bitmap toCircle(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect dstRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        // Clears the new canvas to fully transparent so that everything outside the disc stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // Only the disc's opaque alpha matters, because SRC_IN keeps the source color wherever the
        // destination is opaque.
        paint.setColor(0xff424242);
        canvas.drawCircle(bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F,
                bitmap.getWidth() / 2.0F, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, dstRect, dstRect, paint);
        return output;
    }


    /**
     * Used as the white backdrop in loadRoundedImageOnWhite; the whole area is filled with the
     * given color.
     */
    public static Bitmap createSolidBitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0, 0, width, height, paint);
        return bitmap;
    }

    /**
     * Same as createBarcodeWithColor with black bars.
     */
    public static Bitmap createBarcode(BaseActivity activity, String barcode_type, String barcode_value, boolean writeNumber) {
        return createBarcodeWithColor(activity, barcode_type, barcode_value, writeNumber, Color.BLACK);
    }

    /**
     * Returns null when encoding fails or any other exception escapes, including a null
     * barcode_type reaching the switch. A failure while drawing the caption keeps the bare
     * barcode.
     */
    public static Bitmap createBarcodeWithColor(BaseActivity activity, String barcode_type, String barcode_value, boolean writeNumber, int barcodeColor) {

        Bitmap bitmap;
        try {
            Writer writer;
            // Every switch branch overwrites this starting value.
            BarcodeFormat barcodeformat = BarcodeFormat.QR_CODE; //qr
            int iWidth = 0;
            int iHeight = 0;

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // Sizes follow the screen width. On a 1080 px wide screen, linear codes get 629x231 px
            // and QR gets 421x421 px. Any unknown type string falls through to Code 128.
            switch (barcode_type) {
                case "CODE128":
                    iWidth = (int) (metrics.widthPixels * (0.583));
                    iHeight = (int) (metrics.widthPixels * (0.214));
                    writer = new Code128Writer();
                    barcodeformat = BarcodeFormat.CODE_128;
                    break;
                case "CODE39":
                    iWidth = (int) (metrics.widthPixels * (0.583));
                    iHeight = (int) (metrics.widthPixels * (0.214));
                    writer = new Code39Writer();
                    barcodeformat = BarcodeFormat.CODE_39;
                    break;
                case "EAN13":
                    iWidth = (int) (metrics.widthPixels * (0.583));
                    iHeight = (int) (metrics.widthPixels * (0.214));
                    writer = new EAN13Writer();
                    barcodeformat = BarcodeFormat.EAN_13;
                    break;
                case "QRCODE":
                    iWidth = (int) (metrics.widthPixels*(0.39));
                    iHeight = (int) (metrics.widthPixels*(0.39));
                    writer = new QRCodeWriter();
                    barcodeformat = BarcodeFormat.QR_CODE;
                    break;
                default:
                    iWidth = (int) (metrics.widthPixels * (0.583));
                    iHeight = (int) (metrics.widthPixels * (0.214));
                    writer = new Code128Writer();
                    barcodeformat = BarcodeFormat.CODE_128;
            }

            // Values the format cannot hold, such as an EAN-13 value with the wrong digits, make
            // the writer throw, and the method then returns null. The loop below reads only the
            // requested iWidth by iHeight region of the matrix.
            BitMatrix bitMatrix = writer.encode(barcode_value, barcodeformat, iWidth, iHeight);
            int black = barcodeColor;
            int white = Color.WHITE;
            bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
            for (int x = 0; x < iWidth; x++) {
                for (int y = 0; y < iHeight; y++) {
                    // Set matrix cells take barcodeColor; all others become opaque white, so the
                    // result has no transparency.
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? black : white);
                }
            }

            if (writeNumber) {
                Paint textpaint = new Paint();
                // The caption is always black, even when barcodeColor is something else.
                textpaint.setColor(Color.BLACK);
                // Converts 15 dp to pixels, for example 45 px on a screen with density 3.0.
                int textsize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics());

                textpaint.setTextSize(textsize);
                textpaint.setFakeBoldText(true);
                textpaint.setFlags(Paint.ANTI_ALIAS_FLAG);
                Rect bounds = new Rect();
                try {
                    textpaint.getTextBounds(barcode_value, 0, barcode_value.length(), bounds);
                    int text_height = bounds.height();
                    int text_width = bounds.width();

                    // The canvas is at least 60 px wider than the text. With a 629 px barcode, 300
                    // px of text keeps 629, while 600 px of text widens it to 660.
                    int canvasWidth = Math.max(bitmap.getWidth(), (text_width + 60));
                    // Height is the barcode plus the text height plus a 15 px gap.
                    Bitmap bitmapResult = Bitmap.createBitmap(canvasWidth, bitmap.getHeight() + text_height + 15, Bitmap.Config.ARGB_8888);
                    bitmapResult.eraseColor(Color.WHITE);
                    // Places the barcode at the top, centered horizontally on the white canvas.
                    bitmapResult = overlayBitmaps(bitmapResult.getWidth(), bitmapResult.getHeight(), bitmapResult, 0, 0, bitmap,
                            (bitmapResult.getWidth() - bitmap.getWidth()) / 2.0F, 0);

                    // drawText positions the text baseline, so the caption sits on the bottom
                    // edge; QR codes raise it by 30 px.
                    int writeY = bitmapResult.getHeight();
                    if (barcode_type.equals("QRCODE")) writeY -= 30;

                    Canvas canvasResult = new Canvas(bitmapResult);
                    canvasResult.drawText(barcode_value, (canvasResult.getWidth() - text_width) / 2.0F, writeY, textpaint);
                    bitmap = bitmapResult;
                } catch (Exception ex) {
                    CrashLog.logException("SP_GraphicUtility", ex);
                }
            }

            // every format except QR code gets an extra white margin
            if (!barcode_type.equals("QRCODE")) {
                // The extra 60 px is split evenly by combineBitmapsCentered, leaving 30 px of
                // white above and below.
                Bitmap _bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + 60, Bitmap.Config.ARGB_8888);
                _bitmapResult.eraseColor(Color.WHITE);
                bitmap = combineBitmapsCentered(_bitmapResult, bitmap);
            }

            return bitmap;
        } catch (WriterException e) {
            CrashLog.logException("SP_GraphicUtility", e);
            return null;
        } catch (Exception e) {
            CrashLog.logException("SP_GraphicUtility", e);
            return null;
        }

    }

    /**
     * Divides by the fixed DENSITY_DEFAULT of 160, not the device density, using integer math:
     * 1080 px wide gives 1080*100/160 = 675.
     */
    public static int getScaledScreenWidth(Context context) {
        int scaledDensity = DisplayMetrics.DENSITY_DEFAULT;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (metrics.widthPixels * 100) / scaledDensity;
    }

    /**
     * Loads the file from getFilesDir when fileName is non-empty and AppUtility.fileExists reports
     * it. If Picasso fails on that file, the URL is tried next. With neither a usable file nor a
     * non-empty URL, the view is left unchanged.
     */
    static public void loadImage(ImageView imageView, String fileName, String url) {

        final Context context = imageView.getContext();


        if (fileName != null && !fileName.equals("") && AppUtility.fileExists(context, fileName)) {
            Picasso.get().load((new File(context.getFilesDir(), fileName))).into(imageView, new Callback() {
                @Override
                public void onError(Exception e) {
                    if (url != null && !url.equals(""))
                        Picasso.get().load(url).into(imageView, new Callback() {
                            @Override
                            public void onSuccess() {}

                            @Override
                            public void onError(Exception e) {
                                CrashLog.logCaughtException(TAG, "LOAD_IMG ERRORE CARICAMENTO IMMAGINE da url", e);
                            }
                        });
                }

                @Override
                public void onSuccess() {
                }
            });
        } else if (url != null && !url.equals(""))
            Picasso.get().load(url).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception e) {
                    CrashLog.logCaughtException(TAG, "LOAD_IMG ERRORE CARICAMENTO IMMAGINE da url", e);
                }
            });
    }

    /**
     * Offline-first load with no success callback and no transformation.
     */
    public static void loadImageSimple(String url,  ImageView imageView) {
        loadImageOfflineFirst( url,  imageView, null, null);
    }

    /**
     * The OFFLINE network policy makes Picasso answer only from its caches. On a miss, onError
     * falls back to loadImageWithAnimation, which fetches from the network with a spinner.
     * onPicassoSuccess is invoked only by that fallback, never on a cache hit.
     */
    public static void loadImageOfflineFirst(final String url, final ImageView imageView, final Callable<Void> onPicassoSuccess,
                                             Transformation transformation) {

        final ImageView.ScaleType originalScaleType = imageView.getScaleType();

        Callback onPicassoOnSucessExec = new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                loadImageWithAnimation(url, imageView, onPicassoSuccess, transformation);
            }
        };

        RequestCreator requestCreator;
        // Both branches build the same offline request; the second only adds the transformation.
        if (transformation == null) {
            requestCreator = Picasso.get().load(url);
            requestCreator.networkPolicy(NetworkPolicy.OFFLINE);
        } else {
            requestCreator = Picasso.get().load(url)
                    .networkPolicy(NetworkPolicy.OFFLINE);
            requestCreator.transform(transformation);
        }
        requestCreator.into( imageView, onPicassoOnSucessExec);
    }

    public static void loadImageWithAnimation(final String url,  final ImageView imageView,
                                               final Callable<Void> onPicassoSuccess, Transformation transformation) {
        // Saved so the spinner can be shown with FIT_CENTER and the view's own scale type restored
        // once the image arrives.
        final ImageView.ScaleType originalScaleType = imageView.getScaleType();
        try {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } catch (Exception e) {
            CrashLog.logWarning(TAG, imageView.getContext().toString() + "-loadImageWithLoader: error on setScaleType");
        }

        // R.anim.rotate spins the view while the loading_circle placeholder is shown; onSuccess
        // clears it.
        Animation rotate_anim = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.rotate);
        imageView.startAnimation(rotate_anim);

        Callback onPicassoOnSucessExec = new Callback() {
            @Override
            public void onSuccess() {
                imageView.clearAnimation();
                if (originalScaleType != null) try {
                    imageView.setScaleType(originalScaleType);
                } catch (NullPointerException e) {
                }
                // Exceptions from the caller's callback are logged here and not passed on.
                if (onPicassoSuccess != null) try {
                    onPicassoSuccess.call();
                } catch (Exception e) {
                    CrashLog.logCaughtException(TAG, "onPicassoSuccess.call", e);
                }
            }

            @Override
            public void onError(Exception e) {
                // Only logs; Picasso has already put the loading_circle error drawable in place.
                CrashLog.logDebug(TAG, "Picasso OnError on " + imageView.getContext().toString());
            }
        };

        RequestCreator requestCreator;
        if (transformation == null) {
            requestCreator = Picasso.get().load(url);
            requestCreator.placeholder(R.drawable.loading_circle);
            requestCreator.error(R.drawable.loading_circle);
        } else {
            requestCreator = Picasso.get().load(url);
            requestCreator.placeholder(R.drawable.loading_circle);
            requestCreator.error(R.drawable.loading_circle);
            requestCreator.transform(transformation);
        }
        requestCreator.into(imageView, onPicassoOnSucessExec);
    }


    /**
     * Shows the default drawable, rounded, at once, then replaces it with the rounded network
     * image when the URL is non-empty. The network image is resized to the default's intrinsic
     * size, so both circles match. If the default is not a BitmapDrawable, the cast throws, and
     * the catch shows the plain, unrounded default.
     */
    public static void loadRoundedImageWithDefault(final String url, final ImageView imageView, int defaultDrawableId) {
        final Context context = imageView.getContext();
        Drawable drawable = context.getResources().getDrawable(defaultDrawableId);
        try {
            Bitmap originalBitmap = ((BitmapDrawable) drawable).getBitmap();

            final Drawable roundDrawable = new BitmapDrawable(context.getResources(), toCircle(originalBitmap));
            imageView.setImageDrawable(roundDrawable);

            if (url != null && !url.equals("")) {
                RequestCreator requestCreator;
                requestCreator = Picasso.get().load(url);
                requestCreator.resize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                requestCreator.placeholder(roundDrawable);
                requestCreator.into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // Picasso has just set the loaded image; its bitmap is read back and
                        // swapped for a circular copy.
                        Bitmap originalSuccessBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        Drawable roundSuccessDrawable = new BitmapDrawable(context.getResources(), toCircle(originalSuccessBitmap));
                        imageView.setImageDrawable(roundSuccessDrawable);
                    }

                    @Override
                    public void onError(Exception e) {
                        // Restores the rounded default, since Picasso's own error handling has no
                        // error drawable to show here.
                        imageView.setImageDrawable(roundDrawable);
                        CrashLog.logCaughtException(TAG, "loadRoundedImageWithDefault-picassoOnError-" + context.toString() + "-" + url, e);
                    }
                });
            }
        } catch (Throwable t) {
            CrashLog.logCaughtException(TAG, "loadRoundedImageWithDefault-" + context.toString() + "-" + url, t);
            imageView.setImageDrawable(drawable);
        }
    }

    public static void loadRoundedImageOnWhite(final String url, final ImageView imageView, int defaultDrawableId) {
        final Context context = imageView.getContext();
        // Width and height come from the default drawable and size both the white backdrop and the
        // network resize.
        Drawable drawable = context.getResources().getDrawable(defaultDrawableId);
        final int w = drawable.getIntrinsicWidth();
        final int h = drawable.getIntrinsicHeight();
        try {
            Bitmap originalBitmap = ((BitmapDrawable) drawable).getBitmap();
            Bitmap whiteBg = createSolidBitmap(w,h, Color.WHITE);
            // Centers the default on a white square of the same size, so its transparent parts
            // turn white before clipping.
            originalBitmap = combineBitmapsCentered(whiteBg, originalBitmap);

            final Drawable roundDrawable = new BitmapDrawable(context.getResources(), toCircle(originalBitmap));
            imageView.setImageDrawable(roundDrawable);

            // A null url is not checked here; it throws, and the catch below shows the plain
            // default drawable.
            if (!url.equals("")) {
                RequestCreator requestCreator;
                requestCreator = Picasso.get().load(url);
                requestCreator.resize(w,h);
                requestCreator.placeholder(roundDrawable);
                requestCreator.into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        Bitmap originalSuccessBitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                        Drawable roundSuccessDrawable = new BitmapDrawable(context.getResources(), toCircle(originalSuccessBitmap));
                        imageView.setImageDrawable(roundSuccessDrawable);
                    }

                    @Override
                    public void onError(Exception e) {
                        imageView.setImageDrawable(roundDrawable);
                        CrashLog.logCaughtException(TAG, "loadRoundedImageWithDefault-picassoOnError-" + context.toString() + "-" + url, e);
                    }
                });
            }
        } catch (Throwable t) {
            CrashLog.logCaughtException(TAG, "loadRoundedImageWithDefault-" + context.toString() + "-" + url, t);
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Creates a transparent canvas of the given size and draws the primary bitmap first, then the
     * secondary on top. Anything outside width by height is clipped, and uncovered areas stay
     * transparent.
     */
    public static Bitmap overlayBitmaps(int width, int height, Bitmap primaryBitmap, float primaryX, float primaryY, Bitmap secondaryBitmap, float secondaryX, float secondaryY) {
        Bitmap finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawBitmap(primaryBitmap, primaryX, primaryY, null);
        canvas.drawBitmap(secondaryBitmap, secondaryX, secondaryY, null);

        return finalBitmap;
    }

    /**
     * Output size is the larger width and the larger height. Offsets use integer division before
     * becoming floats: b1 100x50 and b2 60x20 put b2 at (20, 15), and an odd gap of 5 becomes 2.
     */
    public static Bitmap combineBitmapsCentered(Bitmap b1, Bitmap b2) {
        int h = Math.max(b1.getHeight(), b2.getHeight());
        int w = Math.max(b1.getWidth(), b2.getWidth());
        float b1y = (h - b1.getHeight()) / 2;
        float b2y = (h - b2.getHeight()) / 2;
        return overlayBitmaps(w, h, b1, (w - b1.getWidth()) / 2, b1y, b2, (w - b2.getWidth()) / 2, b2y);
    }

    /**
     * Returns null for null input and the unchanged source if rotation fails. createBitmap sizes
     * the result to the rotated bounds, so 90 degrees turns 200x100 into 100x200.
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        if (source == null) return null;
        try {
            Matrix matrix = new Matrix();
            matrix.preRotate(angle);
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (Exception e) {
            CrashLog.logCaughtException("SP_GraphicUtility", "rotateBitmap:", e);
            return source;
        }
    }

    public static void cacheImageLocally(final Context context, String url, final String key_name) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // An empty url clears both preference keys. A null url throws here to the caller.
        if (url.equals("")) {
            editor.putString(key_name, "");
            editor.putString(key_name + "_url", "");
            editor.apply();
        } else {
            // The file name is everything after the last slash, including any query string; a URL
            // ending in /img/logo.png gives logo.png.
            final String fileName = url.substring(url.lastIndexOf('/') + 1);
            final String imageUrl = url;
            if (!AppUtility.fileExists(context, fileName)) {
                // Warms Picasso's cache in parallel with the private-storage copy below.
                Picasso.get().load(imageUrl).fetch();
                // URL.getContent does network I/O, which Android rejects on the main thread, so
                // the download runs on its own thread.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            InputStream is = (InputStream) new URL(imageUrl).getContent();
                            Drawable drawable = Drawable.createFromStream(is, "imagename");
                            is.close();
                            if (drawable != null) {
                                Bitmap bit = ((BitmapDrawable) drawable).getBitmap();
                                FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                                // PNG is lossless, so the quality value 90 has no effect.
                                bit.compress(Bitmap.CompressFormat.PNG, 90, out);
                                out.close();
                                // The keys change only after the file is written. If downloading
                                // or saving fails, apply still runs, but these keys keep their old
                                // values.
                                editor.putString(key_name, fileName);
                                editor.putString(key_name + "_url", imageUrl);
                            }
                        } catch (Exception e) {
                            CrashLog.logCaughtException("SP_GraphicUtility", "saveImageIntoPrivateAppMemory", e);
                        }
                        editor.apply();
                    }
                }).start();
            } else {
                // The file is already saved, so it is only prefetched into Picasso's memory cache,
                // and the keys are updated at once.
                Picasso.get().load((new File(context.getFilesDir(), fileName))).fetch(new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                        CrashLog.logCaughtException(TAG, "LOAD_IMG ERRORE CACHE IMMAGINE", e);
                    }
                });
                editor.putString(key_name, fileName);
                editor.putString(key_name + "_url", imageUrl);
                editor.apply();
            }
        }
    }

}
