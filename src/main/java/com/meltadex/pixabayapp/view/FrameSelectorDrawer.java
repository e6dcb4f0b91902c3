/*
 * Draws a crop-selection overlay over a bitmap that is fitted into a view port, and lets the
 * caller drag the selection's four corners. onSizeChanged fits the bitmap, resets the selection to
 * the whole bitmap and caches the shapes to paint: the frame rectangle, the dimming path, the
 * rule-of-thirds lines and the corner handles. onDraw only paints these cached shapes. A drag runs
 * tryToSelectCorner, then moveCorner for each pointer update, then endDragging to commit the
 * edited copy. All draw flags start false, so nothing is painted until enableDrawFrame(true) is
 * called.
 */
package com.meltadex.pixabayapp.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Handle with drawing selector on image.
 */
class FrameSelectorDrawer {

    /**
     * Radius of a corner handle in dp; getCircleRectOnPoint spans it on each side of the corner,
     * so a handle is 16 dp across.
     */
    private static final int DP_CIRCLE_WIDTH = 8;

    /**
     * Halved into halfLineWidth; the frame is stroked at twice that and the raster at once that,
     * e.g. 3 px gives half 1, frame 2 px, raster 1 px.
     */
    private static final int DP_LINE_WIDTH = 1;

    /**
     * Used both as the minimum selection side in moveCorner and as the touch radius around a
     * corner in tryToSelectCorner.
     */
    private static final int DP_SMALLEST_SELECTION_SIZE = 8 * 4;

    private FrameSelector parentFrameSelector;

    /**
     * Needed by convertToPx for every dp-to-pixel conversion.
     */
    private Resources resources;

    private Paint framePaint = new Paint();

    private Paint circlePaint = new Paint();

    private Paint backgroundPaint = new Paint();

    private Paint rasterPaint = new Paint();

    /* View frame */

    private boolean mEnableDrawFrame;

    private boolean mEnableDrawRaster;

    private boolean mEnableDrawBackground;

    /**
     * The colors hold 0 until their setters run, and each setter rebuilds the paints that use it.
     */
    private int frameColor;

    private int backgroundColor;

    private int rasterColor;

    /* Measures */

    private int viewPortWidth;

    private int viewPortHeight;

    private float bitmapWidth;

    private float bitmapHeight;

    /**
     * Area the fitted bitmap covers, in view-port pixels.
     */
    private RectF mContentFrame = new RectF(0, 0, 0, 0);

    /**
     * Committed selection in pixels relative to the content frame's top-left, so (0, 0) is the
     * bitmap's top-left corner on screen.
     */
    private RectF mSelectionFrame = new RectF(0, 0, 0, 0);

    /**
     * Working copy edited by moveCorner; while dragging is true, calculateDrawPositions uses it
     * instead of mSelectionFrame.
     */
    private RectF mMovingSelectionFrame = new RectF(0, 0, 0, 0);

    /* Variables used for drawing */

    private RectF drawFrameRect = new RectF();

    private Path drawBackgroundPath;

    private Path drawRasterPath;

    private int circleWidth;

    private int halfLineWidth;

    /**
     * Handle ovals in corner order top-left, top-right, bottom-right, bottom-left, matching the
     * corner indices of tryToSelectCorner and moveCorner. The entries stay null until
     * calculateDrawPositions runs, so onSizeChanged must come before a frame-enabled draw.
     */
    private RectF[] drawCircleFrames;

    private boolean dragging = false;

    FrameSelectorDrawer(FrameSelector parent, Resources resources) {
        this.drawCircleFrames = new RectF[4];
        this.drawBackgroundPath = new Path();
        this.drawRasterPath = new Path();
        this.parentFrameSelector = parent;
        this.resources = resources;
        // Must run before the paint setup, because the stroke widths are read from halfLineWidth.
        initDpSizes();
        setupFramePaint();
        setupCirclePaint();
        setupBackgroundPaint();
        setupRasterPaint();
    }

