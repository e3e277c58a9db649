/*
 * Draws a row of page dots with a separate highlight that slides over the dot of the selected
 * page. start must run first: it inflates the highlight from the given layout, adds it on top and
 * records its start margin. setPageCount grows or shrinks the row of dots, inflated from the same
 * layout, and setSelected animates the highlight to the chosen dot. A tap on a dot publishes its
 * index through onClickPageObservable, and each global layout pass snaps the highlight back onto
 * the current dot.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

public class PageIndicatorView extends FrameLayout implements View.OnClickListener {

    @Bind(R.id.indicator_container)
    ViewGroup mPageIndicatorContainer;

    private int mPageIndicatorResId;
    /**
     * Index of the dot the highlight follows; it changes only when setSelected is given an
     * existing dot.
     */
    private int mCurrentPageIndex;

    private PublishSubject<Integer>    mOnClickSubject = PublishSubject.create();
    View mCurrentPageIndicator;
    /**
     * Start margin of the highlight, subtracted from a dot's x because translation is added on top
     * of the margin. Example: a dot at x=60 with a margin of 8 gives translationX 52, so the
     * highlight's edge lands at 60.
     */
    private int mXOffset;

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View view) {
        // The tag set in setPageCount holds the dot's zero-based position.
        final Integer index = (Integer) view.getTag();
        mOnClickSubject.onNext(index);
    }

    public Observable<Integer> onClickPageObservable() {
        return mOnClickSubject;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);

        // After any layout pass the dots may have moved, for example after dots are added or the
        // view is resized. So any running slide is cancelled and the highlight jumps straight onto
        // the current dot. getChildAt returns null for an index past the last dot, and then
        // nothing moves.
        mPageIndicatorContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View current = mPageIndicatorContainer.getChildAt(mCurrentPageIndex);
                if (current != null) {
                    mCurrentPageIndicator.animate().cancel();
                    mCurrentPageIndicator.setTranslationX(current.getX() - mXOffset);
                }
            }
        });
    }

    public void setPageCount(int count) {
        final int currentPageIndicatorCount = mPageIndicatorContainer.getChildCount();

        if (count > currentPageIndicatorCount) {
            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            final int addItemsCount = count - currentPageIndicatorCount;

            for (int i=0; i < addItemsCount; i++) {
                View addedView = layoutInflater.inflate(mPageIndicatorResId, mPageIndicatorContainer, false);
                // Tags continue from the existing count: with 3 dots and a count of 5, the new
                // dots get tags 3 and 4.
                addedView.setTag(currentPageIndicatorCount + i);
                addedView.setOnClickListener(this);
                mPageIndicatorContainer.addView(addedView);
            }
        }
        else if (count < currentPageIndicatorCount) {
            final int removeItemsCount = currentPageIndicatorCount - count;
            // Dots are removed from the end: a count of 2 with 5 dots removes indexes 2 through 4.
            mPageIndicatorContainer.removeViews(count, removeItemsCount);
        }
    }

    public void setSelected(int index) {
        // An index with no matching dot is ignored and leaves mCurrentPageIndex unchanged.
        View current = mPageIndicatorContainer.getChildAt(index);
        if (current != null) {
            mCurrentPageIndex = index;
            final float translationX = current.getX() - mXOffset;
            // The highlight slides over 100 ms; the layout listener corrects its position if the
            // dots move later.
            mCurrentPageIndicator.animate().translationX(translationX).setDuration(100);
        }
    }

    public void start(int indicatorResId) {
        mPageIndicatorResId = indicatorResId;

        mCurrentPageIndicator = LayoutInflater.from(getContext()).inflate(indicatorResId, this, false);
        addView(mCurrentPageIndicator);
        // Marks the highlight as selected, so a state-dependent drawable in the shared layout can
        // draw it differently from the unselected dots.
        mCurrentPageIndicator.setSelected(true);

        LayoutParams indicatorLayoutParams = (LayoutParams) mCurrentPageIndicator.getLayoutParams();
        mXOffset = indicatorLayoutParams.getMarginStart();
    }
}
