// Stand-in written for this project: a small replacement for the TouchImageView library, which no
// registry serves; only the members the app calls.
package com.ortiz.touch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.meltadex.pixabayapp.fragments.ScaleEndListener;

/**
 * An ImageView whose picture is fitted to the view at zoom 1 and can be zoomed by pinching or by
 * a double tap (which toggles between the minimum and maximum zoom) and dragged while zoomed. The
 * picture never leaves a gap at an edge it covers and stays centred along a side it does not fill.
 * The end of a zoom is reported to the ScaleEndListener; a single tap to the context when it
 * implements {@link i_TouchImageView}.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float DEFAULT_MAX_ZOOM = 3f;

    private Matrix mMatrix;
    private float mZoom = MIN_ZOOM;
    private float mMaxZoom = DEFAULT_MAX_ZOOM;
    private ScaleEndListener mScaleEndListener;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new GestureListener());
        fitImage(mZoom, 0.5f, 0.5f);
    }

    public float getMaxZoom() {
        return mMaxZoom;
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    public void setScaleStartListener(ScaleEndListener listener) {
        mScaleEndListener = listener;
    }

    /**
     * A new picture (e.g. a sharper copy of the same image) keeps the zoom and the part of the
     * picture that was in the middle of the view.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        float[] centre = pictureFractionAtViewCentre();
        super.setImageDrawable(drawable);
        // The superclass constructor may get here before this class has set up its fields.
        if (mMatrix != null) {
            fitImage(mZoom, centre[0], centre[1]);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fitImage(mZoom, 0.5f, 0.5f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /** While zoomed in, a drag moves the picture instead of the pager around this view. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF bounds = pictureBounds();
        if (bounds == null) {
            return false;
        }
        return direction < 0 ? bounds.left < 0 : bounds.right > getWidth();
    }

    /**
     * Scales the picture to fit the view, times the zoom, and places it so that the point at the
     * given fractions of its width and height lies in the middle of the view.
     */
    private void fitImage(float zoom, float fractionX, float fractionY) {
        Drawable drawable = getDrawable();
        if (mMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float pictureWidth = drawable.getIntrinsicWidth();
        float pictureHeight = drawable.getIntrinsicHeight();
        float scale = Math.min(getWidth() / pictureWidth, getHeight() / pictureHeight) * zoom;
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(getWidth() / 2f - fractionX * pictureWidth * scale,
                getHeight() / 2f - fractionY * pictureHeight * scale);
        mZoom = zoom;
        clampAndApply();
    }

    /** Changes the zoom by the given factor, within the limits, keeping the focus point in place. */
    private void zoomBy(float factor, float focusX, float focusY) {
        float newZoom = Math.max(MIN_ZOOM, Math.min(mZoom * factor, mMaxZoom));
        float change = newZoom / mZoom;
        mZoom = newZoom;
        mMatrix.postScale(change, change, focusX, focusY);
        clampAndApply();
    }

    private void clampAndApply() {
        RectF bounds = pictureBounds();
        if (bounds != null) {
            mMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()),
                    correction(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(mMatrix);
    }

    /** The shift along one axis that centres a picture smaller than the view or closes a gap. */
    private static float correction(float start, float end, int viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    /** Where the picture lies in the view, or null without a picture of known size. */
    private RectF pictureBounds() {
        Drawable drawable = getDrawable();
        if (mMatrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return null;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(bounds);
        return bounds;
    }

    /** The point of the current picture in the middle of the view, as fractions of its size. */
    private float[] pictureFractionAtViewCentre() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        Drawable drawable = getDrawable();
        Matrix inverse = new Matrix();
        if (mMatrix == null || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || !mMatrix.invert(inverse)) {
            return new float[]{0.5f, 0.5f};
        }
        inverse.mapPoints(point);
        return new float[]{point[0] / drawable.getIntrinsicWidth(), point[1] / drawable.getIntrinsicHeight()};
    }

    private void notifyScaleEnd() {
        if (mScaleEndListener != null) {
            mScaleEndListener.onScaleEnd();
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            notifyScaleEnd();
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent first, MotionEvent current, float distanceX, float distanceY) {
            if (!mScaleDetector.isInProgress()) {
                mMatrix.postTranslate(-distanceX, -distanceY);
                clampAndApply();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            float target = mZoom > MIN_ZOOM ? MIN_ZOOM : mMaxZoom;
            zoomBy(target / mZoom, event.getX(), event.getY());
            notifyScaleEnd();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (getContext() instanceof i_TouchImageView) {
                ((i_TouchImageView) getContext()).Single_Tap();
            }
            return true;
        }
    }
}
