/*
 * Static text helpers: coloring part of a string, converting full-width to half-width, cleaning
 * punctuation, stripping HTML, checking a bank card number with the Luhn method, and regex checks
 * for email, QQ and phone numbers. Each method works only on its arguments and shares no state.
 */
package com.galbedex.base.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMTextUtils {

    /**
     * 加载特殊颜色文字
     */
    public static SpannableStringBuilder getBuilder(String str, String colorStr, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(colorStr));
        // start and end are character offsets with end exclusive. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse, and SPAN_EXCLUSIVE_EXCLUSIVE
        // leaves text later inserted at either edge uncolored.
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    public static void main(String[] args) {
        String value = "50金币+0金币";
        System.out.print(value.split("[+]")[0]);
    }

    /**
     * 全角转换半角
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // Characters strictly between 65280 and 65375 are shifted down by 65248, so 65313
            // becomes 65, 'A'; all other characters, including ordinary ASCII, are left alone.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * 清理字符串，替换中文标号并去除特殊字符
     */
    public static String stringFilter(String str) {
        str = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!").replaceAll("：", ":");// 替换中文标号
        String regEx = "[『』]"; // 清除掉特殊字符
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.replaceAll("").trim();
    }

    /**
     * 邮箱验证
     */
    public static boolean isEmail(String email) {
        // Accepts a local part of letters, digits, underscores, hyphens and dots, then either
        // dotted host labels ending in a 2–4 letter suffix or a bracketed numeric address.
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}"
                + "|[0-9]{1,3})(\\]?)$";
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * 验证银行卡卡号
     */
    public static boolean checkBankCard(String cardId) {
        // The last digit is the check digit. If the remaining part is not all digits, the helper
        // returns 'N' and the card is rejected.
        char bit = getBankCardCheckCode(cardId.substring(0, cardId.length() - 1));
        if (bit == 'N') {
            return false;
        }
        return cardId.charAt(cardId.length() - 1) == bit;
    }

    /**
     * 从不含校验位的银行卡卡号采用 Luhm 校验算法获得校验位
     */
    private static char getBankCardCheckCode(String nonCheckCodeCardId) {
        if (nonCheckCodeCardId == null || nonCheckCodeCardId.trim().length() == 0
                || !nonCheckCodeCardId.matches("\\d+")) {
            // 如果传的不是数据返回N
            return 'N';
        }
        char[] chs = nonCheckCodeCardId.trim().toCharArray();
        int luhmSum = 0;
        // Walks the digits from the right, doubling every other one starting with the rightmost
        // and adding the two digits of any doubled value. For "12", 2 doubles to 4, plus 1 gives
        // 5, so the check digit is 10 - 5 = 5 and "125" passes.
        for (int i = chs.length - 1, j = 0; i >= 0; i--, j++) {
            int k = chs[i] - '0';
            if (j % 2 == 0) {
                k *= 2;
                k = k / 10 + k % 10;
            }
            luhmSum += k;
        }
        return (luhmSum % 10 == 0) ? '0' : (char) ((10 - luhmSum % 10) + '0');
    }

    /**
     * 清理html标签
     */
    public static String splitAndFilterString(String str) {
        if (str == null || str.trim().equals(""))
            return "";
        // Order matters: entities go first, then tags, then any leftover ( ) / < >, which also
        // removes them from plain text. For example, "<p>1&nbsp;2 (x)</p>" becomes "12 x".
        str = str.replaceAll("\\&[a-zA-Z]{1,10};", "").replaceAll("<[^>]*>", "").replaceAll("[(/>)<]", "");// 去掉所有html标记
        return str;
    }

    /**
     * 校验QQ号
     */
    public static boolean isQQ(String qq) {
        // Five to ten digits in total, the first not 0.
        String str = "[1-9][0-9]{4,9}";
        Pattern pattern = Pattern.compile(str);
        Matcher matcher = pattern.matcher(qq);
        return matcher.matches();
    }

    /**
     * 检验是否是有效手机号码
     */
    public static boolean isPhoneNumberValid(String str) {
        boolean isValid = false;
        // The number passes if either pattern matches the whole string: 7 to 18 digits, hyphens or
        // parentheses, or an optional 0 followed by 13, 14, 15 or 18 and nine more digits.
        String expression = "[0-9-()()]{7,18}";
        String num = "0?(13|14|15|18)[0-9]{9}";
        CharSequence inputStr = str;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        Pattern pattern2 = Pattern.compile(num);
        Matcher matcher2 = pattern2.matcher(inputStr);
        if (matcher.matches() || matcher2.matches()) {
            isValid = true;
        }
        return isValid;
    }
}
