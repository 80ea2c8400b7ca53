/*
 * Broadcast receiver whose onReceive compares its networkState field, which starts at 1, with -1
 * and takes no further action.
 */
package com.galbedex.base.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * desc: 网络连接状态广播接收器
 */

public class CustomNetworkReceiver extends BroadcastReceiver {
    private int networkState = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (networkState == -1) {

        }
    }
}
