/*
 * Stand-in for the SparkleMotion library (com.ifttt:sparklemotion), which no registry here serves:
 * only the members this project calls.
 */
package com.ifttt.sparklemotion;

import android.view.View;

/**
 * An effect on a view, driven by the ViewPager's scroll over the pages of its {@link Page}.
 */
public abstract class Animation {

    final Page mPage;

    public Animation(Page page) {
        if (page == null) {
            throw new IllegalArgumentException("page == null");
        }
        mPage = page;
    }

    /**
     * @param view the animated view
     * @param fraction 0 while the pager rests on the animation's page, falling to -1 as it
     *        scrolls on to the next page
     * @param offsetInPixel the same progress in pixels of the pager's width
     */
    public abstract void onAnimate(View view, float fraction, float offsetInPixel);

    /**
     * Brings the view to the state for the pager resting at {@code position} plus
     * {@code positionOffset} of the way to the next page. Before the animation's pages it is at
     * its start (0), after them at its end (-1).
     */
    void animateAt(View view, int position, float positionOffset, int pageWidth) {
        float fraction;
        if (position < mPage.start) {
            fraction = 0f;
        } else if (position > mPage.end) {
            fraction = -1f;
        } else {
            fraction = -positionOffset;
        }
        onAnimate(view, fraction, fraction * pageWidth);
    }
}
