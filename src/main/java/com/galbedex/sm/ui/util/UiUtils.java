/*
 * One static helper that maps full-width characters to their half-width forms.
 */
package com.galbedex.sm.ui.util;

/**
 * 界面文字处理的小工具
 */
public class UiUtils {

    /**
     * 全角字符转半角: 全角空格 (12288) 变为半角空格, 其余全角字符 (65281-65374) 减去 65248。
     * 这样中英文混排的文字在 TextView 中换行更整齐。
     */
    public static String toHalfWidth(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }
}
