/*
 * The constructor turns a Gregorian date into a day count from 1900-01-31, then walks LUNAR_INFO
 * year by year and month by month, subtracting lengths until the remainder fits. lunarToSolar runs
 * the same sums forward and adds them to that base day. Both directions read the table only
 * through yearDays, leapMonth, leapDays and monthDays, and both place a leap month right after the
 * regular month with the same number. monthName, dayName and toString build display text, and
 * isSameDay is a separate date helper.
 */
package com.dalmenia.chinesecalendar.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 公历转农历（1900-2100 年）。按农历年表逐年、逐月扣除天数：年表每项的 4-15 位标出 1-12 月是大月(30 天)
 * 还是小月(29 天)，低 4 位是闰几月（0 为无闰月），第 16 位为 1 时闰月是大月。农历 1900 年正月初一为公历 1900-01-31。
 * toString() 给出日历格子里的农历文字：初一显示月份（如“五月”“闰四月”），其余日子显示日（如“初八”“廿三”）。
 */
public class LunarUtil {

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    /**
     * Indexed by year - MIN_YEAR, so a year outside MIN_YEAR..MAX_YEAR given to the helpers below
     * indexes outside the array.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900-1909
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910-1919
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920-1929
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930-1939
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940-1949
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950-1959
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960-1969
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970-1979
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980-1989
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990-1999
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000-2009
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010-2019
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020-2029
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030-2039
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040-2049
            // 2057: the new moon of 09-28/29 falls about 36 s after Beijing midnight (JPL-based
            // ephemeris, ΔT ≈ 77 s), so 八月 has 30 days and 九月 begins on 09-29.
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050-2059
            0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060-2069
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070-2079
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080-2089
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090-2099
            0x0d520                                                                                    // 2100
    };

    /**
     * Indexed by month - 1, so monthName needs a month from 1 to 12.
     */
    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    /**
     * Indexed by day / 10: 0 for days 1-9, 1 for 11-19 and 2 for 21-29.
     */
    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};
    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /**
     * Turns UTC midnight millis into whole days; UTC has no daylight-saving shifts, so each
     * midnight is an exact multiple.
     */
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /** 公历 1900-01-31（农历 1900 年正月初一）从纪元起的天数。 */
    private static final long BASE_EPOCH_DAY = epochDay(1900, 1, 31);

    /**
     * year, month, day and leap are set only by the constructor and never change afterwards.
     */
    private int year;
    private int month;
    private int day;
    private boolean leap;

    /**
     * @param calendar 公历日期（只看年、月、日），须在 1900-01-31 至 2100 年底之间
     */
    public LunarUtil(Calendar calendar) {
        // Only year, month and day are read, so the calendar's time zone and time of day have no
        // effect; for example, 1900-02-01 gives offset 1.
        long offset = epochDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)) - BASE_EPOCH_DAY;
        if (offset < 0) {
            throw new IllegalArgumentException("农历只支持 1900-01-31 以后的日期");
        }
        // Subtracts whole lunar years; when the loop stops, offset is the 0-based day index within
        // year y.
        int y = MIN_YEAR;
        int daysOfYear;
        while (y <= MAX_YEAR && offset >= (daysOfYear = yearDays(y))) {
            offset -= daysOfYear;
            y++;
        }
        // Reached when offset lies beyond the last day of MAX_YEAR.
        if (y > MAX_YEAR) {
            throw new IllegalArgumentException("农历只支持到 2100 年");
        }
        // Months are walked in calendar order, with the leap month, when there is one, right after
        // its regular month; isLeap marks that the current step is that leap month.
        int leapMonth = leapMonth(y);
        boolean isLeap = false;
        int m = 1;
        while (true) {
            int daysOfMonth = isLeap ? leapDays(y) : monthDays(y, m);
            if (offset < daysOfMonth) {
                break;
            }
            offset -= daysOfMonth;
            if (isLeap) {
                isLeap = false;
                m++;
            } else if (m == leapMonth) {
                isLeap = true;
            } else {
                m++;
            }
        }
        this.year = y;
        this.month = m;
        // offset counts from 0, while the day counts from 1.
        this.day = (int) offset + 1;
        this.leap = isLeap;
    }

    /** 农历年（按公历纪年，如 1990）。 */
    public int getYear() {
        return year;
    }

    /** 农历月，1-12。 */
    public int getMonth() {
        return month;
    }

    /** 农历日，1-30。 */
    public int getDay() {
        return day;
    }

    /** 是否闰月。 */
    public boolean isLeap() {
        return leap;
    }

    /**
     * 农历日期转公历：农历 year 年 month 月（leap 为闰月）day 日对应的公历日期。
     */
    public static Calendar lunarToSolar(int year, int month, int day, boolean leap) {
        // offset counts days from 1900-01-31; year must be within MIN_YEAR..MAX_YEAR, because the
        // helpers index the table with it.
        long offset = 0;
        for (int y = MIN_YEAR; y < year; y++) {
            offset += yearDays(y);
        }
        int leapMonth = leapMonth(year);
        // Adds each month before month, plus the leap month whenever it falls among them; for
        // example, month 6 in a year with leap month 4 adds months 1-5 and leap 4.
        for (int m = 1; m < month; m++) {
            offset += monthDays(year, m);
            if (m == leapMonth) {
                offset += leapDays(year);
            }
        }
        // A leap month follows its regular month, so that month's length is added as well; leap is
        // ignored when month is not this year's leap month.
        if (leap && month == leapMonth) {
            offset += monthDays(year, month);
        }
        offset += day - 1;
        // The day count becomes a date in UTC, then only its year, month and day are copied into a
        // default-zone calendar, so the result is local midnight of that date.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        calendar.setTimeInMillis((BASE_EPOCH_DAY + offset) * DAY_MILLIS);
        Calendar result = Calendar.getInstance();
        result.clear();
        result.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        return result;
    }

    /** 农历月份名，如“正”“闰四”“腊”（不含“月”字）。 */
    public static String monthName(int month, boolean leap) {
        return (leap ? "闰" : "") + MONTH_NAMES[month - 1];
    }

    /** 农历日名，如“初一”“十五”“廿三”“三十”。 */
    public static String dayName(int day) {
        // Special cases are needed because the formula below would give 十十 for 10 and 廿十 for 20;
        // day 23 gives DAY_TENS[2] + DAY_UNITS[2] = 廿三.
        if (day == 10) {
            return "初十";
        } else if (day == 20) {
            return "二十";
        } else if (day == 30) {
            return "三十";
        }
        return DAY_TENS[day / 10] + DAY_UNITS[(day - 1) % 10];
    }

    /**
     * 日历格子里的农历文字：初一显示月份，其余显示日。
     */
    @Override
    public String toString() {
        return day == 1 ? monthName(month, leap) + "月" : dayName(day);
    }

    /** 两个时间是否在同一天（按本地时区）。 */
    public static boolean isSameDay(Date date1, Date date2) {
        // If either date is null the result is false; both dates are read in the default time
        // zone, so two instants can match in one zone but not in another.
        if (date1 == null || date2 == null) {
            return false;
        }
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(date2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Counts whole days from 1970-01-01; month is 1-based here and is converted to Calendar's
     * 0-based month; dates before 1970 give negative values, which still subtract correctly.
     */
    private static long epochDay(int year, int month, int day) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(year, month - 1, day);
        return utc.getTimeInMillis() / DAY_MILLIS;
    }

    private static int yearDays(int year) {
        // 348 is 12 × 29; bit runs from 0x8000 down to 0x10, the same twelve masks monthDays uses,
        // and each set bit adds one 30-day month before the leap month's length is added.
        int sum = 348;
        for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
            if ((LUNAR_INFO[year - MIN_YEAR] & bit) != 0) {
                sum++;
            }
        }
        return sum + leapDays(year);
    }

    private static int leapMonth(int year) {
        // The low four bits; 0 means the year has no leap month.
        return LUNAR_INFO[year - MIN_YEAR] & 0xf;
    }

    private static int leapDays(int year) {
        // Returning 0 lets yearDays add the leap length unconditionally.
        if (leapMonth(year) == 0) {
            return 0;
        }
        return (LUNAR_INFO[year - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    private static int monthDays(int year, int month) {
        // Month 1 tests 0x8000 and month 12 tests 0x10; a set bit means 30 days.
        return (LUNAR_INFO[year - MIN_YEAR] & (0x10000 >> month)) != 0 ? 30 : 29;
    }
}
