/*
 * Static helpers that share no state except one SecureRandom used by randomString. The three
 * validators return false for null instead of throwing, and md5 delegates to
 * MD5Util.hashKeyForDisk.
 */
package com.galbedex.base.util;

import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * 文字工具：判断服务器返回是否有内容、数字解析、手机号/身份证/姓名校验、MD5、
 * 随机串、去除 emoji，以及显示或去除 HTML。
 */
public class StringUtils {

    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** 返回内容非 null、非空白，且不是文字 "null"。 */
    public static boolean HasData(String data) {
        // The trimmed comparison ignores case, so " NULL " and "\t" both count as no data.
        return data != null && data.trim().length() > 0 && !"null".equalsIgnoreCase(data.trim());
    }

    public static boolean hasDatas(String data) {
        return HasData(data);
    }

    /** 解析整数，为空或不是整数时返回 defaultValue。 */
    public static int integerValueOf(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            // Surrounding spaces are allowed, so " 42 " gives 42, while "4.2" or a value past
            // Integer.MAX_VALUE throws NumberFormatException and yields defaultValue.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** 中国大陆手机号：1 开头、第二位 3-9 的 11 位数字。 */
    public static boolean isMobileNO(String mobile) {
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /**
     * 身份证号：15 位数字，或 17 位数字加校验位（数字或 X），18 位的校验位须正确。
     */
    public static boolean isIDNum(String id) {
        if (id == null) {
            return false;
        }
        if (Pattern.matches("^\\d{15}$", id)) {
            return true;
        }
        // Only an 18-character number reaches the checksum; a trailing lowercase x is accepted and
        // upper-cased at the comparison.
        if (!Pattern.matches("^\\d{17}[\\dXx]$", id)) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        char[] checks = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each of the first 17 digits is multiplied by its weight; the sum modulo 11 indexes
            // checks, so a remainder of 2 requires X.
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return Character.toUpperCase(id.charAt(17)) == checks[sum % 11];
    }

    /**
     * 姓名/昵称：只含汉字、字母、数字和间隔号“·”，长度在 min 到 max 之间。
     */
    public static boolean nickNameRegExMatches(String name, int min, int max) {
        // min and max are spliced into the quantifier, so they count characters, with · counting
        // as one; for example, min 2 and max 10 accept "ab" but not "a".
        return name != null && Pattern.matches("^[\\u4e00-\\u9fa5a-zA-Z0-9·]{" + min + "," + max + "}$", name);
    }

    /** 32 位小写十六进制 MD5。 */
    public static String md5(String text) {
        return MD5Util.hashKeyForDisk(text);
    }

    /** 由字母和数字组成的随机串。 */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 letters and digits; length 0 gives an
            // empty string.
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 去掉 emoji 等不在基本多文种平面内的字符（代理对）以及常见的符号表情区。
     */
    public static String emojiFilter(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Dropping each surrogate half removes every character outside the Basic Multilingual
            // Plane, not only emoji.
            if (Character.isSurrogate(c)) {
                continue;
            }
            // U+2600 to U+27BF covers miscellaneous symbols and dingbats; U+FE0F and U+200D are
            // the variation selector and zero-width joiner that emoji sequences leave behind.
            if ((c >= 0x2600 && c <= 0x27BF) || c == 0xFE0F || c == 0x200D) {
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /** 以 HTML 形式显示一段文字。 */
    public static void loadHtml(TextView textView, String html) {
        if (textView == null) {
            return;
        }
        textView.setText(TextUtils.isEmpty(html) ? "" : Html.fromHtml(html));
    }

    /** 去掉 HTML 标签，只留文字（&amp;nbsp; 变成空格）。 */
    public static String replaceAllHtml(String html) {
        if (html == null) {
            return "";
        }
        // Tags are removed before &nbsp; is replaced, and other entities such as &amp; stay as
        // written; for example, "<b>a</b>&nbsp;b" gives "a b".
        return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ");
    }
}
