/*
 * Runs logout cleanup when started: it asks UserSessionManager to log out and passes a callback
 * that signs out of the chat client and stops the push service.
 */
package com.galbedex.sm.listeners;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.igexin.sdk.PushManager;
import com.galbedex.base.SmApplication;
import com.galbedex.base.UserSessionManager;
import com.orhanobut.logger.Logger;

import io.rong.imkit.RongIMManager;

/**
 * 退登清理工作
 */

public class LogoutService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service is only started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.e("LogoutService 启动");
        UserSessionManager.getInstance().logout(new Runnable() {
            @Override
            public void run() {
                RongIMManager.getInstance().logout();//注销融云聊天服务
                PushManager.getInstance().stopService(SmApplication.getInstance());
            }
        });
        // stopSelf runs right after logout is requested, not from inside the callback.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
