package io.drarino.tokui.views.helpers;

import android.view.View;
import android.view.ViewGroup;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Click-to-select behaviour for the direct children of a container. It can require at least one
 * selected child, at most one, or both.
 */
public class ViewSelectLogic {
	private final ViewGroup mContainer;
	/**
	 * Emits on every click, even when a click changed nothing, such as a refused deselect.
	 */
	private PublishSubject<ViewSelectLogic> mValueSubject = PublishSubject.create();
	private ToggleSelectOnClick mOnClickListener = new ToggleSelectOnClick();
	private boolean mAtMostOneMustBeSelected;
	private boolean mAtLeastOneMustBeSelected;

	/**
	 * Listeners go only on the children present now. Children added later are ignored.
	 */
	public ViewSelectLogic(final ViewGroup container) {
		mContainer = container;
		final int count = mContainer.getChildCount();

		for (int i = 0 ; i < count ; ++i) {
			mContainer.getChildAt(i).setOnClickListener(mOnClickListener);
		}
	}

	/**
	 * Gives the outer instance from inside the inner listener, for use as the event value.
	 */
	private ViewSelectLogic self() {
		return this;
	}

	/**
	 * Applies neither rule and emits nothing, so it can leave zero children selected.
	 */
	public void clear() {
		int count = mContainer.getChildCount();
		for (int i = 0 ; i < count; ++i) {
			mContainer.getChildAt(i).setSelected(false);
		}
	}

	public Observable<ViewSelectLogic> getObservable() {
		return mValueSubject;
	}

	public boolean[] getState() {
		int count = mContainer.getChildCount();
		// Returns null, not an empty array, for a container with no children.
		boolean[] result = count > 0 ? new boolean[count] : null;
		for (int i = 0 ; i < count; ++i) {
			result[i] = mContainer.getChildAt(i).isSelected();
		}
		return result;
	}

	public void setAtLeaseOneMustBeSelected(boolean mustBeSelected) {
		mAtLeastOneMustBeSelected = mustBeSelected;
	}

	public void setAtMostOneMustBeSelected(boolean mustBeSelected) {
		mAtMostOneMustBeSelected = mustBeSelected;
	}

	/**
	 * Bypasses both rules and emits nothing. An index out of range makes getChildAt return null,
	 * and the call then throws.
	 */
	public void setSelected(int indexToSelect, boolean selected) {
		View v = mContainer.getChildAt(indexToSelect);
		v.setSelected(selected);
	}

	private class ToggleSelectOnClick implements View.OnClickListener {
		View.OnClickListener mListener;

		@Override
		public void onClick(View v) {
			// Holds the state from before the click. Every branch below relies on this value, not
			// on the current one.
			boolean isSelected = v.isSelected();

			// Item can't be deselected and at least one item has to be selected
			if (mAtLeastOneMustBeSelected) {
				// Check to see how many are selected
				boolean atLeastOneMoreItemIsSet = false;
				final int count = mContainer.getChildCount();

				// Counting stops at two, which is enough to know that another child is still
				// selected.
				int selected = 0;
				for (int i = 0 ; i < count ; ++i) {
					if ((mContainer.getChildAt(i)).isSelected()) {
						selected += 1;
						if (selected > 1) {
							atLeastOneMoreItemIsSet = true;
							break;
						}
					}
				}

				// Do not let the user deselect this item if no other items are selected
				if (atLeastOneMoreItemIsSet || !isSelected) {
					// Toggle
					v.setSelected(!isSelected);
				}
			}

			// At most one item could be selected
			if (mAtMostOneMustBeSelected) {
				// Deselect any other selected view
				final int count = mContainer.getChildCount();
				for (int i = 0 ; i < count ; ++i) {
					View child = mContainer.getChildAt(i);
					// Dont change selection state if itself
					if(v != child) {
						// Change selected to false if true
						if (child.isSelected()) {
							child.setSelected(false);
						}
					}
				}

				// Keep selected
				if (!isSelected) {
					// A child that was unselected becomes selected. This block never deselects the
					// clicked child.
					v.setSelected(true);
				}
			}

			// Free for all
			if (!mAtMostOneMustBeSelected && !mAtLeastOneMustBeSelected) {
				// Toggle selected
				v.setSelected(!isSelected);
			}

			// Callback
			if(mListener != null) {
				mListener.onClick(v);
			}

			// Send event
			mValueSubject.onNext(self());
		}

	}
}
