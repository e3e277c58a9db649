/*
 * Shows a menu anchored below a view in a PopupWindow and reports taps as integers on an
 * observable. Each direct child of the menu view is treated as a ViewGroup whose first child
 * receives clicks; the emitted value is the row's tag when one is set, otherwise the clicked
 * view's id. The window is built on the first show from the menu's measured size and reused
 * afterwards. A tap does not close it, so callers call hide.
 */
package io.drarino.tokui.views;

import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kenmore.airconditioner.R;

import rx.Observable;
import rx.subjects.PublishSubject;

import java.util.ArrayList;

/**
 * A popup menu implemented using a PopupWindow.
 */
public class PopupMenu implements View.OnClickListener {

    private final PublishSubject<Integer> mOnClickSubject = PublishSubject.create();
    private final ViewGroup mView;
    private final View mAnchorView;
    private PopupWindow mPopupWindow;
    /**
     * Only Gravity.CENTER_HORIZONTAL changes placement; any other value, including the default 0,
     * aligns the menu's left edge with the anchor.
     */
    private  int mHorizontalGravity = 0;

    public PopupMenu(ViewGroup parentView, View anchorView, @LayoutRes int layoutRes) {
        mAnchorView = anchorView;
        ViewGroup menuView = (ViewGroup) LayoutInflater.from(anchorView.getContext()).inflate(layoutRes, parentView, false);

        // set listeners for menu items
        final int childCount = menuView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((ViewGroup) menuView.getChildAt(i)).getChildAt(0).setOnClickListener(this);
        }
        mView = menuView;
    }

    public void addItem(View item) {
        mView.addView(item);
        ((ViewGroup) item).getChildAt(0).setOnClickListener(this);
    }

    public void addItems(ArrayList<String> items, @LayoutRes int layoutRes) {
        LayoutInflater inflater = LayoutInflater.from(mView.getContext());
        View lastItem = null;
        int i = 0;
        for (String item : items) {
            lastItem = inflater.inflate(layoutRes, mView, false);
            TextView textView = (TextView) lastItem.findViewById(R.id.item_text);
            textView.setText(item);
            // Tags count from 0 within this call, so onClick reports the string's position in
            // items; a second call starts again at 0.
            lastItem.setTag(i++);
            addItem(lastItem);
        }
        // hide the divider on the last item
        if(lastItem != null) {
            lastItem.findViewById(R.id.item_divider).setVisibility(View.GONE);
        }
    }

    public Observable<Integer> getOnClickObservable() {
        return mOnClickSubject;
    }

    public void hide() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    public void hideItem(@IdRes int id) {
        View child = mView.findViewById(id);
        if(child != null) {
            child.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // The click listener sits on the row's first child, so the row's tag is read from the
        // clicked view's parent.
        Object tag = ((View) view.getParent()).getTag();
        mOnClickSubject.onNext(tag != null ? (Integer) tag : view.getId());
    }

    public void setHorizontalGravity(int gravity) {
        mHorizontalGravity = gravity;
    }

    public void show() {
        if (mPopupWindow == null) {
            // The window keeps the size measured here, because later shows reuse it without
            // measuring again.
            mView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            mPopupWindow = new PopupWindow(mView, mView.getMeasuredWidth(), mView.getMeasuredHeight(), true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable(mView.getResources(), ""));
        }

        int xoff = 0;
        if(mHorizontalGravity == Gravity.CENTER_HORIZONTAL) {
            // Centres the menu under the anchor: an anchor 200 px wide and a menu 120 px wide give
            // xoff = (200 - 120) / 2 = 40.
            xoff = (mAnchorView.getMeasuredWidth() - mView.getMeasuredWidth()) / 2;
        }
        mPopupWindow.showAsDropDown(mAnchorView, xoff, 0, Gravity.BOTTOM);
    }

    public void showItem(@IdRes int id) {
        View child = mView.findViewById(id);
        if(child != null) {
            child.setVisibility(View.VISIBLE);
        }
    }

}
