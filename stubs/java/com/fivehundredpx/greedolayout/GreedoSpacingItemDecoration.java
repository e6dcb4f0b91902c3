// Stand-in written for this project: a small replacement for the greedo-layout library's spacing
// decoration, which no registry serves; only the members the app calls.
package com.fivehundredpx.greedolayout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts the given spacing between neighbouring tiles: each tile gives up half of it on every side,
 * so two tiles side by side (or one above the other) are the full spacing apart.
 */
public class GreedoSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpacing;

    public GreedoSpacingItemDecoration(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = mSpacing / 2;
        outRect.set(half, half, mSpacing - half, mSpacing - half);
    }
}
