/*
 * Pages calendar fragments over a fixed 1000 positions, each built from its position and the user
 * given at construction.
 */
package com.galbedex.sm.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.galbedex.base.dao.entity.UserSystem;
import com.galbedex.sm.ui.views.home.CalendarFragment;

public class HomeFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private UserSystem user;

    public HomeFragmentPagerAdapter(FragmentManager fm, UserSystem user) {
        super(fm);
        this.user = user;
    }

    @Override
    public Fragment getItem(int position) {
        return CalendarFragment.newInstance(position, user);
    }

    @Override
    public int getCount() {
        // Fixed page count, so valid positions run from 0 to 999.
        return 1000;
    }
}
