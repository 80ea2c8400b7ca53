/*
 * Day bean wrapping a non-null Date. The constructor always marks the day as in the current month,
 * and marks it both today and selected exactly when istoday is true.
 */
package com.dalmenia.chinesecalendar.bean;

import android.support.annotation.NonNull;

import java.util.Date;

public class CalendarDay extends CalendarJson
{
    @NonNull
    private final Date mDate;
    /** No caller disables a day yet, so every day stays enabled. */
    private boolean disabled;
    public CalendarDay(@NonNull Date date,boolean istoday)
    {
        mDate=date;
        setToday(istoday);
        setCurrentMonth(true);
        setSelected(istoday);
    }

    public @NonNull Date getDate() {
        return mDate;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
