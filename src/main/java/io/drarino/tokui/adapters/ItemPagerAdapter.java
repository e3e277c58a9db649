/*
 * Supplies pager pages from a list of PageItem objects. instantiateItem asks the item at a
 * position to build its view and tags that view with the item. destroyItem reads the tag back so
 * the same item can recycle the view before it leaves the container. The page object handed to the
 * pager is the view itself, which is why isViewFromObject compares by identity.
 */
package io.drarino.tokui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class ItemPagerAdapter extends PagerAdapter {
    public interface PageItem {
        View createView(ViewGroup parent, int pos);
        void recycleView(View view);
    }


    protected final ArrayList<PageItem> items;

    public ItemPagerAdapter(int size) {
        this.items = new ArrayList(size);
    }


    public void addItem(PageItem item) {
        addItem(item, true);
    }

    /**
     * Passing false lets several items be added before one notifyDataSetChanged call by the
     * caller.
     */
    public void addItem(PageItem item, boolean notify) {
        items.add(item);
        if ( notify ) notifyDataSetChanged();
    }

    /*
     * PagerAdapter methods
     */

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View    view = (View)object;
        PageItem pageItem = (PageItem)view.getTag();
        view.setTag(null);
        pageItem.recycleView(view);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PageItem    pageItem = items.get(position);
        View view = pageItem.createView(container, position);
        view.setTag(pageItem);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
