package com.branoro.air.ui.component.page.bean;

import java.util.List;

/**
 * One page of a paged cloud list.
 */
public class PageData<T> {

    private int page;
    private List<T> list;
    /**
     * Pagers read this to decide whether asking for the next page makes sense.
     */
    private boolean nextPage;

    /** Starts at 1. */
    public int getPage() {
        return page;
    }

    public List<T> getList() {
        return list;
    }

    /** Whether a page follows this one. */
    public boolean isNextPage() {
        return nextPage;
    }
}
