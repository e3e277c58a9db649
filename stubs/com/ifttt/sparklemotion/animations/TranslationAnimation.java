/*
 * Stand-in for the SparkleMotion library (com.ifttt:sparklemotion), which no registry here serves:
 * only the members this project calls.
 */
package com.ifttt.sparklemotion.animations;

import android.view.View;

import com.ifttt.sparklemotion.Animation;
import com.ifttt.sparklemotion.Page;

/**
 * Moves a view from (inX, inY) to (outX, outY) as the pager leaves the page: translations, or
 * positions in the parent when {@code absolute} is true.
 */
public class TranslationAnimation extends Animation {

    private final float mInX;
    private final float mInY;
    private final float mOutX;
    private final float mOutY;
    private final boolean mAbsolute;

    public TranslationAnimation(Page page, float inX, float inY, float outX, float outY, boolean absolute) {
        super(page);
        mInX = inX;
        mInY = inY;
        mOutX = outX;
        mOutY = outY;
        mAbsolute = absolute;
    }

    @Override
    public void onAnimate(View view, float fraction, float offsetInPixel) {
        float progress = Math.abs(fraction);
        float x = mInX + (mOutX - mInX) * progress;
        float y = mInY + (mOutY - mInY) * progress;
        if (mAbsolute) {
            view.setX(x);
            view.setY(y);
        } else {
            view.setTranslationX(x);
            view.setTranslationY(y);
        }
    }
}
