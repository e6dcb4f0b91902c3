/*
 * Multiplies dp by the display density and rounds: 10 dp at density 2.625 gives 26 px.
 */
package com.meltadex.pixabayapp.util;

import android.content.Context;

/**
 * Image size helpers.
 */
public class ImageUtils {

    public static int convertDpIntoPixels(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
