/*
 * Picasso transformation that scales the source to cover an mSize square, centres it, paints a
 * circle inset by mMargin and can stroke a white ring inside that circle. key encodes all three
 * settings, so each variant is cached apart.
 */
package com.meltadex.pixabayapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that crops a picture into a circle of the given size, with an optional
 * white border.
 */
public class RoundedImages implements Transformation {

    private final int mSize;
    private final int mMargin;
    private final boolean mBorder;

    public RoundedImages(int size, int margin, boolean border) {
        mSize = size;
        mMargin = margin;
        mBorder = border;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        final Bitmap output = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);
        // Scaling by the shorter side covers the square. A 200x100 source at size 50 scales by 0.5
        // to 100x50, and the x shift of (50 - 100) / 2 = -25 centres it.
        final float scale = (float) mSize / Math.min(source.getWidth(), source.getHeight());
        final Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((mSize - source.getWidth() * scale) / 2f, (mSize - source.getHeight() * scale) / 2f);

        final BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);

        final Canvas canvas = new Canvas(output);
        final float radius = mSize / 2f - mMargin;
        canvas.drawCircle(mSize / 2f, mSize / 2f, radius, paint);
        if (mBorder) {
            final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
            border.setStyle(Paint.Style.STROKE);
            border.setColor(Color.WHITE);
            border.setStrokeWidth(mSize / 25f);
            // The stroke is centred on the path, so the radius shrinks by half the stroke width to
            // keep the ring inside. Size 100 gives a width of 4.
            canvas.drawCircle(mSize / 2f, mSize / 2f, radius - border.getStrokeWidth() / 2f, border);
        }
        source.recycle();
        return output;
    }

    @Override
    public String key() {
        return "rounded(" + mSize + "," + mMargin + "," + mBorder + ")";
    }
}