    private void initDpSizes() {
        this.circleWidth = convertToPx(DP_CIRCLE_WIDTH);
        // The lower bound of 1 keeps the raster stroke visible when the converted line width is
        // below 2 px.
        this.halfLineWidth = Math.max(1, convertToPx(DP_LINE_WIDTH) / 2);
    }

    /**
     * Called when frame view is initiated, or size changed.
     * @param viewPortWidth viewPort Width
     * @param viewPortHeight viewPort Height
     * @param bitmapWidth Bitmap Width
     * @param bitmapHeight Bitmap Height
     */
    public void onSizeChanged(int viewPortWidth, int viewPortHeight, float bitmapWidth, float bitmapHeight) {
        this.viewPortWidth = viewPortWidth;
        this.viewPortHeight = viewPortHeight;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        // Content first, because the draw positions add the selection offsets to the content
        // frame's origin.
        setContentSize();
        calculateDrawPositions();
    }

    private void setContentSize() {
        // Without a positive height, the aspect division is skipped and the content and selection
        // keep their previous values.
        if (viewPortHeight > 0 && bitmapHeight > 0) {
            // A view that is wider in aspect than the bitmap is filled in height and centered
            // horizontally; otherwise it is filled in width. For example, a 1080x1920 view and a
            // 4000x3000 bitmap give 0.5625 < 1.33, so the else branch applies: scale 0.27, height
            // 810, top (1920 - 810) / 2 = 555, bottom 1365.
            if ((float)viewPortWidth / (float)viewPortHeight > bitmapWidth / bitmapHeight) {
                // newScale first holds the target height, then the scale factor.
                float newScale = viewPortHeight;
                mContentFrame.top = 0;
                mContentFrame.bottom = newScale;
                newScale /= bitmapHeight;
                float newBmpWidth = bitmapWidth * newScale;
                float dLx = (viewPortWidth - newBmpWidth) / 2;
                mContentFrame.left = dLx;
                mContentFrame.right = dLx + newBmpWidth;
            } else {
                float newScale = viewPortWidth;
                mContentFrame.left = 0;
                mContentFrame.right = newScale;
                newScale /= bitmapWidth;
                float newBmpHeight = bitmapHeight * newScale;
                float dLy = (viewPortHeight - newBmpHeight) / 2;
                mContentFrame.top = dLy;
                mContentFrame.bottom = dLy + newBmpHeight;
            }
            // Every successful size change discards the current selection.
            resetSelectionFrame();
        }
    }

    private void resetSelectionFrame() {
        // This replaces the object, so a RectF obtained earlier from getSelectionFrame no longer
        // follows the selection.
        mSelectionFrame = new RectF(0, 0, mContentFrame.width(), mContentFrame.height());
    }

    private void setupFramePaint() {
        framePaint.setAntiAlias(true);
        framePaint.setStrokeWidth(halfLineWidth * 2);
        framePaint.setColor(frameColor);
        framePaint.setStyle(Paint.Style.STROKE);
    }

