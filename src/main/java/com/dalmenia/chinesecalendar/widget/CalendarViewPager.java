/*
 * ViewPager whose swiping can be switched off: while pagingEnabled is false it neither intercepts
 * nor handles touches, so drags go to other views. CalendarMonthView turns it off while
 * CalendarLayout is fully collapsed.
 */
package com.dalmenia.chinesecalendar.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CalendarViewPager extends ViewPager
{
    private boolean pagingEnabled = true;

    public CalendarViewPager(Context context) {
        super(context);
    }

    public CalendarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so the superclass sees no touch events at all while paging is
        // disabled.
        return this.pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
    public boolean isPagingEnabled() {
        return pagingEnabled;
    }
}
