// Stand-in written for this project: a small replacement for the Picasso transformations
// library's blur, which no registry serves; only the members the app calls.
package jp.wasabeef.picasso.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Blurs a bitmap with a box blur over the given radius in pixels, run twice in each direction so
 * the result comes close to a Gaussian blur.
 */
public class BlurTransformation implements Transformation {

    private static final int PASSES = 2;

    private final int mRadius;

    public BlurTransformation(Context context, int radius) {
        mRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < PASSES; pass++) {
            boxBlur(pixels, buffer, width, height, 1, width);   // along the rows
            boxBlur(buffer, pixels, height, width, width, 1);   // along the columns
        }

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        source.recycle();
        return blurred;
    }

    /**
     * Averages each pixel with its neighbours up to mRadius away along one direction. "step" is
     * the distance between neighbours in the array, "lineStep" the distance between lines; pixels
     * past the edge count as the edge pixel.
     */
    private void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        int window = 2 * mRadius + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -mRadius; i <= mRadius; i++) {
                int pixel = in[start + clamp(i, length) * step];
                a += pixel >>> 24;
                r += (pixel >> 16) & 0xff;
                g += (pixel >> 8) & 0xff;
                b += pixel & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int leaving = in[start + clamp(i - mRadius, length) * step];
                int entering = in[start + clamp(i + mRadius + 1, length) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                b += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }

    @Override
    public String key() {
        return "BlurTransformation(radius=" + mRadius + ")";
    }
}
