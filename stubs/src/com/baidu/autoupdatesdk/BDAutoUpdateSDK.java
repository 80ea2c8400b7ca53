/* Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served by any registry here):
 * the update check asks the app's server on this machine (the setting sm.server.url, its
 * android_client_update.html) for the latest version it stores, and reports it when it is newer
 * than the app's own version; it reaches no Baidu service. */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class BDAutoUpdateSDK {

    /**
     * Answers on the main thread with the newer version's name, size, change log and package
     * address, or with no update (both arguments null) when the server has none or can't be reached.
     */
    public static void cpUpdateCheck(final Context context, final CPCheckUpdateCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppUpdateInfo info = null;
                try {
                    String server = System.getProperty("sm.server.url");
                    int code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    // "yes#force#size#version#log line#..." when the stored version is newer, else "no"
                    String[] data = read(new URL(server + "android_client_update.html?version=" + code)).split("#");
                    if (data.length >= 4 && "yes".equals(data[0])) {
                        StringBuilder log = new StringBuilder();
                        for (int i = 4; i < data.length; i++) {
                            log.append(i > 4 ? "<br>" : "").append(data[i]);
                        }
                        info = new AppUpdateInfo(Long.parseLong(data[2]), log.toString(), data[3],
                                server + "upload/apk/" + data[3] + ".apk");
                    }
                } catch (Exception e) {
                    // the server can't be reached: no update is reported
                }
                final AppUpdateInfo answer = info;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCheckUpdateCallback(answer, null);
                    }
                });
            }
        }).start();
    }

    private static String read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
