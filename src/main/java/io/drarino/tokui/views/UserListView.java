/*
 * Lays out a sectioned user list as a plain vertical stack with no view recycling. Each section
 * adds a header view followed by a MarginLayout that holds all of that section's item views. A
 * DataSetObserver registered with the adapter rebuilds the whole stack on every change. setAdapter
 * moves that observer from the old adapter to the new one and passes null in place of a view to
 * reuse.
 */
package io.drarino.tokui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import io.drarino.tokui.adapters.UserListAdapter;

import java.util.Vector;

public class UserListView extends LinearLayout {
    private UserListAdapter     mAdapter;
    /**
     * One MarginLayout per section, kept in section order; it is cleared and refilled on each
     * rebuild.
     */
    Vector<View> mSectionViews = new Vector<>();
    private final UserDataObserver mObserver = new UserDataObserver();

    private class UserDataObserver extends DataSetObserver {

        @Override
        public void onChanged() {
            UserListView.this.onDataSetChanged();
        }
    }

    public UserListView(Context context) {
        this(context, null);
    }

    public UserListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    private void onDataSetChanged() {

        mSectionViews.clear();

        // only works if we have no adapter views
        removeAllViews();

        // removeAllViews has just emptied the layout, so this branch runs on every rebuild.
        if (getChildCount() == 0) {

            // Rebuild!
            int sections = mAdapter.getSectionCount();
            // Example: two sections with 3 and 0 items give four children, in this order: header,
            // a layout with 3 cards, header, and an empty layout.
            for (int section = 0; section < sections; section++) {

                addView(mAdapter.bindHeaderView(section, null, this));

                MarginLayout layout = new MarginLayout(getContext());
                layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                addView(layout);

                mSectionViews.add(layout);

                int cardCount = mAdapter.getCountForSection(section);
                for (int card = 0; card < cardCount; card++) {
                    layout.addView(mAdapter.bindItemView(section, card, null, this));
                }
            }
        }

        // Asks for a new layout pass now that the children have changed.
        requestLayout();
    }

    /**
     * The adapter must not be null. It is registered and the list is rebuilt at once, so current
     * data shows without waiting for a change notification.
     */
    public void setAdapter(UserListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        adapter.registerDataSetObserver(mObserver);
        onDataSetChanged();
    }

    /**
     * The list leaves the window only with its screen, which is then gone, so the adapter lets go
     * of it here.
     */
    @Override
    protected void onDetachedFromWindow() {
        // The null check covers a view that is detached before any adapter was set.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        super.onDetachedFromWindow();
    }
}
