/*
 * Adapts a StickyListHeadersListView to ListViewAnimations' ListViewWrapper so that library can
 * drive a list with sticky headers. Most calls go straight to the sticky list. Child lookup and
 * child count use the wrapped inner list instead, so their indexes refer to that list's children.
 */
package io.drarino.tokui.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StickyListDelegate implements com.nhaarman.listviewanimations.util.ListViewWrapper
{
    private final StickyListHeadersListView stickyList;

    public StickyListDelegate(StickyListHeadersListView stickyList)
    {
        this.stickyList = stickyList;
    }

    @Override
    public int getPositionForView(View view)
    {
        return stickyList.getPositionForView(view);
    }

    @Override
    public View getChildAt(int position)
    {
        return stickyList.getWrappedList().getChildAt(position);
    }

    @Override
    public void smoothScrollBy(int position, int offset)
    {
        stickyList.smoothScrollBy(position, offset);
    }

    @Override
    public int getChildCount()
    {
        return stickyList.getWrappedList().getChildCount();
    }

    @Override
    public int getHeaderViewsCount()
    {
        int n = 0;

        // The field is declared with this type, so the instanceof check fails only when it is
        // null, and 0 is returned in that case.
        if (stickyList instanceof StickyListHeadersListView) {
            n = stickyList.getHeaderViewsCount();
        }

        return n;
    }

    @Override
    public ViewGroup getListView()
    {
        // This returns the sticky container, not the inner list that getChildAt and getChildCount
        // read from.
        return getStickyList();
    }

    @Override
    public int getFirstVisiblePosition()
    {
        return stickyList.getFirstVisiblePosition();
    }

    @Override
    public int getLastVisiblePosition()
    {
        return stickyList.getLastVisiblePosition();
    }

    @Override
    public int getCount()
    {
        return stickyList.getCount();
    }

    @Override
    public ListAdapter getAdapter()
    {
        return stickyList.getAdapter();
    }

    public StickyListHeadersListView getStickyList()
    {
        return stickyList;
    }
}
