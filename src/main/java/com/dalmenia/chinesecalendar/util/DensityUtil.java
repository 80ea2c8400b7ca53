/*
 * Scales dp by the display's density; dpToPx only forwards its int to dip2px.
 */
package com.dalmenia.chinesecalendar.util;

import android.content.Context;

/**
 * dp 换算成像素（四舍五入）。
 */
public class DensityUtil {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dip2px(context, dp);
    }
}
