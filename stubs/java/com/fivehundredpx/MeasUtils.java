// Stand-in written for this project: a small replacement for the measuring helper of the
// greedo-layout library, which no registry serves; only the members the app calls.
package com.fivehundredpx;

import android.content.Context;

public class MeasUtils {

    /**
     * Converts density-independent pixels to whole screen pixels, e.g. 4 dp at density 3 is 12 px.
     */
    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
