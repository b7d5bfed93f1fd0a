package it.nbf.sweetkissfidelity.applibrary;

import android.content.Context;
import android.widget.ImageView;

/**
 * The image view that pagers fill with a downloaded picture. With keepRatio the view resizes to
 * the picture's proportions.
 */
public class RemoteImageView extends ImageView {

    /**
     * With keepRatio false the view keeps the size its layout gives it, whatever the picture's
     * proportions.
     */
    public RemoteImageView(Context context, boolean keepRatio) {
        super(context);
        setAdjustViewBounds(keepRatio);
    }
}
