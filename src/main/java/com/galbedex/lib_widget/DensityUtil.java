/*
 * Converts dp to pixels and gates two system settings screens on API level. Both settings helpers
 * go through startSettings, which falls back to this app's details page when the requested screen
 * cannot be resolved.
 */
package com.galbedex.lib_widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 悬浮窗相关的系统设置（悬浮窗权限、使用情况访问权限）以及 dp 换算。
 */
public class DensityUtil {

    /**
     * Adding 0.5 before the int cast rounds positive values half up: 3 dp at density 1.5 gives 4.5
     * + 0.5 = 5 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 能否显示悬浮窗；Android 6.0 以下安装时即已授予。 */
    public static boolean canDrawOverlays(Context context) {
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(context);
    }

    /** 打开本应用的悬浮窗权限设置页。 */
    public static void requestOverlayPermission(Activity activity) {
        // Below API 23 there is no per-app overlay settings screen, and canDrawOverlays already
        // returns true there.
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        startSettings(activity, intent);
    }

    /** 打开“有权查看使用情况的应用”设置页（Android 5.0 起）。 */
    public static void openUsageAccessSettings(Activity activity) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        startSettings(activity, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    /**
     * The fallback startActivity is not inside the try, so an ActivityNotFoundException from it
     * reaches the caller.
     */
    private static void startSettings(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 个别系统没有这个设置页时，退而打开本应用的详情页
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }
}
