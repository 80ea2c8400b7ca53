/*
 * Each method builds a new SimpleDateFormat with the China locale on every call, so no formatter
 * is shared between threads. The patterns cover a day date, a millisecond stamp and
 * minute-precision times.
 */
package com.galbedex.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间的文字格式：日期、上传文件名用的紧凑时间串、以及列表中显示的时间。
 */
public class Formater {

    /** "2017-05-08" */
    public static String formatAsDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** 当前时间的紧凑形式，如 "20170508143005123"，用于生成不重复的文件名。 */
    public static String formatAsNumbShort() {
        return formatAsTimeShort(new Date());
    }

    public static String formatAsTimeShort(Date date) {
        // Millisecond precision only: two calls within the same millisecond return the same
        // string.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(date);
    }

    /** 当前时间，如 "2017-05-08 14:30:05"。 */
    public static String returnNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * 把 "yyyy-MM-dd HH:mm(:ss)" 的时间整理成显示用的 "yyyy-MM-dd HH:mm"。
     *
     * @throws ParseException 时间不是这种格式时
     */
    public static String returnTime(String time) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        // parse stops after the minutes and ignores the rest, so "2017-05-08 14:30:05" becomes
        // "2017-05-08 14:30".
        return format.format(format.parse(time));
    }
}
