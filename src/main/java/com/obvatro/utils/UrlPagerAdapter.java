/*
 * Builds a zoomable image page for each address, only when the ViewPager asks for that position.
 * Each live page goes into a list. A page starts loading its image as soon as its address is set.
 * destroyItem cancels that load and drops the page when it leaves the pager's range. ondestroy
 * does the same for every page still alive, so the screen that owns the adapter should call it
 * when it closes.
 */
package com.obvatro.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * One UrlTouchImageView per image address, for GalleryViewPager. The tap and long-press listener
 * is handed to every page.
 */
public class UrlPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> urls;
    private TouchImageView.Onclick onclick;
    /** The pages now built, so ondestroy can stop their loads. */
    private List<UrlTouchImageView> pages = new ArrayList<>();

    public UrlPagerAdapter(Context context, List<String> urls, TouchImageView.Onclick onclick) {
        this.context = context;
        this.urls = urls;
        this.onclick = onclick;
    }

    @Override
    public int getCount() {
        // A null address list gives an empty pager instead of a NullPointerException.
        return urls == null ? 0 : urls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a view matches its key only
        // by identity.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UrlTouchImageView page = new UrlTouchImageView(context);
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        page.setOnclick(onclick);
        page.setUrl(urls.get(position));
        container.addView(page);
        pages.add(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        UrlTouchImageView page = (UrlTouchImageView) object;
        // The load is cancelled before the view is removed, so a load that finishes late is not
        // delivered to a page that is gone.
        ImageLoader.getInstance().cancelDisplayTask(page.getImageView());
        container.removeView(page);
        pages.remove(page);
    }

    /**
     * Stops the loads still running and lets go of the pages and the listener.
     */
    public void ondestroy() {
        for (UrlTouchImageView page : pages) {
            ImageLoader.getInstance().cancelDisplayTask(page.getImageView());
        }
        pages.clear();
        onclick = null;
    }
}
