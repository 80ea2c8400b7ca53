/* Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk, not served by any registry here):
 * the update check asks no one and always reports that no newer version exists. */
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BDAutoUpdateSDK {

    /** Answers on the main thread with no update (both arguments null). */
    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckUpdateCallback(null, null);
            }
        });
    }
}
