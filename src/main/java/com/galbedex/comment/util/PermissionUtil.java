/*
 * Runs a callback once a set of permissions is held, asking for any that are missing. request
 * splits SYSTEM_ALERT_WINDOW from ordinary permissions and, if anything is missing, stores a
 * PendingRequest under a fresh request code before starting either the permission dialog or the
 * overlay settings page. The result handlers look the code up: handleRequestPermissionsResult may
 * chain to the settings page under the same code, and handleActivityResult rechecks everything and
 * ends the request. Pending entries live in a static map shared across activities, and every
 * method touching it is synchronized on the class.
 */
package com.galbedex.comment.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：申请一组权限，全部获得时执行 onGranted，有被拒绝的执行 onDenied（可为 null）。
 * 申请结果由页面的 onRequestPermissionsResult / onActivityResult 转交回来
 * （BaseActivity、BaseFragment 已经转交）。悬浮窗权限（SYSTEM_ALERT_WINDOW）没有运行时对话框，
 * 会打开系统的悬浮窗设置页，返回时再检查。
 */
public class PermissionUtil {

    /** 请求码只用低 16 位，兼容 FragmentActivity 的限制。 */
    private static final int REQUEST_CODE_BASE = 0x3000;
    private static final int REQUEST_CODE_COUNT = 0x1000;

    /**
     * Maps each request code to the callbacks waiting for it; an entry stays until a result
     * handler completes it.
     */
    private static final SparseArray<PendingRequest> pending = new SparseArray<>();
    private static int nextCode;

    private static class PendingRequest {
        /**
         * The full list is kept, not only the missing permissions, so handleActivityResult can
         * recheck all of them.
         */
        final String[] permissions;
        final Runnable onGranted;
        final Runnable onDenied;

        PendingRequest(String[] permissions, Runnable onGranted, Runnable onDenied) {
            this.permissions = permissions;
            this.onGranted = onGranted;
            this.onDenied = onDenied;
        }
    }

    /**
     * requestPermissions, runWithPermission and checkPermission below are identical entry points;
     * all of them go to request.
     */
    public static void requestPermission(Activity activity, Runnable onGranted, Runnable onDenied, String... permissions) {
        request(activity, onGranted, onDenied, permissions);
    }

    public static void requestPermissions(Activity activity, Runnable onGranted, Runnable onDenied, String... permissions) {
        request(activity, onGranted, onDenied, permissions);
    }

    public static void runWithPermission(Activity activity, Runnable onGranted, Runnable onDenied, String... permissions) {
        request(activity, onGranted, onDenied, permissions);
    }

    public static void checkPermission(Activity activity, Runnable onGranted, Runnable onDenied, String... permissions) {
        request(activity, onGranted, onDenied, permissions);
    }

    private static synchronized void request(Activity activity, Runnable onGranted, Runnable onDenied, String... permissions) {
        List<String> missing = new ArrayList<>();
        boolean overlay = false;
        for (String permission : permissions) {
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                // The overlay permission is checked with canDrawOverlays instead of
                // checkSelfPermission and tracked apart from the ordinary ones.
                if (!canDrawOverlays(activity)) {
                    overlay = true;
                }
            } else if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When nothing is missing, onGranted runs synchronously and no code is used or stored.
        if (missing.isEmpty() && !overlay) {
            if (onGranted != null) {
                onGranted.run();
            }
            return;
        }
        // Codes cycle through 4096 values: nextCode 0 gives 0x3000, 4095 gives 0x3FFF, and 4096
        // wraps back to 0x3000.
        int code = REQUEST_CODE_BASE + (nextCode++ % REQUEST_CODE_COUNT);
        pending.put(code, new PendingRequest(permissions, onGranted, onDenied));
        // Ordinary permissions are asked for first; a missing overlay permission is handled after
        // the dialog succeeds, in handleRequestPermissionsResult.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), code);
        } else {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            // The settings page returns through onActivityResult with this code, which
            // handleActivityResult consumes.
            activity.startActivityForResult(intent, code);
        }
    }

    private static boolean canDrawOverlays(Activity activity) {
        // Below API 23 the overlay permission is granted at install, so it counts as held.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(activity);
    }

    /**
     * 申请对话框的结果。普通权限全部获得后，若还需要悬浮窗权限则转去设置页，否则给出结果。
     */
    public static synchronized void handleRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PendingRequest request = pending.get(requestCode);
        if (request == null) {
            return;
        }
        // An empty result array, as when the dialog is interrupted, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        // The entry is left in pending so the settings-page result under the same code still finds
        // it.
        if (granted && hasOverlay(request.permissions) && !canDrawOverlays(activity)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
            return;
        }
        // The entry is removed before the callback runs, so each request completes once.
        pending.remove(requestCode);
        finish(request, granted);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        handleRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 从悬浮窗设置页返回：再检查一次全部权限。
     */
    public static synchronized void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PendingRequest request = pending.get(requestCode);
        if (request == null) {
            return;
        }
        pending.remove(requestCode);
        // resultCode and data are not consulted; the outcome is recomputed from the current grant
        // state, so one ordinary permission revoked in the meantime still yields denied.
        boolean granted = true;
        for (String permission : request.permissions) {
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                granted &= canDrawOverlays(activity);
            } else {
                granted &= ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            }
        }
        finish(request, granted);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        handleActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 打开本应用的系统设置页，让用户手动授权。
     */
    public static void openAppSettings(Activity activity) {
        // No pending request is registered here; the caller must check again after the user
        // returns.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    private static boolean hasOverlay(String[] permissions) {
        for (String permission : permissions) {
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                return true;
            }
        }
        return false;
    }

    private static void finish(PendingRequest request, boolean granted) {
        // Exactly one of the two callbacks runs, and a null one is skipped.
        if (granted) {
            if (request.onGranted != null) {
                request.onGranted.run();
            }
        } else if (request.onDenied != null) {
            request.onDenied.run();
        }
    }
}
