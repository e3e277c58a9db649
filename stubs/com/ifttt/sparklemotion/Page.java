/*
 * Stand-in for the SparkleMotion library (com.ifttt:sparklemotion), which no registry here serves:
 * only the members this project calls.
 */
package com.ifttt.sparklemotion;

/**
 * A range of ViewPager pages, both ends included. An animation on a page runs while the pager
 * scrolls from that page to the next one; a decor shows from its first page until the pager rests
 * on the page after its last one.
 */
public class Page {

    final int start;
    final int end;

    private Page(int start, int end) {
        if (start < 0 || end < start) {
            throw new IllegalArgumentException("bad page range " + start + ".." + end);
        }
        this.start = start;
        this.end = end;
    }

    public static Page pageRange(int start, int end) {
        return new Page(start, end);
    }

    public static Page singlePage(int page) {
        return new Page(page, page);
    }

    /**
     * How many pages the given pager position lies outside this range, 0 inside it.
     */
    int distanceFrom(int position) {
        if (position < start) {
            return start - position;
        }
        if (position > end) {
            return position - end;
        }
        return 0;
    }
}
