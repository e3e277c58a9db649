/*
 * Stand-in for com.scroll.helper.RecyclerViewScrollHelper, an outside helper that no registry here
 * serves: only the members this project calls (its host interface; the project never builds the
 * helper itself).
 */
package com.scroll.helper;

import android.view.View;
import android.view.ViewGroup;

public class RecyclerViewScrollHelper {

    /**
     * What the helper asks of the view that hosts the scrolled items.
     */
    public interface HostInterface {
        ViewGroup getItemContainer();

        int getItemIndex(View view);

        View getItemView(int index);

        int getItemCount();

        int getItemOffset();

        void moveItem(int toIndex, int fromIndex);
    }
}
