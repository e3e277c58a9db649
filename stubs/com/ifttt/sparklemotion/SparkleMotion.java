/*
 * Stand-in for the SparkleMotion library (com.ifttt:sparklemotion), which no registry here serves:
 * only the members this project calls.
 */
package com.ifttt.sparklemotion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers animations on the decors of one SparkleViewPagerLayout:
 * {@code SparkleMotion.with(layout).animate(a, b).on(decor)}.
 */
public class SparkleMotion {

    private final SparkleViewPagerLayout mLayout;
    private final List<Animation> mPendingAnimations = new ArrayList<>();

    private SparkleMotion(SparkleViewPagerLayout layout) {
        mLayout = layout;
    }

    public static SparkleMotion with(SparkleViewPagerLayout layout) {
        if (layout == null) {
            throw new IllegalArgumentException("layout == null");
        }
        return new SparkleMotion(layout);
    }

    /**
     * Collects animations for the next {@link #on(Decor...)} call.
     */
    public SparkleMotion animate(Animation... animations) {
        Collections.addAll(mPendingAnimations, animations);
        return this;
    }

    /**
     * Adds each decor to the layout (once) and gives it the collected animations, which are then
     * cleared so the next animate() call starts afresh.
     */
    public void on(Decor... decors) {
        for (Decor decor : decors) {
            mLayout.addDecor(decor, mPendingAnimations);
        }
        mPendingAnimations.clear();
    }
}
