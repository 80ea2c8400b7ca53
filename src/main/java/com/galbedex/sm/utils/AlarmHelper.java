/*
 * Schedules and cancels a repeating alarm that starts a given service class, using the application
 * context. Both methods build the same service PendingIntent, with request code 0 and the same
 * component intent, so stopService cancels what startRepeatingService scheduled.
 */
package com.galbedex.sm.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.galbedex.base.SmApplication;

/**
 * 定时器助手
 */

public class AlarmHelper {
    /**
     * 启动一个重复性执行的服务
     * @param seconds Service触发间隔（秒）
     * @param service 服务
     */
    public static void startRepeatingService(int seconds, Class<?> service, String action) {
        Context context = SmApplication.getInstance();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(context, 0, new Intent(context, service), PendingIntent.FLAG_UPDATE_CURRENT);
        // The first trigger is immediate and the interval is in milliseconds, so 60 seconds gives
        // 60000. ELAPSED_REALTIME alarms do not wake a sleeping device.
        alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime(),//从开机到现在的毫秒（手机睡眠的时间也包括在内）
                seconds * 1000,
                pi);
    }

    /**
     * 停止定时器
     */
    public static void stopService(Class<?> service, String action){
        Context context = SmApplication.getInstance();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // This intent matches the one used when the alarm was set, which is what cancel needs to
        // find it.
        PendingIntent pi = PendingIntent.getService(context, 0, new Intent(context, service), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmMgr.cancel(pi);
    }
}
