/*
 * RecyclerView that multiplies both fling velocities by a factor before handing them on. The
 * default of 1.0 leaves flings unchanged.
 */
package com.meltadex.pixabayapp.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView whose flings can be slowed down, so that fewer tiles are loaded on low-memory
 * devices.
 */
public class PixabayRecyclerView extends RecyclerView {

    private double mFlingSpeedFactor = 1.0;

    public PixabayRecyclerView(Context context) {
        super(context);
    }

    public PixabayRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PixabayRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFlingSpeedFactor(double flingSpeedFactor) {
        mFlingSpeedFactor = flingSpeedFactor;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The cast truncates toward zero: a factor of 0.5 turns 3001 px/s into 1500, and a factor
        // of 0 gives no fling at all.
        return super.fling((int) (velocityX * mFlingSpeedFactor), (int) (velocityY * mFlingSpeedFactor));
    }
}
