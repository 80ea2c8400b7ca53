/*
 * Holds one date in both calendars. The constructor fills the lunar year, month, day and leap flag
 * plus a solar Calendar, converting through LunarUtil whichever side was not given, and the
 * getters format those fields without converting again. getChinaTime and getNowTime take hour and
 * minute as arguments because the stored date has no time of day. convertWeekByDate is static and
 * uses no instance state.
 */
package com.galbedex.base.util;

import com.dalmenia.chinesecalendar.util.LunarUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 一个生日的农历与公历两种写法：农历的干支年、月、日和时辰，公历的年、月、日、时间和星期。
 */
public class LunarTransform {

    private static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    private static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private final int lunarYear;
    private final int lunarMonth;
    private final int lunarDay;
    private final boolean lunarLeap;
    private final Calendar solar;

    /**
     * @param isLunar true 时 year/month/day 是农历日期（非闰月），false 时是公历日期；month 为 1-12
     */
    public LunarTransform(int year, int month, int day, boolean isLunar) {
        if (isLunar) {
            lunarYear = year;
            lunarMonth = month;
            lunarDay = day;
            lunarLeap = false;
            // Lunar input is always treated as a non-leap month, so a leap month cannot be entered
            // through this branch.
            solar = LunarUtil.lunarToSolar(year, month, day, false);
        } else {
            solar = Calendar.getInstance();
            // clear() drops the current time, so the Calendar holds midnight of the given date;
            // month is shifted to Calendar's zero-based months.
            solar.clear();
            solar.set(year, month - 1, day);
            LunarUtil lunar = new LunarUtil(solar);
            lunarYear = lunar.getYear();
            lunarMonth = lunar.getMonth();
            lunarDay = lunar.getDay();
            lunarLeap = lunar.isLeap();
        }
    }

    /** 农历年的干支，如“庚午”（1990 年）。 */
    public String getChinaYearStrs() {
        // Worked example for 1990: index is 1986, 1986 % 10 = 6 picks 庚 and 1986 % 12 = 6 picks 午.
        int index = lunarYear - 4;
        return GAN[index % 10] + ZHI[index % 12];
    }

    /** 农历月，如“正”“闰四”“腊”（不含“月”字）。 */
    public String getChinaMonthStrs() {
        return LunarUtil.monthName(lunarMonth, lunarLeap);
    }

    /** 农历日，如“初八”。 */
    public String getChinaDayStrings() {
        return LunarUtil.dayName(lunarDay);
    }

    /** 时辰：23-1 点子时，1-3 点丑时……21-23 点亥时。 */
    public String getChinaTime(int hour) {
        // Each branch spans two hours starting at an odd hour, so adding one and halving maps 23
        // and 0 to 0 (子), 1 and 2 to 1 (丑), and 22 to 11 (亥).
        return ZHI[((hour + 1) / 2) % 12] + "时";
    }

    public int getNowYears() {
        return solar.get(Calendar.YEAR);
    }

    public int getNowMonths() {
        return solar.get(Calendar.MONTH) + 1;
    }

    public int getNowDays() {
        return solar.get(Calendar.DAY_OF_MONTH);
    }

    /** 公历时间，如 " 08:30"。 */
    public String getNowTime(int hour, int minute) {
        return String.format(Locale.CHINA, " %02d:%02d", hour, minute);
    }

    /** 公历日期是星期几，如“星期六”。 */
    public String getWeek() {
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, which matches WEEK's order once one is
        // subtracted.
        return WEEK[solar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 日期所在的一周（周一至周日），如 "(03月04日-03月10日)"。
     */
    public static String convertWeekByDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // 周日算作本周最后一天
        calendar.add(Calendar.DATE, dayOfWeek == Calendar.SUNDAY ? -6 : Calendar.MONDAY - dayOfWeek);
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.CHINA);
        String begin = format.format(calendar.getTime());
        calendar.add(Calendar.DATE, 6);
        return "(" + begin + "-" + format.format(calendar.getTime()) + ")";
    }
}
