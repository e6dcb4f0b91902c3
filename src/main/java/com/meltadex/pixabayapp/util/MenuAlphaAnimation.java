/*
 * AlphaAnimation that records its start and end alpha so getTempAlpha() can report the alpha
 * reached at the current moment. That value is derived from the animation clock, the start time,
 * the duration and the interpolator.
 */
package com.meltadex.pixabayapp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;

public class MenuAlphaAnimation extends AlphaAnimation {

    private float mStartAlpha;
    private float mEndAlpha;

    public MenuAlphaAnimation(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MenuAlphaAnimation(float startAlpha, float endAlpha) {
        super(startAlpha, endAlpha);
        this.mStartAlpha = startAlpha;
        this.mEndAlpha = endAlpha;
    }

    public Float getStartAlpha() {
        return mStartAlpha;
    }

    public Float getEndAlpha() {
        return mEndAlpha;
    }

    /**
     * True for a fade-in with rising alpha; this selects which formula getTempAlpha applies.
     */
    public Boolean getIsAcceleratingAlpha() {
        return mStartAlpha < mEndAlpha;
    }

    public Float getTempAlpha() {
        // The clock the animation's start time is taken from.
        Long tempTime = AnimationUtils.currentAnimationTimeMillis();
        Long duration = super.getDuration();
        Long startTime = super.getStartTime();
        Float tempAlpha;
        Float startAlpha = getStartAlpha();
        Float endAlpha = getEndAlpha();
        // This is the fraction of the duration elapsed since the start time, reshaped by the
        // interpolator. With a duration of 400 ms, 100 ms elapsed and a linear interpolator, it is
        // 0.25, so a 0 to 1 fade yields 0.25 and a 1 to 0 fade yields 0.75.
        Float normalizedTimeAlpha = new Float(tempTime - startTime) / duration;
        Interpolator interpolator = super.getInterpolator();
        normalizedTimeAlpha = interpolator.getInterpolation(normalizedTimeAlpha);
        if (this.getIsAcceleratingAlpha()) {
            tempAlpha = startAlpha + (normalizedTimeAlpha * (endAlpha - startAlpha));
        } else {
            tempAlpha = startAlpha - (normalizedTimeAlpha * (startAlpha - endAlpha));
        }
        // The clamp keeps alpha within 0..1 when the time runs past the end or the interpolator
        // overshoots.
        if (tempAlpha < 0.0f) {
            tempAlpha = 0.0f;
        } else if (tempAlpha > 1.0f) {
            tempAlpha = 1.0f;
        }
        return tempAlpha;
    }

}
