/*
 * Adds nothing to FragmentAdapter; it serves the given fragments, one per page, under its own
 * name.
 */
package com.obvatro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The tabs of the home screen and of the record screens, one fragment each.
 */
public class MyPagerAdapter extends FragmentAdapter {

    public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }
}
