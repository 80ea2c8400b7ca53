package com.galbedex.base.util;

import com.galbedex.base.dao.entity.UserFriends;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * Orders fans by the first character of the user name, by the same rule as LetterSortComparator:
 * letters and Chinese characters (by their first pinyin reading), lower-cased, come before digits
 * and other characters. getUserName() must be non-empty.
 */
public class FansSortComparator implements Comparator<UserFriends> {

    private static final Pattern DIGIT = Pattern.compile("[0-9]*");
    private static final Pattern LETTER = Pattern.compile("[a-zA-Z]");
    private static final Pattern HAN = Pattern.compile("[\\u4e00-\\u9fa5]");

    @Override
    public int compare(UserFriends lhs, UserFriends rhs) {
        String s1 = lhs.getUserName().substring(0, 1);
        String s2 = rhs.getUserName().substring(0, 1);
        int s1Type = judgeType(s1);
        int s2Type = judgeType(s2);
        if (s1Type == 2) {
            s1 = pinyin(s1.charAt(0));
        }
        if (s2Type == 2) {
            s2 = pinyin(s2.charAt(0));
        }
        if ((s1Type == 3 || s1Type == 0) && (s2Type == 3 || s2Type == 0)) {
            return s1.compareTo(s2);
        } else if (s2Type == 3 || s2Type == 0) {
            return -1;
        } else if (s1Type == 3 || s1Type == 0) {
            return 1;
        }
        return s1.toLowerCase().compareTo(s2.toLowerCase());
    }

    private String pinyin(char c) {
        String[] strs = PinyinHelper.toHanyuPinyinStringArray(c);
        return strs != null ? strs[0] : String.valueOf(c);
    }

    /** 0 digit, 1 ASCII letter, 2 CJK ideograph, 3 anything else. */
    private int judgeType(String str) {
        if (DIGIT.matcher(str).matches()) {
            return 0;
        } else if (LETTER.matcher(str).matches()) {
            return 1;
        } else if (HAN.matcher(str).matches()) {
            return 2;
        }
        return 3;
    }
}
