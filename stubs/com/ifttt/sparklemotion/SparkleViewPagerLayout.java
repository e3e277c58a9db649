/*
 * Stand-in for the SparkleMotion library (com.ifttt:sparklemotion), which no registry here serves:
 * only the members this project calls.
 */
package com.ifttt.sparklemotion;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A FrameLayout around a ViewPager (the ViewPager child declared in XML, or one it adds itself)
 * whose scroll drives the animations of the decors laid over or under it.
 */
public class SparkleViewPagerLayout extends FrameLayout {

    private ViewPager mViewPager;
    private final Map<Decor, List<Animation>> mDecors = new LinkedHashMap<>();
    private int mPosition;
    private float mPositionOffset;

    private final ViewPager.OnPageChangeListener mScrollListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mPosition = position;
            mPositionOffset = positionOffset;
            for (Map.Entry<Decor, List<Animation>> entry : mDecors.entrySet()) {
                present(entry.getKey(), entry.getValue());
            }
        }
    };

    public SparkleViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SparkleViewPagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getViewPager();
    }

    public ViewPager getViewPager() {
        if (mViewPager == null) {
            for (int i = 0; i < getChildCount() && mViewPager == null; i++) {
                if (getChildAt(i) instanceof ViewPager) {
                    mViewPager = (ViewPager) getChildAt(i);
                }
            }
            if (mViewPager == null) {
                mViewPager = new ViewPager(getContext());
                mViewPager.setId(View.generateViewId());
                addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            mPosition = mViewPager.getCurrentItem();
            mViewPager.addOnPageChangeListener(mScrollListener);
        }
        return mViewPager;
    }

    /**
     * Adds the decor's view the first time (just under the ViewPager when it goes behind it), adds
     * the animations to those it already has, and brings it to the state of the current page.
     */
    void addDecor(Decor decor, List<Animation> animations) {
        ViewPager pager = getViewPager();
        List<Animation> decorAnimations = mDecors.get(decor);
        if (decorAnimations == null) {
            decorAnimations = new ArrayList<>();
            mDecors.put(decor, decorAnimations);
            if (decor.behindViewPager) {
                addView(decor.contentView, indexOfChild(pager));
            } else {
                addView(decor.contentView);
            }
        }
        decorAnimations.addAll(animations);
        present(decor, decorAnimations);
    }

    private void present(Decor decor, List<Animation> animations) {
        final int position = mPosition;
        float at = position + mPositionOffset;
        boolean shown = at >= decor.page.start && at <= decor.page.end + 1;
        decor.contentView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);

        // Animations of pages far from the current one go first, so that where several animations
        // set the same property, the one of the page being scrolled has the last word.
        List<Animation> ordered = new ArrayList<>(animations);
        Collections.sort(ordered, new Comparator<Animation>() {
            @Override
            public int compare(Animation a, Animation b) {
                return b.mPage.distanceFrom(position) - a.mPage.distanceFrom(position);
            }
        });
        int pageWidth = mViewPager.getWidth() + mViewPager.getPageMargin();
        for (Animation animation : ordered) {
            animation.animateAt(decor.contentView, position, mPositionOffset, pageWidth);
        }
    }
}
