/*
 * Starts the Getui push service, handing the SDK the application context rather than the caller's
 * context.
 */
package com.getui.sm;

import android.content.Context;

import com.igexin.sdk.PushManager;

/**
 * 个推推送的入口: 启动推送服务.
 */
public class GetuiManager {

    public static void startService(Context context) {
        PushManager.getInstance().initialize(context.getApplicationContext());
    }
}
