/*
 * Serves fragments and their tab titles to a ViewPager by the same index. getCount treats a null
 * fragment list as zero pages, and getPageTitle returns null for any position that the titles list
 * is missing or too short to cover.
 */
package com.galbedex.sm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的分页：一组 Fragment 和对应的标签标题（与 TabLayout.setupWithViewPager 一起使用）。
 */
public class FragmentTabAdapter extends FragmentPagerAdapter {

    private final List<? extends Fragment> fragments;
    private final List<String> titles;

    public FragmentTabAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
