// Stand-in written for this project: a small replacement for the greedo-layout library's layout
// manager, which no registry serves; only the members the app calls.
package com.fivehundredpx.greedolayout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out pictures in rows sized by their aspect ratios (see {@link GreedoLayoutSizeCalculator})
 * and scrolls them vertically. Only the rows inside the visible area are attached; unless low
 * memory is set, half a screen above and below is kept attached as well.
 */
public class GreedoLayoutManager extends RecyclerView.LayoutManager {

    private final GreedoLayoutSizeCalculator mSizeCalculator;
    private boolean mLowMemory;
    /** How far the content is scrolled, in pixels from its top. */
    private int mScrollY;

    public GreedoLayoutManager(GreedoLayoutSizeCalculator.SizeCalculatorDelegate delegate) {
        mSizeCalculator = new GreedoLayoutSizeCalculator(delegate);
    }

    public void setLowMemory(boolean lowMemory) {
        mLowMemory = lowMemory;
    }

    public void setMaxRowHeight(int maxRowHeight) {
        mSizeCalculator.setMaxRowHeight(maxRowHeight);
        requestLayout();
    }

    public GreedoLayoutSizeCalculator getSizeCalculator() {
        return mSizeCalculator;
    }

    /** The adapter position of the last tile that shows on screen, or -1 when none does. */
    public int findLastVisibleItemPosition() {
        int visibleTop = getPaddingTop();
        int visibleBottom = getHeight() - getPaddingBottom();
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (getDecoratedTop(child) < visibleBottom && getDecoratedBottom(child) > visibleTop) {
                return getPosition(child);
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        removeAllViews();
        mScrollY = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (state.getItemCount() == 0 || contentWidth <= 0) {
            removeAndRecycleAllViews(recycler);
            mScrollY = 0;
            return;
        }
        // Sizes or data may have changed, so the rows are worked out anew.
        mSizeCalculator.invalidate();
        mSizeCalculator.compute(contentWidth, state.getItemCount());
        mScrollY = clampScroll(mScrollY);
        fill(recycler);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int newScrollY = clampScroll(mScrollY + dy);
        int scrolled = newScrollY - mScrollY;
        mScrollY = newScrollY;
        // fill places every tile again at its new offset.
        fill(recycler);
        return scrolled;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return mScrollY;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return visibleHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return mSizeCalculator.contentHeight();
    }

    private int visibleHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int clampScroll(int scrollY) {
        int maxScroll = Math.max(0, mSizeCalculator.contentHeight() - visibleHeight());
        return Math.max(0, Math.min(scrollY, maxScroll));
    }

    /**
     * Attaches, measures and places the tiles whose rows lie in the visible area (plus the extra
     * margin), and recycles the ones that scrolled out of it.
     */
    private void fill(RecyclerView.Recycler recycler) {
        int extra = mLowMemory ? 0 : visibleHeight() / 2;
        int fromY = mScrollY - extra;
        int toY = mScrollY + visibleHeight() + extra;

        detachAndScrapAttachedViews(recycler);
        Rect insets = new Rect();
        int itemCount = mSizeCalculator.itemCount();
        for (int position = mSizeCalculator.firstItemEndingBelow(fromY);
             position < itemCount && mSizeCalculator.topOf(position) < toY; position++) {
            View child = recycler.getViewForPosition(position);
            addView(child);

            int width = mSizeCalculator.widthOf(position);
            int height = mSizeCalculator.heightOf(position);
            calculateItemDecorationsForChild(child, insets);
            child.measure(
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, width - insets.left - insets.right), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, height - insets.top - insets.bottom), View.MeasureSpec.EXACTLY));

            int left = getPaddingLeft() + mSizeCalculator.leftOf(position);
            int top = getPaddingTop() + mSizeCalculator.topOf(position) - mScrollY;
            layoutDecorated(child, left, top, left + width, top + height);
        }

        // Tiles that were not picked up again have left the area.
        List<RecyclerView.ViewHolder> leftOver = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : leftOver) {
            recycler.recycleView(holder.itemView);
        }
    }
}
