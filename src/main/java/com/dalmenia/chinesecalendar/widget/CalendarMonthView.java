/*
 * Month header that hosts a CalendarViewPager of calendar page fragments and keeps the enclosing
 * CalendarLayout's limits in step with the shown page. setSupportFragmentManager must be called
 * first, since it creates the pager and adapter that resetToCenter, updatePagingEnabled and
 * getCurrentFragment dereference. On page selection, the fragment's grid height becomes the pager
 * height and CalendarLayout's original height, and its two offsets become CalendarLayout's
 * collapse limits. A date tap forwards the date to the registered listener, then re-applies the
 * current page's offsets.
 */
package com.dalmenia.chinesecalendar.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.dalmenia.chinesecalendar.R;
import com.dalmenia.chinesecalendar.util.DensityUtil;
import com.dalmenia.chinesecalendar.adapter.CalendarPageFragment;
import com.dalmenia.chinesecalendar.adapter.CalendarPagerAdapter;

import java.util.Date;

public class CalendarMonthView extends LinearLayout implements ViewPager.OnPageChangeListener
{
    private CalendarViewPager viewPager;
    private CalendarPagerAdapter adapter;
    private CalendarLayout parentLayout;
    /**
     * The pager starts on this page index, and resetToCenter returns to it.
     */
    public static final int CENTER_PAGE = 500;
    /**
     * Index of the page last reported by onPageSelected or set by resetToCenter; 0 until then.
     */
    private int selectedPage;
    private Context context;
    private DateSelectListener dateSelectListener;
    public CalendarMonthView(Context context)
    {
        super(context);
        initView(context);
    }

    public CalendarMonthView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public CalendarMonthView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    private void initView(Context context)
    {
        this.context=context;
        setBackgroundColor(getResources().getColor(android.R.color.white));
        this.setMinimumHeight(DensityUtil.dpToPx(context,140));
        setOrientation(LinearLayout.VERTICAL);
        // The parent is not known in the constructor, so the search for the enclosing
        // CalendarLayout waits for a queued run after attach, and hands the result to the adapter
        // if one exists by then.
        post(new Runnable() {
            @Override
            public void run() {
                if (parentLayout == null) {
                    parentLayout = findCalendarLayout(getParent());
                    if (adapter != null) {
                        adapter.setCalendarLayout(parentLayout);
                    }
                }
            }
        });
    }
    public void setSupportFragmentManager(FragmentManager fm)
    {
        viewPager = new CalendarViewPager(context);
        // A fixed 600 px height holds until onPageSelected applies the page's grid height.
        viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        // The pages are fragments added through fm, and fragments need a container view with an
        // id.
        viewPager.setId(R.id.basic);
        viewPager.addOnPageChangeListener(this);
        adapter= new CalendarPagerAdapter(fm);
        adapter.setDateSelectedListener(new DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                if(dateSelectListener!=null)
                    dateSelectListener.onDateSelected(date);
                // After the outer listener runs, the offsets of the page at selectedPage are
                // pushed to CalendarLayout, which is skipped until findCalendarLayout has found
                // one.
                CalendarPageFragment fragment = (CalendarPageFragment) adapter.instantiateItem(viewPager, selectedPage);
                if (parentLayout != null) {
                    int headerHeight = fragment.getInsertHeight();
                    int collapsedHeight = fragment.getPinnedHeight();
                    parentLayout.setOffsets(headerHeight, collapsedHeight);
                }
            }
        });
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(CENTER_PAGE);
        removeAllViews();
        addView(viewPager);
    }
    public int getSelectPageNum()
    {
        return selectedPage;
    }
    public void resetToCenter()
    {
        viewPager.setCurrentItem(CENTER_PAGE);
        selectedPage=CENTER_PAGE;
    }
    public CalendarViewPager getViewPager()
    {
        return  viewPager;
    }
    /**
     * Walks up the parent chain recursively and returns the nearest CalendarLayout, or null once
     * it passes the root without finding one.
     */
    private CalendarLayout findCalendarLayout(ViewParent parentLayout) {
        if (parentLayout != null) {
            if (parentLayout instanceof CalendarLayout) {
                return (CalendarLayout) parentLayout;
            } else {
                return findCalendarLayout(parentLayout.getParent());
            }
        }
        return null;
    }
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        Log.d("page","page选择:"+i);
        // Re-selecting the current index does nothing, so heights are applied once per page
        // change.
        if(selectedPage!=i)
        {
            selectedPage=i;
            final CalendarPageFragment fragment = (CalendarPageFragment) adapter.instantiateItem(viewPager, i);
            // A grid height of 0 is treated as not ready: the same updates run later from a post
            // on the pager, reading the height again then.
            if(fragment.getGridHeight()==0)
            {
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        viewPager.getLayoutParams().height=fragment.getGridHeight();
                        viewPager.requestLayout();
                        if(parentLayout!=null)
                        {
                            parentLayout.setOriginalHeight(fragment.getGridHeight());
                            parentLayout.setOffsets(fragment.getInsertHeight(), fragment.getPinnedHeight());
                        }
                    }
                });
            }
            else
            {
                if(parentLayout!=null)
                {
                    // setOriginalHeight resets CalendarLayout to fully expanded at the new height
                    // before the new limits are set.
                    parentLayout.setOriginalHeight(fragment.getGridHeight());
                    parentLayout.setOffsets(fragment.getInsertHeight(), fragment.getPinnedHeight());
                }
                viewPager.getLayoutParams().height=fragment.getGridHeight();
                viewPager.requestLayout();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public void setOnItemSelectedListener(DateSelectListener listener)
    {
        dateSelectListener=listener;
    }

    public void updatePagingEnabled(int state) {
        // Swiping between months is allowed only for state 1, expanded or partly expanded;
        // CalendarLayout passes 0 when fully collapsed.
        viewPager.setPagingEnabled(state == 1);
    }

    public boolean isExpanded()
    {
        return false;
    }
    public CalendarPageFragment getCurrentFragment()
    {
        return (CalendarPageFragment) adapter.instantiateItem(viewPager, selectedPage);
    }
    public interface DateSelectListener
    {
        void onDateSelected(Date date);
    }
}
