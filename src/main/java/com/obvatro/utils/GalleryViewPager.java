/*
 * Behaves as a plain ViewPager, except that an IllegalArgumentException from its touch handling is
 * caught and the event is treated as not handled.
 */
package com.obvatro.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览的ViewPager. A zoomed TouchImageView scrolls itself sideways (canScrollHorizontally), so
 * the pager turns the page only at the image's edge. A pinch can hand the pager a pointer it never
 * saw go down; those events are dropped instead of crashing.
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False lets the event continue to the page instead of being taken by the pager.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // False reports the event as unconsumed.
            return false;
        }
    }
}
