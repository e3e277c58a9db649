/*
 * Base for view-based pagers: subclasses supply each page's view from getView, instantiateItem
 * adds it to the pager container and returns it as the page key, and destroyItem removes it again.
 */
package io.drarino.tokui.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbstractViewPagerAdapter extends PagerAdapter {

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    protected abstract View getView(int position, ViewGroup container);

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // A null view is returned as the key but never added to the container.
        View v = getView(position, container);
        if(v != null) {
            container.addView(v);
        }
        return v;
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
