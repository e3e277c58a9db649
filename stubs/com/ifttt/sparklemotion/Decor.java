/*
 * Stand-in for the SparkleMotion library (com.ifttt:sparklemotion), which no registry here serves:
 * only the members this project calls.
 */
package com.ifttt.sparklemotion;

import android.view.View;

/**
 * A view that SparkleViewPagerLayout lays over (or under) its ViewPager on a range of pages.
 */
public class Decor {

    final View contentView;
    final Page page;
    final boolean behindViewPager;

    private Decor(Builder builder) {
        contentView = builder.mContentView;
        page = builder.mPage;
        behindViewPager = builder.mBehindViewPager;
    }

    public static class Builder {
        private final View mContentView;
        private Page mPage;
        private boolean mBehindViewPager;

        public Builder(View contentView) {
            if (contentView == null) {
                throw new IllegalArgumentException("contentView == null");
            }
            mContentView = contentView;
        }

        public Builder setPage(Page page) {
            mPage = page;
            return this;
        }

        /**
         * Puts the decor under the ViewPager instead of over it.
         */
        public Builder behindViewPage() {
            mBehindViewPager = true;
            return this;
        }

        public Decor build() {
            if (mPage == null) {
                throw new IllegalStateException("Decor needs a Page");
            }
            return new Decor(this);
        }
    }
}
