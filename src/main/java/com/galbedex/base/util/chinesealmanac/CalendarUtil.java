/*
 * Converts a solar Calendar to lunar year, month and day once in the constructor through LunarUtil
 * and exposes them read-only. LunarUtil's leap flag is not kept, so a leap month reads the same as
 * its ordinary month.
 */
package com.galbedex.base.util.chinesealmanac;

import com.dalmenia.chinesecalendar.util.LunarUtil;

import java.util.Calendar;

/**
 * 公历日期对应的农历年、月、日（闰月按所闰的月份计）。
 */
public class CalendarUtil {

    private final int mLuchYear;
    private final int mLuchMonth;
    private final int mLuchDay;

    public CalendarUtil(Calendar calendar) {
        LunarUtil lunar = new LunarUtil(calendar);
        mLuchYear = lunar.getYear();
        mLuchMonth = lunar.getMonth();
        mLuchDay = lunar.getDay();
    }

    public int getmLuchYear() {
        return mLuchYear;
    }

    public int getmLuchMonth() {
        return mLuchMonth;
    }

    public int getmLuchDay() {
        return mLuchDay;
    }
}
