package com.galbedex.base.dao.entity;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A month page of the sign-in calendar: midnight of its first day, whether that day is today,
 * and whether the page is the current month.
 */
public class CalendarMonth implements Serializable {
    private static final long serialVersionUID = 1L;

    private Calendar mCalendar;

    private boolean today;

    private boolean current;

    public Calendar getmCalendar() {
        return mCalendar;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public CalendarMonth(Calendar mCalendar, boolean today) {
        this.mCalendar = mCalendar;
        this.today = today;
    }
}
