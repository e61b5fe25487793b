/*
 * Serves pager pages straight from the list handed to the constructor: page n is element n and the
 * count is the list size. The list itself is kept, not copied, so later changes to it reach both
 * methods.
 */
package com.dji.tools.droplet.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dji.tools.droplet.app.BaseFragment;

import java.util.List;

/**
 * Pager pages taken from a fixed list of fragments, one page per fragment.
 */
public class MyFragmentPageAdapter extends FragmentPagerAdapter {

    private List<BaseFragment> fragments;

    public MyFragmentPageAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
