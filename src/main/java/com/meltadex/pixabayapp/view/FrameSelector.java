/*
 * A view that lets the user drag the corners of a selection rectangle over an image and maps that
 * selection back to the image's pixel coordinates. Drawing, corner hit-testing and corner moves
 * are delegated to a FrameSelectorDrawer, which holds the selection and content frames, colors and
 * visibility flags. This class feeds the drawer the view size and the bitmap size. Touch input
 * runs in a fixed order: a down event picks a corner, the gesture detector's scroll callbacks add
 * up the drag offset and move that corner, and an up or cancel event ends the drag. Selection,
 * content frame, colors and flags are saved to and restored from a Bundle.
 */
package com.meltadex.pixabayapp.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A clipping tool taking the image size into account and showing the selected area
 * of the frame.
 */
public class FrameSelector extends View {

    /** Specifies the default visibility of the frame */
    private static final boolean DEFAULT_DRAW_FRAME = false;
    /** Specifies the default visibility of the raster */
    private static final boolean DEFAULT_DRAW_RASTER = true;
    /** Specifies the default visibility of the background */
    private static final boolean DEFAULT_DRAW_BACKGROUND = true;
    /** Specifies the default color of the clipping frame */
    private static final int DEFAULT_FRAME_COLOR = 0xff4fae58;
    /** Specifies the default color of the background */
    private static final int DEFAULT_BACKGROUND_COLOR = 0xaa000000;
    /** Specifies the default color of the raster */
    private static final int DEFAULT_RASTER_COLOR = 0x77eeeeee;

    /**
     * Default size in dp, used by onMeasure whenever the parent does not impose an exact size.
     */
    private static final int DP_DEFAULT_WIDTH = 200;
    private static final int DP_DEFAULT_HEIGHT = 32;

    private GestureDetectorCompat mDetector;
    private FrameSelectorDrawer mDrawer;
    /**
     * Pixel size of the image being cropped, set by setBitmapSize and used to scale the selection
     * into bitmap coordinates.
     */
    private float mBitmapWidth;
    private float mBitmapHeight;
    private Listener mListener;

    /** Listener for changes to the frame
     */
    public static class Listener {

        /** Called when the frame changes
         * @param newInsets specifies the new frame */
        public void onInsertsChanged(RectF newInsets) {}

        /** Called when the scroll state changes */
        public void onScrollStateChanged(int newState) {}
    }

    /**
     * Index of the corner being dragged as returned by the drawer; -1 means no corner is selected
     * and scroll events are ignored.
     */
    private int mSelectedCorner = -1;
    /**
     * Total finger movement since the current drag started, reset to zero by endDrag.
     */
    private PointF mAdditionalDraggedDistance = new PointF(0, 0);

