/*
 * Reacts to push events from the IM push service: an arriving notification is logged and triggers
 * the app's unread-message broadcast, while a click is only logged.
 */
package io.rong.imkit;

import android.content.Context;

import com.galbedex.base.BaseConfig;
import com.orhanobut.logger.Logger;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class RongIMSealNotificationReceiver extends PushMessageReceiver {
    @Override
    public boolean onNotificationMessageArrived(Context context, PushNotificationMessage pushNotificationMessage) {
        Logger.d("RongLog", "onNotificationMessageArrived 融云push消息");
        BaseConfig.sendUnreadMessageBroadcast(context);
        // False is returned for both events, so neither handler claims the notification.
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushNotificationMessage pushNotificationMessage) {
        Logger.d("RongLog", "onNotificationMessageClicked");
        return false;
    }
}