    private void setupCirclePaint() {
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(frameColor);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    private void setupRasterPaint() {
        rasterPaint.setAntiAlias(true);
        rasterPaint.setStrokeWidth(halfLineWidth);
        rasterPaint.setColor(rasterColor);
        rasterPaint.setStyle(Paint.Style.STROKE);
    }

    private void setupBackgroundPaint() {
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Calculate positions of frames, based on bitmap size and frame positions in screen units.
     */
    private void calculateDrawPositions() {
        // While dragging, the moving copy is drawn, so the frame follows the pointer before the
        // drag is committed.
        drawFrameRect.top = mContentFrame.top + (dragging ? mMovingSelectionFrame : mSelectionFrame).top;
        drawFrameRect.bottom = mContentFrame.top + (dragging ? mMovingSelectionFrame : mSelectionFrame).bottom;
        drawFrameRect.left = mContentFrame.left + (dragging ? mMovingSelectionFrame : mSelectionFrame).left;
        drawFrameRect.right = mContentFrame.left + (dragging ? mMovingSelectionFrame : mSelectionFrame).right;

        drawBackgroundPath.reset();
        drawBackgroundPath.moveTo(0, 0);
        drawBackgroundPath.lineTo(viewPortWidth, 0);
        drawBackgroundPath.lineTo(viewPortWidth, viewPortHeight);
        drawBackgroundPath.lineTo(0, viewPortHeight);
        drawBackgroundPath.close();

        // The inner rectangle is added as a second contour of the same path.
        drawBackgroundPath.moveTo(drawFrameRect.left, drawFrameRect.top);
        drawBackgroundPath.lineTo(drawFrameRect.right, drawFrameRect.top);
        drawBackgroundPath.lineTo(drawFrameRect.right, drawFrameRect.bottom);
        drawBackgroundPath.lineTo(drawFrameRect.left, drawFrameRect.bottom);
        drawBackgroundPath.close();

        // EVEN_ODD turns the inner rectangle into a hole, so the background fill dims only the
        // area outside the selection.
        drawBackgroundPath.setFillType(Path.FillType.EVEN_ODD);

        // Thirds of the frame: with left 100 and width 300, the vertical lines fall at 200 and
        // 300, and the edges are at 100 and 400.
        float s3_l = drawFrameRect.left;
        float s3_ml = drawFrameRect.left + drawFrameRect.width() / 3;
        float s3_mr = drawFrameRect.left + drawFrameRect.width() / 3 * 2;
        float s3_r = drawFrameRect.left + drawFrameRect.width();
        float s3_t = drawFrameRect.top;
        float s3_mt = drawFrameRect.top + drawFrameRect.height() / 3;
        float s3_mb = drawFrameRect.top + drawFrameRect.height() / 3 * 2;
        float s3_b = drawFrameRect.top + drawFrameRect.height();

        drawRasterPath.reset();

        drawRasterPath.moveTo(s3_l, s3_mt);
        drawRasterPath.lineTo(s3_r, s3_mt);

        drawRasterPath.moveTo(s3_l, s3_mb);
        drawRasterPath.lineTo(s3_r, s3_mb);

        drawRasterPath.moveTo(s3_ml, s3_t);
        drawRasterPath.lineTo(s3_ml, s3_b);

        drawRasterPath.moveTo(s3_mr, s3_t);
        drawRasterPath.lineTo(s3_mr, s3_b);

        // The array index equals the corner index that moveCorner switches on.
        drawCircleFrames[0] = getCircleRectOnPoint(
                drawFrameRect.left,
                drawFrameRect.top
        );

        drawCircleFrames[1] = getCircleRectOnPoint(
                drawFrameRect.right,
                drawFrameRect.top
        );

        drawCircleFrames[2] = getCircleRectOnPoint(
                drawFrameRect.right,
                drawFrameRect.bottom
        );

        drawCircleFrames[3] = getCircleRectOnPoint(
                drawFrameRect.left,
                drawFrameRect.bottom
        );
    }

    /**
     * @param canvas Called on draw to canvas.
     */
    void onDraw(Canvas canvas) {
        // The raster lies inside the selection and the background only outside it, so they don't
        // overlap. Frame and handles are painted last so they stay on top.
        if (mEnableDrawFrame) {
            if (mEnableDrawRaster) {
                drawRaster(canvas);
            }
            if (mEnableDrawBackground) {
                drawBackground(canvas);
            }
            drawFrame(canvas);
            drawCircles(canvas);
        }
    }

    private void drawFrame(Canvas canvas) {
        canvas.drawRect(drawFrameRect, framePaint);
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawPath(drawBackgroundPath, backgroundPaint);
    }

    private void drawRaster(Canvas canvas) {
        canvas.drawPath(drawRasterPath, rasterPaint);
    }

    private void drawCircles(Canvas canvas) {
        for (RectF drawCircleFrame : drawCircleFrames) {
            canvas.drawOval(drawCircleFrame, circlePaint);
        }
    }

    /**
     * @return Flag if frame enabled
     */
    public boolean isFrameEnabled() {
        return mEnableDrawFrame;
    }

    /**
     * @return Flag if raster (rule of 3) enabled
     */
    public boolean isRasterEnabled() {
        return mEnableDrawRaster;
    }

    /**
     * @return Flag if background (grey filter around) enabled
     */
    public boolean isBackgroundEnabled() {
        return mEnableDrawBackground;
    }

    /**
     * @return Frame color
     */
    public int getFrameColor() {
        return frameColor;
    }

    /**
     * @return Background color
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * @return Raster (rule of 3) color
     */
    public int getRasterColor() {
        return rasterColor;
    }

    /**
     * @return Frame with bitmap in view port coordinates including scale ratio.
     */
    public RectF getContentFrame() {
        return mContentFrame;
    }

    /**
     * @return Frame of selection within content.
     */
    public RectF getSelectionFrame() {
        return mSelectionFrame;
    }

    /**
     * @param enable Set if raster (rule of 3) will be drawn.
     */
    public void enableDrawRaster(boolean enable) {
        this.mEnableDrawRaster = enable;
    }

    /**
     * @param enable Set if background (grey filter around) will be drawn.
     */
    public void enableDrawBackground(boolean enable) {
        this.mEnableDrawBackground = enable;
    }

    /**
     * @param color Frame color
     */
    public void setFrameColor(int color) {
        this.frameColor = color;
        setupFramePaint();
        setupCirclePaint();
    }

    /**
     * @param color Background color
     */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        setupBackgroundPaint();
    }

    /**
     * @param color Raster (rule of 3) color
     */
    public void setRasterColor(int color) {
        this.rasterColor = color;
        setupRasterPaint();
    }

    /**
     * @param enable Set if frame will be drawn.
     */
    public void enableDrawFrame(boolean enable) {
        this.mEnableDrawFrame = enable;
    }

    /**
     * @param contentFrame Frame with bitmap in view port coordinates including scale ratio.
     */
    public void setContentFrame(RectF contentFrame) {
        // The caller's object becomes the content frame, and setContentSize later writes into that
        // same object. Nothing is recomputed here, so the drawn frame changes only on the next
        // calculateDrawPositions call from onSizeChanged or moveCorner.
        this.mContentFrame = contentFrame;
    }

    /**
     * @param selectionFrame Selected frame withing content.
     */
    public void setSelectionFrame(RectF selectionFrame) {
        // As with the content frame, the drawn frame isn't recomputed until the next onSizeChanged
        // or moveCorner.
        this.mSelectionFrame = selectionFrame;
    }

    /**
     * Measures the touch point against the drawn corners and returns the nearest corner's index if
     * it lies within the minimum-size distance, or -1 otherwise. A hit starts a drag on a fresh
     * copy of the selection.
     */
    public int tryToSelectCorner(PointF point) {
        float[] distance = new float[4];
        distance[0] = (float)Math.sqrt(Math.pow(point.x - drawFrameRect.left, 2) + Math.pow(point.y - drawFrameRect.top, 2));
        distance[1] = (float)Math.sqrt(Math.pow(point.x - drawFrameRect.right, 2) + Math.pow(point.y - drawFrameRect.top, 2));
        distance[2] = (float)Math.sqrt(Math.pow(point.x - drawFrameRect.right, 2) + Math.pow(point.y - drawFrameRect.bottom, 2));
        distance[3] = (float)Math.sqrt(Math.pow(point.x - drawFrameRect.left, 2) + Math.pow(point.y - drawFrameRect.bottom, 2));

        Float minDistance = Float.MAX_VALUE;
        int i_min = 0;
        // The comparison is strict, so on equal distances the lower corner index wins.
        for (int i = 0; i < 4; ++i) {
            if (distance[i] < minDistance) {
                minDistance = distance[i];
                i_min = i;
            }
        }
        // For example, a touch 20 px right of and 20 px below the top-left corner lies about 28.3
        // px away; if 32 dp converts to 64 px, corner 0 is selected.
        if (distance[i_min] < convertToPx(DP_SMALLEST_SELECTION_SIZE)) {
            dragging = true;
            // The copy leaves mSelectionFrame untouched until endDragging, because moveCorner
            // measures each delta from the committed frame.
            mMovingSelectionFrame = new RectF(mSelectionFrame);
            return i_min;
        }
        return -1;
    }

    public void endDragging() {
        // Commit the moving frame as the new selection
        mSelectionFrame = new RectF(mMovingSelectionFrame);
        dragging = false;
    }

    /**
     * delta is added to the committed frame rather than the moving one, so it is the total offset
     * since the drag began. Each edge is clamped to the content bounds and kept at least the
     * minimum size away from the opposite edge. For example, with left 100, right 400 and a 64 px
     * minimum, a delta.x of -350 on corner 2 gives max(min(width, 50), 164) = 164.
     */
    public boolean moveCorner(int i_corner, PointF delta) {
        boolean corner_moved = false;
        switch (i_corner) {
            case 0:
                // Left and top move toward 0, but the min-size limit is applied last, so it wins
                // over the content-edge bound.
                mMovingSelectionFrame.left = Math.min(Math.max(0, mSelectionFrame.left + delta.x), mSelectionFrame.right - convertToPx(DP_SMALLEST_SELECTION_SIZE));
                mMovingSelectionFrame.top = Math.min(Math.max(0, mSelectionFrame.top + delta.y), mSelectionFrame.bottom - convertToPx(DP_SMALLEST_SELECTION_SIZE));
                corner_moved = true;
                break;

            case 1:
                mMovingSelectionFrame.right = Math.max(Math.min(mContentFrame.width(), mSelectionFrame.right + delta.x), mSelectionFrame.left + convertToPx(DP_SMALLEST_SELECTION_SIZE));
                mMovingSelectionFrame.top = Math.min(Math.max(0, mSelectionFrame.top + delta.y), mSelectionFrame.bottom - convertToPx(DP_SMALLEST_SELECTION_SIZE));
                corner_moved = true;
                break;

            case 2:
                mMovingSelectionFrame.right = Math.max(Math.min(mContentFrame.width(), mSelectionFrame.right + delta.x), mSelectionFrame.left + convertToPx(DP_SMALLEST_SELECTION_SIZE));
                mMovingSelectionFrame.bottom = Math.max(Math.min(mContentFrame.height(), mSelectionFrame.bottom + delta.y), mSelectionFrame.top + convertToPx(DP_SMALLEST_SELECTION_SIZE));
                corner_moved = true;
                break;

            case 3:
                mMovingSelectionFrame.left = Math.min(Math.max(0, mSelectionFrame.left + delta.x), mSelectionFrame.right - convertToPx(DP_SMALLEST_SELECTION_SIZE));
                mMovingSelectionFrame.bottom = Math.max(Math.min(mContentFrame.height(), mSelectionFrame.bottom + delta.y), mSelectionFrame.top + convertToPx(DP_SMALLEST_SELECTION_SIZE));
                corner_moved = true;
                break;
        }

        // An index outside 0 to 3, such as the -1 from a missed touch, changes nothing and returns
        // false without recomputing.
        if (corner_moved) {
            calculateDrawPositions();
        }
        return corner_moved;
    }

    /**
     * The bounding square is centered on the point, so drawOval paints a circle of radius
     * circleWidth around the corner.
     */
    private RectF getCircleRectOnPoint(float x, float y) {
        return new RectF(x - circleWidth, y - circleWidth, x + circleWidth, y + circleWidth);
    }

    private int convertToPx(int dp) {
        return FrameSelector.convertToPx(dp, resources);

    }

}
