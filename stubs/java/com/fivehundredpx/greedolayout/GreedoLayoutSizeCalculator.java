// Stand-in written for this project: a small replacement for the greedo-layout library's size
// calculator, which no registry serves; only the members the app calls.
package com.fivehundredpx.greedolayout;

/**
 * Splits the items into rows that fill the content width. Items are added to a row until the row,
 * scaled to the full width, is no taller than the maximum row height; each item then gets the
 * width its aspect ratio asks for at that height. The last row, if it cannot fill the width, keeps
 * the maximum height and is left-aligned.
 */
public class GreedoLayoutSizeCalculator {

    public interface SizeCalculatorDelegate {
        double aspectRatioForIndex(int index);
    }

    private static final int DEFAULT_MAX_ROW_HEIGHT = 600;

    private final SizeCalculatorDelegate mDelegate;
    private int mMaxRowHeight = DEFAULT_MAX_ROW_HEIGHT;

    // Results of the last computation, one entry per item, in pixels of the content area.
    private int mContentWidth = -1;
    private int mItemCount = -1;
    private int[] mLefts = new int[0];
    private int[] mTops = new int[0];
    private int[] mWidths = new int[0];
    private int[] mHeights = new int[0];
    private int mContentHeight;

    public GreedoLayoutSizeCalculator(SizeCalculatorDelegate delegate) {
        mDelegate = delegate;
    }

    void setMaxRowHeight(int maxRowHeight) {
        mMaxRowHeight = Math.max(1, maxRowHeight);
        invalidate();
    }

    /** Forgets the computed rows, e.g. after the adapter's data changed. */
    void invalidate() {
        mItemCount = -1;
    }

    /** Computes the rows for the given width and item count, unless they are known already. */
    void compute(int contentWidth, int itemCount) {
        if (contentWidth == mContentWidth && itemCount == mItemCount) {
            return;
        }
        mContentWidth = contentWidth;
        mItemCount = itemCount;
        mLefts = new int[itemCount];
        mTops = new int[itemCount];
        mWidths = new int[itemCount];
        mHeights = new int[itemCount];

        double[] ratios = new double[itemCount];
        for (int i = 0; i < itemCount; i++) {
            double ratio = mDelegate.aspectRatioForIndex(i);
            // An unknown size (e.g. a height of 0) is shown as a square.
            ratios[i] = (ratio > 0 && !Double.isInfinite(ratio)) ? ratio : 1.0;
        }

        int top = 0;
        int start = 0;
        while (start < itemCount) {
            double ratioSum = 0;
            int end = start;
            while (end < itemCount) {
                ratioSum += ratios[end++];
                if (contentWidth / ratioSum <= mMaxRowHeight) {
                    break;
                }
            }
            boolean fillsWidth = contentWidth / ratioSum <= mMaxRowHeight;
            int rowHeight = Math.max(1, fillsWidth ? (int) Math.round(contentWidth / ratioSum) : mMaxRowHeight);

            int left = 0;
            for (int i = start; i < end; i++) {
                int width = (fillsWidth && i == end - 1)
                        ? contentWidth - left
                        : (int) Math.round(ratios[i] * rowHeight);
                width = Math.max(1, width);
                mLefts[i] = left;
                mTops[i] = top;
                mWidths[i] = width;
                mHeights[i] = rowHeight;
                left += width;
            }
            top += rowHeight;
            start = end;
        }
        mContentHeight = top;
    }

    int itemCount() {
        return Math.max(0, mItemCount);
    }

    int contentHeight() {
        return mContentHeight;
    }

    int leftOf(int position) {
        return mLefts[position];
    }

    int topOf(int position) {
        return mTops[position];
    }

    int widthOf(int position) {
        return mWidths[position];
    }

    int heightOf(int position) {
        return mHeights[position];
    }

    /** The first item whose row reaches below the given y, or the item count if there is none. */
    int firstItemEndingBelow(int y) {
        int low = 0;
        int high = itemCount();
        while (low < high) {
            int middle = (low + high) >>> 1;
            if (mTops[middle] + mHeights[middle] > y) {
                high = middle;
            } else {
                low = middle + 1;
            }
        }
        return low;
    }
}
