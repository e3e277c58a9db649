/*
 * Stand-in for zakariya's StickyHeaders library (org.zakariya.stickyheaders), which no registry
 * here serves: only the members this project calls.
 */
package org.zakariya.stickyheaders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A RecyclerView adapter over sections: each section is an optional header row, its items, and an
 * optional footer row, laid out one after another in adapter positions. Subclasses describe the
 * sections and make and bind the header and item view holders; this class maps adapter positions
 * to sections and items and back. The header/item type arguments are always 0: this stand-in has
 * no per-section view types.
 */
public abstract class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    private static final int ROW_HEADER = 0;
    private static final int ROW_ITEM = 1;
    private static final int ROW_FOOTER = 2;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public abstract boolean doesSectionHaveHeader(int sectionIndex);

    public abstract boolean doesSectionHaveFooter(int sectionIndex);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType);

    // ---- notifications: the data has already changed; these name the rows that changed

    public void notifySectionInserted(int sectionIndex) {
        notifyItemRangeInserted(getSectionStart(sectionIndex), getSectionRowCount(sectionIndex));
    }

    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    public void notifySectionItemChanged(int sectionIndex, int itemIndex) {
        notifyItemChanged(getItemAdapterPosition(sectionIndex, itemIndex));
    }

    public void notifySectionItemInserted(int sectionIndex, int itemIndex) {
        notifyItemInserted(getItemAdapterPosition(sectionIndex, itemIndex));
    }

    public void notifySectionItemRemoved(int sectionIndex, int itemIndex) {
        notifyItemRemoved(getItemAdapterPosition(sectionIndex, itemIndex));
    }

    // ---- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        int count = 0;
        int sections = getNumberOfSections();
        for (int s = 0; s < sections; s++) {
            count += getSectionRowCount(s);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1];
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ROW_HEADER:
                return onCreateHeaderViewHolder(parent, 0);
            case ROW_ITEM:
                return onCreateItemViewHolder(parent, 0);
            default:
                throw new UnsupportedOperationException("this stand-in makes no footer view holders");
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        int[] row = locate(position);
        if (row[1] == ROW_HEADER) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, row[0], 0);
        } else if (row[1] == ROW_ITEM) {
            onBindItemViewHolder((ItemViewHolder) holder, row[0], row[2], 0);
        }
    }

    // ---- position mapping

    private int getSectionRowCount(int sectionIndex) {
        return (doesSectionHaveHeader(sectionIndex) ? 1 : 0)
                + getNumberOfItemsInSection(sectionIndex)
                + (doesSectionHaveFooter(sectionIndex) ? 1 : 0);
    }

    private int getSectionStart(int sectionIndex) {
        int position = 0;
        for (int s = 0; s < sectionIndex; s++) {
            position += getSectionRowCount(s);
        }
        return position;
    }

    private int getItemAdapterPosition(int sectionIndex, int itemIndex) {
        return getSectionStart(sectionIndex) + (doesSectionHaveHeader(sectionIndex) ? 1 : 0) + itemIndex;
    }

    /**
     * @return {section, row kind, item index (-1 for a header or footer)} of an adapter position
     */
    private int[] locate(int position) {
        int rest = position;
        int sections = getNumberOfSections();
        for (int s = 0; s < sections; s++) {
            boolean header = doesSectionHaveHeader(s);
            int items = getNumberOfItemsInSection(s);
            int rows = (header ? 1 : 0) + items + (doesSectionHaveFooter(s) ? 1 : 0);
            if (rest < rows) {
                if (header) {
                    if (rest == 0) {
                        return new int[]{s, ROW_HEADER, -1};
                    }
                    rest--;
                }
                if (rest < items) {
                    return new int[]{s, ROW_ITEM, rest};
                }
                return new int[]{s, ROW_FOOTER, -1};
            }
            rest -= rows;
        }
        throw new IndexOutOfBoundsException("adapter position " + position + " of " + getItemCount());
    }
}
