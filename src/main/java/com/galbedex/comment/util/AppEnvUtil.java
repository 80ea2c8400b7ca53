/*
 * Gathers static helpers about the app and the device. Identity comes from getUniqueIdentifier,
 * which saves its result in a private preferences file, and from getDeviceId, which goes through
 * PermissionUtil so the phone-state permission is asked for before reading. Package queries answer
 * metadata, version and install checks; several methods forward to NetworkUtils, DensityUtil and
 * ClipboardUtil; and the preference helpers read or write a named SharedPreferences file in bulk.
 * Pairs such as showKeyboard/showSoftInput and getString/getMetaData are the same call under two
 * names.
 */
package com.galbedex.comment.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 应用运行环境：版本、meta-data、设备标识、已安装的应用、网络、屏幕与存储，
 * SharedPreferences 的批量读写，以及软键盘的显示与隐藏。
 */
public class AppEnvUtil {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String WEIXIN_PACKAGE = "com.tencent.mm";

    /**
     * The preferences file that holds only the cached unique id.
     */
    private static final String PREFS_ENV = "app_env";
    private static final String KEY_UNIQUE_ID = "unique_identifier";

    /** 取得设备标识后的回调，在主线程执行。 */
    public interface DeviceIdCallback {
        void onDeviceId(String deviceId);
    }

    /**
     * 本机在本应用内的唯一标识：优先 ANDROID_ID，取不到时生成一个 UUID 并保存，之后一直使用它。
     */
    public static synchronized String getUniqueIdentifier(Context context) {
        // Synchronized so that two threads arriving before anything is saved cannot each generate
        // and store a different UUID.
        SharedPreferences sp = context.getSharedPreferences(PREFS_ENV, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_UNIQUE_ID, null);
        // The saved value is read first, so once stored the id is never recomputed.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(id)) {
                // A random UUID with its hyphens removed is 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
            }
            // apply writes to disk in the background; the in-memory preferences already hold the
            // value for the next call.
            sp.edit().putString(KEY_UNIQUE_ID, id).apply();
        }
        return id;
    }

    /**
     * 设备号：先申请 READ_PHONE_STATE 读取 IMEI，读不到（未授权或系统不再提供）时用 ANDROID_ID，
     * 仍没有时回调空字符串。
     */
    public static void getDeviceId(final Activity activity, final DeviceIdCallback callback) {
        // The same Runnable serves as both the granted and the denied handler, so readDeviceId
        // always runs and only the IMEI step depends on the permission.
        Runnable read = new Runnable() {
            @Override
            public void run() {
                callback.onDeviceId(readDeviceId(activity));
            }
        };
        // When the permission is already held, the callback runs synchronously inside this call;
        // otherwise it runs later, once the activity forwards the permission result.
        PermissionUtil.requestPermission(activity, read, read, android.Manifest.permission.READ_PHONE_STATE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String readDeviceId(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            // 没有权限，或系统不再向应用提供 IMEI
        }
        // This point is reached with id still null after any exception above, or with an empty
        // IMEI.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Never returns null; the caller gets "" when no identifier is available.
        return id == null ? "" : id;
    }

    /** application 节点下 meta-data 的原始值，没有时为 null。 */
    public static Object readMetaData(Context context, String key) {
        try {
            // GET_META_DATA is required; without it info.metaData is not filled in.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // The raw value keeps the type the manifest produced, so a numeric-looking value such
            // as 123 arrives as an Integer, not a String.
            return metaData == null ? null : metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** meta-data 的文字形式（数字值也转成文字），没有时为 null。 */
    public static String getMetaData(Context context, String key) {
        Object value = readMetaData(context, key);
        // String.valueOf turns Integer 123 into "123" and leaves strings as they are.
        return value == null ? null : String.valueOf(value);
    }

    public static String getString(Context context, String key) {
        return getMetaData(context, key);
    }

    /** 版本号（versionCode）的文字形式，取不到时为空字符串。 */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode as text, so 42 becomes "42".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 ask only for the basic package record; a NameNotFoundException yields null,
            // which the callers turn into "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 运行环境：可调试的构建为 "debug"，否则为 "release"。
     */
    public static String getEnvironment(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the application flags.
        boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return debuggable ? "debug" : "release";
    }

    public static String getEnvironmentName(Context context) {
        return getEnvironment(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only the exception decides the answer; the returned PackageInfo is discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** 网络类型：0 无网络，1 移动网络，2 WIFI。 */
    public static int getNetworkType(Context context) {
        return NetworkUtils.getNetworkType(context);
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        return DensityUtil.getStatusBarHeight(context);
    }

    /**
     * 外部存储的可用空间（MB）；没有挂载外部存储时看应用内部存储。
     */
    public static long getAvailableStorage() {
        // Falls back to the data partition when external storage is not in the mounted state.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        StatFs stat = new StatFs(dir.getPath());
        // Long arithmetic avoids int overflow; 262144 free blocks of 4096 bytes is 1 GiB, which
        // gives 1024.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024 / 1024;
    }

    public static void copyToClipboard(Context context, String text, String toast) {
        ClipboardUtil.copy(context, text, toast);
    }

    /** 上报一个统计事件。 */
    public static void sendEvent(Context context, String eventId, Map<String, String> values) {
        MobclickAgent.onEvent(context, eventId, values);
    }

    /** 从名为 prefsName 的 SharedPreferences 读出这些键的文字值，没有的键为 null。 */
    public static Map<String, String> getValues(Context context, String prefsName, String... keys) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // getAll is read once, and every key is looked up in that snapshot.
        Map<String, ?> all = sp.getAll();
        Map<String, String> values = new HashMap<>();
        for (String key : keys) {
            Object value = all.get(key);
            // Non-string values become text, so boolean true gives "true"; missing keys still
            // appear in the map, with null.
            values.put(key, value == null ? null : String.valueOf(value));
        }
        return values;
    }

    /** 与 getValues 相同，但保留保存时的类型。 */
    public static Map<String, Object> getSpValues(Context context, String prefsName, String... keys) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        Map<String, ?> all = sp.getAll();
        Map<String, Object> values = new HashMap<>();
        for (String key : keys) {
            // Values keep their stored types (Integer, Boolean, String and so on); missing keys
            // map to null.
            values.put(key, all.get(key));
        }
        return values;
    }

    /** 把这些键值写入名为 prefsName 的 SharedPreferences。 */
    public static void putValues(Context context, String prefsName, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            // Every value is stored as a string, so numbers written here read back as strings; a
            // null value removes the key.
            editor.putString(entry.getKey(), entry.getValue());
        }
        // apply commits in the background, but a reader in the same process already sees the new
        // values.
        editor.apply();
    }

    public static void saveEnv(Context context, String prefsName, Map<String, String> values) {
        putValues(context, prefsName, values);
    }

    public static void showKeyboard(View view) {
        // Focus is requested first because the input method attaches to the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hiding works through the window token, so any view attached to the window will do;
            // flag 0 hides the keyboard however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(View view) {
        showKeyboard(view);
    }

    public static void hideSoftInput(View view) {
        hideKeyboard(view);
    }
}
