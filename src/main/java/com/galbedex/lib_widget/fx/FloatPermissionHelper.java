/*
 * A lazily created singleton that reports whether overlay drawing and usage-stats access are
 * granted. Overlay checks and the overlay settings request are delegated to DensityUtil, and usage
 * access is checked through AppOpsManager.
 */
package com.galbedex.lib_widget.fx;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.galbedex.lib_widget.DensityUtil;

/**
 * 悬浮球需要的两个权限：显示悬浮窗，以及（只在桌面显示时）查看使用情况以得知当前是否在桌面。
 */
public class FloatPermissionHelper {

    private static FloatPermissionHelper instance;

    private FloatPermissionHelper() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FloatPermissionHelper getInstance() {
        if (instance == null) {
            instance = new FloatPermissionHelper();
        }
        return instance;
    }

    /**
     * Covers only the overlay permission; usage access has to be checked separately with
     * checkUsagePermission.
     */
    public boolean hasPermission(Context context) {
        return checkFloatPermission(context);
    }

    /** 能否显示悬浮窗。 */
    public boolean checkFloatPermission(Context context) {
        return DensityUtil.canDrawOverlays(context);
    }

    /** 能否查看使用情况（Android 5.0 以下不需要）。 */
    public boolean checkUsagePermission(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        if (appOps == null) {
            return false;
        }
        // checkOpNoThrow returns a mode instead of throwing. Only MODE_ALLOWED counts, so
        // MODE_DEFAULT and denied modes both yield false.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /** 打开悬浮窗权限设置页。 */
    public void requestFloatPermission(Activity activity) {
        DensityUtil.requestOverlayPermission(activity);
    }
}
