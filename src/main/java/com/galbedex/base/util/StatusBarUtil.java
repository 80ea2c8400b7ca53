/*
 * Changes the activity window's status bar through window flags and decor system-UI flags. Every
 * method ORs bits into, or masks bits out of, the current visibility value so flags set elsewhere
 * survive. Each method returns without effect below the API level its calls need: 21 for
 * colouring, 23 for the light-bar flag.
 */
package com.galbedex.base.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏：透明或着色，以及状态栏文字图标的深浅（Android 6.0 起可设置）。
 */
public class StatusBarUtil {

    /**
     * @param translucent 是否使用透明状态栏（内容延伸到状态栏下）
     * @param colorRes    不透明时状态栏的颜色资源
     */
    public static void transparencyBar(Activity activity, boolean translucent, int colorRes) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent-status flag overrides setStatusBarColor, and the system-bar-backgrounds
        // flag is what makes the window draw the colour set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        if (translucent) {
            // Layout-fullscreen lets content draw under the status bar and layout-stable keeps
            // insets from changing; the other branch removes both so content starts below the bar
            // again.
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    & ~(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE));
            // 0 (no colour resource) keeps the theme's colour
            if (colorRes != 0) {
                window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
            }
        }
    }

    /** 亮色状态栏：黑色文字和图标。 */
    public static void StatusBarLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** 暗色状态栏：白色文字和图标。 */
    public static void StatusBarDarkMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
