package io.drarino.tokui.util;

import android.view.View;
import android.view.ViewGroup;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class StickyListDelegate implements com.c.a.b.c_2
{
    private final StickyListHeadersListView stickyList;

    public StickyListDelegate(StickyListHeadersListView stickyList)
    {
        this.stickyList = stickyList;
    }

    @Override
    public int a(View view)
    {
        return stickyList.a(view);
    }

    @Override
    public View a(int position)
    {
        // position indexes the list's attached child views, as getChildAt does.
        return stickyList.getChildAt(position);
    }

    @Override
    public void a(int position, int offset)
    {
        stickyList.a(position, offset);
    }

    @Override
    public int b_()
    {
        return stickyList.getChildCount();
    }

    @Override
    public int c()
    {
        // Returns 0 when stickyList is null, since instanceof is false for null.
        int n = 0;

        if (stickyList instanceof StickyListHeadersListView) {
            n = stickyList.getHeaderViewsCount();
        }

        return n;
    }

    @Override
    public ViewGroup d()
    {
        // Returns the wrapped list itself as the ViewGroup.
        return getStickyList();
    }

    public StickyListHeadersListView getStickyList()
    {
        return stickyList;
    }
}
