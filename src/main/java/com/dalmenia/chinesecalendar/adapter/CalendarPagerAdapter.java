/*
 * Supplies the month pages of a ViewPager. It has 1000 positions, each a CalendarPageFragment
 * whose page index decides the month, so page 500 is the current month with up to 500 months on
 * either side. Each new fragment gets the listener and CalendarLayout that the adapter holds at
 * the moment getItem runs.
 */
package com.dalmenia.chinesecalendar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalmenia.chinesecalendar.widget.CalendarLayout;
import com.dalmenia.chinesecalendar.widget.CalendarMonthView;

public class CalendarPagerAdapter extends FragmentStatePagerAdapter {

    private CalendarMonthView.DateSelectListener dateSelectedListener;

    CalendarLayout calendarLayout;

    public CalendarPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        CalendarPageFragment calendarPageFragment = CalendarPageFragment.newInstance(position, dateSelectedListener);
        calendarPageFragment.setCalendarLayout(calendarLayout);
        return calendarPageFragment;
    }

    @Override
    public int getCount() {
        return 1000;
    }



    public void setDateSelectedListener(CalendarMonthView.DateSelectListener dateSelectedListener) {
        this.dateSelectedListener = dateSelectedListener;
    }


    public void setCalendarLayout(CalendarLayout calendarLayout) {
        this.calendarLayout = calendarLayout;
        notifyDataSetChanged();
    }
}
