/*
 * JudgeByTime compares the day with that month's start day: before it gives the month's own entry,
 * and from it on gives the next entry. Example: month 1, day 25 gives 25 ≥ 20, so
 * CONSTELLATIONS[1]. The thirteenth entry lets December from day 22 wrap to the first sign.
 */
package com.galbedex.base.util;

/**
 * 按公历生日求星座。
 */
public class ConstellationUtil {

    /** 每个月中，这一天起进入下一个星座。 */
    private static final int[] START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
    /** 每月 1 日所在的星座，1 月起。 */
    private static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

    /**
     * @param month 1-12
     * @param day   1-31
     */
    public static String JudgeByTime(int month, int day) {
        return day < START_DAYS[month - 1] ? CONSTELLATIONS[month - 1] : CONSTELLATIONS[month];
    }
}
