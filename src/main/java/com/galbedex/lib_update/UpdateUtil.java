/*
 * Static Android helpers: one rates current connectivity as 0, 1 or 2, and one reads a value from
 * the application's manifest meta-data as a string.
 */
package com.galbedex.lib_update;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

public class UpdateUtil {

    /**
     * Returns 0 for no connection or no ConnectivityManager, 2 for a connected Wi-Fi network and 1
     * for any other connected type.
     */
    public static int isNetWorkConnected(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectMgr == null) {
            return 0;
        }

        // API 23 and up checks only the active network; older levels scan every network and answer
        // for the first connected one.
        if (Build.VERSION.SDK_INT >= 23) {
            NetworkInfo info = connectMgr.getActiveNetworkInfo();

            if (info != null && info.isAvailable()) {
                String name = info.getTypeName();
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    // Case-insensitive, so a type name of WIFI gives 2 and MOBILE gives 1; the
                    // older-API branch below matches WIFI exactly.
                    return TextUtils.equals(name.toLowerCase(), "WIFI".toLowerCase()) ? 2 : 1;
                }
            }
        } else {
            for (NetworkInfo info : connectMgr.getAllNetworkInfo()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    String name = info.getTypeName();
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return name.equals("WIFI") ? 2 : 1;
                    }

                }
            }
        }
        return 0;
    }

    /**
     * 获取Application中meta-data中的相关数据
     */
    public static String getAppMetaData(Context ctx, String metaKey) {
        if (ctx == null || TextUtils.isEmpty(metaKey)) {
            return null;
        }

        String resultData = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        // String.valueOf turns a missing key into the text "null", and non-string
                        // values such as integers come back in their text form.
                        resultData = String.valueOf(applicationInfo.metaData.get(metaKey));
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is only logged, leaving the result null.
            e.printStackTrace();
        }

        return resultData;
    }

}
