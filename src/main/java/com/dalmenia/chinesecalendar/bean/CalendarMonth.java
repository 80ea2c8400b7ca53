package com.dalmenia.chinesecalendar.bean;

import android.support.annotation.NonNull;

import java.util.Calendar;

public class CalendarMonth extends CalendarJson
{
    @NonNull
    private final Calendar mCalendar;
    /**
     * Only the today flag is set here; current and selected stay false.
     */
    public CalendarMonth(@NonNull Calendar month,boolean istoday)
    {
        mCalendar=month;
        setToday(istoday);
    }
    public @NonNull Calendar getCalendar()
    {
        return mCalendar;
    }

    /**
     * createMonth passes "today is the 1st of its month" as the constructor's today flag.
     */
    public boolean isFirstDayOfMonth()
    {
        return isToday();
    }
}
