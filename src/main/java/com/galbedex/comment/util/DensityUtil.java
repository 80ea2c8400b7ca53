/*
 * Converts design units to pixels from the resources' display metrics, and reads screen width,
 * status bar height, colors and drawables. dip2px is the single dp conversion; dpToPx, dp2px and
 * toPx forward to it.
 */
package com.galbedex.comment.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

/**
 * 尺寸与资源：dp/sp 换算成像素、屏幕宽度、状态栏高度，以及兼容各版本地读取颜色与图片资源。
 */
public class DensityUtil {

    public static Drawable getDrawable(Context context, int resId) {
        // ContextCompat chooses the API that matches the running platform version.
        return ContextCompat.getDrawable(context, resId);
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** dp 转像素（四舍五入）。 */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds positive results to the nearest pixel: at density
        // 2.75, 10 dp is 27.5 and becomes 28.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /** sp 转像素（四舍五入），随系统字体缩放。 */
    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font-size setting, so 14 sp comes out larger than 14
        // dp when fonts are enlarged.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /** 状态栏高度（像素），系统未提供时为 0。 */
    public static int getStatusBarHeight(Context context) {
        // Looks up the framework's own status_bar_height dimension; an id of 0 means it was not
        // found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
