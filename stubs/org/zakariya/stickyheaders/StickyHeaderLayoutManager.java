/*
 * Stand-in for zakariya's StickyHeaders library (org.zakariya.stickyheaders), which no registry
 * here serves: only the members this project calls.
 */
package org.zakariya.stickyheaders;

import android.support.v7.widget.LinearLayoutManager;

/**
 * Lays a SectioningAdapter's rows out in a vertical list. Headers scroll with their sections here;
 * they do not stick to the top.
 */
public class StickyHeaderLayoutManager extends LinearLayoutManager {

    public StickyHeaderLayoutManager() {
        // LinearLayoutManager keeps no reference to the context.
        super(null, VERTICAL, false);
    }
}
