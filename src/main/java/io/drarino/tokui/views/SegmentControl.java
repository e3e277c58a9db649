/*
 * A row of child views used as toggle segments, with each child's selected flag as the state. Once
 * the row is attached, each existing child shares one click listener. That listener applies the
 * at-least-one and at-most-one rules, calls an optional extra listener, and then emits the control
 * on the subject. getState turns the selected flags into a boolean array for subscribers.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import rx.Observable;
import rx.subjects.PublishSubject;

public class SegmentControl extends LinearLayout {
    public SegmentControl(Context context) {
        this(context, null);
    }

    public SegmentControl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SegmentControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * One instance serves every child, and it also holds the extra listener set by
     * setSegmentOnClickListener.
     */
    private ToggleSelectOnClick mOnClickListener = new ToggleSelectOnClick();

    private PublishSubject<SegmentControl> mValueSubject = PublishSubject.create();

    /**
     * Deselects every child without emitting and without applying the at-least-one rule.
     */
    public void clear() {
        int len = getChildCount();
        for (int index=0;index<len;index++) {
            View child = getChildAt(index);
            child.setSelected(false);
        }
    }

    public Observable<SegmentControl> getObservable() {
        return mValueSubject;
    }

    /**
     * Returns null rather than an empty array when there are no children. For example, with three
     * children and the middle one selected, the result is {false, true, false}.
     */
    public boolean[] getState() {
        int len = getChildCount();
        boolean array[] = null;
        if (len > 0) {
            array = new boolean[len];
        }
        for (int index=0;index<len;index++) {
            array[index] = getChildAt(index).isSelected();
        }
        return array;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Children added after attachment get no listener until the row is attached again.
        int len = getChildCount();
        for (int i=0;i<len;i++) {
            getChildAt(i).setOnClickListener(mOnClickListener);
        }
    }

    private class ToggleSelectOnClick implements OnClickListener {
        OnClickListener mListener;

        @Override
        public void onClick(View v) {
            boolean isSelected = v.isSelected();


            // Counts the selected segments. A selected segment is toggled off only when at least
            // one other segment is also selected. For example, with one segment selected, clicking
            // it leaves it on.
            if (mAtLeastOneMustBeSelected) {
                int len = getChildCount();
                int selectedCount=0;
                for (int index = 0;index<len;index++) {
                    if (getChildAt(index).isSelected()) {
                        selectedCount++;
                    }
                }

                if (selectedCount > 1 || !isSelected) {
                    v.setSelected(!isSelected);
                }
            }

            // Clears every other segment and turns the clicked one on if it was off. Clicking the
            // segment that is already selected keeps it selected.
            if (mAtMostOneMustBeSelected) {
                int len = getChildCount();
                for (int i=0;i<len;i++) {
                    View child = getChildAt(i);
                    if (v != child) {
                        if (child.isSelected()) {
                            child.setSelected(false);
                        }
                    }
                }

                if (!isSelected) {
                    v.setSelected(true);
                }
            }

            // With neither rule set, a click simply flips the segment.
            if (!mAtLeastOneMustBeSelected && !mAtMostOneMustBeSelected) {
                isSelected = !isSelected;
                v.setSelected(isSelected);
            }


            if (mListener != null) {
                mListener.onClick(v);
            }

            // Emits on every click, even when the rules leave the selection unchanged.
            mValueSubject.onNext(self());
        }
    }

    private SegmentControl self() {
        return this;
    }

    private boolean mAtMostOneMustBeSelected = false;

    public void setAtMostOneMustBeSelected(boolean atMostOneMustBeSelected) {
        mAtMostOneMustBeSelected = atMostOneMustBeSelected;
    }

    private boolean mAtLeastOneMustBeSelected = false;

    public void setAtLeaseOneMustBeSelected(boolean atLeastOneMustBeSelected) {
        mAtLeastOneMustBeSelected = atLeastOneMustBeSelected;
    }

    /**
     * A programmatic change that applies neither rule and emits nothing.
     */
    public void setSelected(int index, boolean selected) {
        View child = getChildAt(index);
        child.setSelected(selected);
    }

    public void setSegmentOnClickListener(OnClickListener segmentOnClickListener) {
        mOnClickListener.mListener = segmentOnClickListener;
    }
}
