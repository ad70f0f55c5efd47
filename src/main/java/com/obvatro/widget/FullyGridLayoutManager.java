/*
 * A GridLayoutManager with auto-measure turned on, so a wrap-content RecyclerView grows to hold
 * every row. Vertical scrolling is switched off, so vertical drags go to the scroll container
 * around it.
 */
package com.obvatro.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that lays out all its rows at their full height (the RecyclerView wraps its content)
 * and leaves scrolling to the page around it, for image grids inside a ScrollView.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
        setAutoMeasureEnabled(true);
    }

    @Override
    public boolean canScrollVertically() {
        // Always false, so the RecyclerView never scrolls vertically itself; horizontal scrolling
        // keeps the behaviour of the base class.
        return false;
    }
}
