/*
 * Stand-in for the SparkleMotion library (com.ifttt:sparklemotion), which no registry here serves:
 * only the members this project calls.
 */
package com.ifttt.sparklemotion.animations;

import android.view.View;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

/**
 * Fades a view from {@code inAlpha} to {@code outAlpha} as the pager leaves the page.
 */
public class AlphaAnimation extends Animation {

    private final float mInAlpha;
    private final float mOutAlpha;

    public AlphaAnimation(Page page, float inAlpha, float outAlpha) {
        super(page);
        mInAlpha = inAlpha;
        mOutAlpha = outAlpha;
    }

    @Override
    public void onAnimate(View view, float fraction, float offsetInPixel) {
        float progress = Math.abs(fraction);
        view.setAlpha(mInAlpha + (mOutAlpha - mInAlpha) * progress);
    }
}
