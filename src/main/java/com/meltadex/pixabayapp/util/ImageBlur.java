package com.meltadex.pixabayapp.util;

import android.content.Context;
import android.graphics.Bitmap;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * Blurs a picture for use as a background.
 */
public class ImageBlur {

    private static final int BLUR_RADIUS = 25;

    /**
     * Returns a blurred copy; the given bitmap stays as it is. A null bitmap gives null.
     */
    public static Bitmap Blur(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BlurTransformation(context, BLUR_RADIUS).transform(bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }
}