    private final GestureDetector.SimpleOnGestureListener mGestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // distanceX and distanceY are the previous position minus the current one, so
                    // negating them and adding them up gives the full displacement since the down
                    // event, which moveCorner receives each time.
                    mAdditionalDraggedDistance.offset(-distanceX, -distanceY);
                    dragCorner(mAdditionalDraggedDistance);
                    return true;
                }
            };

    /** Creates the FrameSelector
     * @param context context of the view
     * @param attrs attributes of the xml tag of this element
     */
    public FrameSelector(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The drawer must exist before readAttrs, which configures it.
        mDrawer = new FrameSelectorDrawer(this, getResources());

        readAttrs(attrs);

        mDetector = new GestureDetectorCompat(context, mGestureListener);
        // With long press disabled, a finger that rests on a corner before moving still produces
        // scroll callbacks, so the drag is not lost.
        mDetector.setIsLongpressEnabled(false);
    }

    private void readAttrs(AttributeSet attrs){
        // Applies the class defaults; the attrs argument is not read here.
        mDrawer.enableDrawFrame(DEFAULT_DRAW_FRAME);
        mDrawer.enableDrawRaster(DEFAULT_DRAW_RASTER);
        mDrawer.enableDrawBackground(DEFAULT_DRAW_BACKGROUND);
        mDrawer.setFrameColor(DEFAULT_FRAME_COLOR);
        mDrawer.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
        mDrawer.setRasterColor(DEFAULT_RASTER_COLOR);
        mDetector = new GestureDetectorCompat(getContext(), mGestureListener);
    }

    /** Returns the frame in bitmap coordinates */
    public Rect getSelectedFrameInBitmap(){
        Rect result = new Rect();
        // Each edge is scaled by bitmap size divided by content-frame size. Left and top are
        // rounded down and right and bottom rounded up, so the integer rectangle covers the whole
        // selection. For example, a bitmap width of 1000 and a content width of 500 give a factor
        // of 2, so left 101.3 becomes 202 and right 300.2 becomes 601.
        result.left = (int) Math.floor(mBitmapWidth / mDrawer.getContentFrame().width() *
                mDrawer.getSelectionFrame().left);
        result.top = (int) Math.floor(mBitmapHeight / mDrawer.getContentFrame().height() *
                mDrawer.getSelectionFrame().top);
        result.right = (int) Math.ceil(mBitmapWidth / mDrawer.getContentFrame().width() *
                mDrawer.getSelectionFrame().right);
        result.bottom = (int) Math.ceil(mBitmapHeight / mDrawer.getContentFrame().height() *
                mDrawer.getSelectionFrame().bottom);
        return result;
    }

    /** @return whether the frame is visible */
    public boolean isFrameVisible() { return mDrawer.isFrameEnabled(); }

    /** Sets the size of the underlying bitmap
     * @param width width in pixels
     * @param height height in pixels
     */
    public void setBitmapSize(float width, float height){
        mBitmapWidth = width;
        mBitmapHeight = height;
        // The drawer lays out its frames from both the current view size and the bitmap size, so
        // it is recomputed whenever either changes.
        mDrawer.onSizeChanged(getWidth(), getHeight(), mBitmapWidth, mBitmapHeight);
    }

    /** Sets the listener for changes to the frame
     * @param listener created listener*/
    public void setListener(Listener listener) {
        mListener = listener;
    }

    /** Sets the visibility of the frame */
    public void setShowFrame(boolean show){
        mDrawer.enableDrawFrame(show);
        invalidate();
    }

    /** Sets the visibility of the raster */
    public void setShowRaster(boolean show){
        mDrawer.enableDrawRaster(show);
        invalidate();
    }

    /** Sets the visibility of the background */
    public void setShowBackground(boolean show){
        mDrawer.enableDrawBackground(show);
        invalidate();
    }

    /** Sets the frame color */
    public void setFrameColor(int color){
        mDrawer.setFrameColor(color);
        invalidate();
    }

    /** Sets the background color */
    @Override
    public void setBackgroundColor(int color){
        mDrawer.setBackgroundColor(color);
        invalidate();
    }

    /** Sets the color of the raster */
    public void setRasterColor(int color){
        mDrawer.setRasterColor(color);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Returning false while the frame is hidden leaves the touch unconsumed, so it can reach
        // other views.
        if (!mDrawer.isFrameEnabled()) {
            return false;
        }

        switch(motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The corner is chosen on the down event before the detector sees it, so the
                // scrolls that follow already know which corner to move.
                tryToSelectCorner(new PointF(motionEvent.getX(), motionEvent.getY()));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }

        // Every consumed event also goes to the detector, which turns move events into onScroll
        // calls.
        mDetector.onTouchEvent(motionEvent);
        invalidate();
        return true;
    }

    /**
     * EXACTLY specs are kept as they are. Otherwise the default dp size is converted to pixels,
     * capped by the parent's limit under AT_MOST, and returned as an exact spec. For example,
     * 200dp at density 2 is 400px, and with AT_MOST 300 the result is EXACTLY 300. Under
     * UNSPECIFIED the result is EXACTLY 400.
     */
    private int resolveMeasureSpec(int measureSpec, int defaultSize) {
        int mode = MeasureSpec.getMode(measureSpec);
        if(mode == MeasureSpec.EXACTLY){
            return measureSpec;
        }
        int size = convertToPx(defaultSize, getResources());
        if(mode == MeasureSpec.AT_MOST) {
            size = Math.min(size, MeasureSpec.getSize(measureSpec));
        }
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        // Passes the stored bitmap size along so the drawer can refit the content frame to the new
        // view size.
        mDrawer.onSizeChanged(width, height, mBitmapWidth, mBitmapHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(resolveMeasureSpec(widthMeasureSpec, DP_DEFAULT_WIDTH),
                resolveMeasureSpec(heightMeasureSpec, DP_DEFAULT_HEIGHT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mDrawer.onDraw(canvas);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The superclass state is nested under its own key so it can be handed back to super on
        // restore.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());

        RectF selectionFrame = mDrawer.getSelectionFrame();
        bundle.putFloat("selectionLeft", selectionFrame.left);
        bundle.putFloat("selectionTop", selectionFrame.top);
        bundle.putFloat("selectionRight", selectionFrame.right);
        bundle.putFloat("selectionBottom", selectionFrame.bottom);

        RectF contentFrame = mDrawer.getContentFrame();
        bundle.putFloat("contentLeft", contentFrame.left);
        bundle.putFloat("contentTop", contentFrame.top);
        bundle.putFloat("contentRight", contentFrame.right);
        bundle.putFloat("contentBottom", contentFrame.bottom);

        bundle.putInt("frameColor", mDrawer.getFrameColor());
        bundle.putInt("backgroundColor", mDrawer.getBackgroundColor());
        bundle.putInt("rasterColor", mDrawer.getRasterColor());
        bundle.putBoolean("drawFrame", mDrawer.isFrameEnabled());
        bundle.putBoolean("drawRaster", mDrawer.isRasterEnabled());
        bundle.putBoolean("drawBackground", mDrawer.isBackgroundEnabled());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle produced by onSaveInstanceState is unpacked, using the same keys it wrote;
        // any other state goes straight to the superclass.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle)state;

            RectF selectionFrame = new RectF(0, 0, 0, 0);
            selectionFrame.left = bundle.getFloat("selectionLeft");
            selectionFrame.top = bundle.getFloat("selectionTop");
            selectionFrame.right = bundle.getFloat("selectionRight");
            selectionFrame.bottom = bundle.getFloat("selectionBottom");
            mDrawer.setSelectionFrame(selectionFrame);

            RectF contentFrame = new RectF(0, 0, 0, 0);
            contentFrame.left = bundle.getFloat("contentLeft");
            contentFrame.top = bundle.getFloat("contentTop");
            contentFrame.right = bundle.getFloat("contentRight");
            contentFrame.bottom = bundle.getFloat("contentBottom");
            mDrawer.setContentFrame(contentFrame);

            if (mDrawer == null) {
                mDrawer = new FrameSelectorDrawer(this, getResources());
            }
            mDrawer.setFrameColor(bundle.getInt("frameColor"));
            mDrawer.setBackgroundColor(bundle.getInt("backgroundColor"));
            mDrawer.setRasterColor(bundle.getInt("rasterColor"));
            mDrawer.enableDrawFrame(bundle.getBoolean("drawFrame"));
            mDrawer.enableDrawRaster(bundle.getBoolean("drawRaster"));
            mDrawer.enableDrawBackground(bundle.getBoolean("drawBackground"));

            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }


    static int convertToPx(int size, Resources resources) {
        // applyDimension returns a float and the cast truncates it; for example, 32dp at density
        // 1.5 gives 48px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size,
                resources.getDisplayMetrics());
    }

    private void tryToSelectCorner(PointF point) {
        // Try to select a corner.
        mSelectedCorner = mDrawer.tryToSelectCorner(point);
    }

    private void dragCorner(PointF draggedDistance) {
        // No corner selected -> no dragging
        if(mSelectedCorner < 0) {
            return;
        }

        // Try to drag the selected corner.
        if (mDrawer.moveCorner(mSelectedCorner, draggedDistance)) {
            invalidate();
        }
    }

    public void endDrag() {
        mDrawer.endDragging();
        // Clearing the accumulated offset and the selected corner makes the next drag start from
        // zero with no corner chosen.
        mAdditionalDraggedDistance.set(0, 0);
        mSelectedCorner = -1;
    }
}
